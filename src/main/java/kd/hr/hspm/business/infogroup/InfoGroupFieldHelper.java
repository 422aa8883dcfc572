package kd.hr.hspm.business.infogroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 信息组字段辅助类：页面注册（hspm_infogrouppagereg）的可用信息组，及其页面字段的解析
 */
public class InfoGroupFieldHelper {

    private static final HRBaseServiceHelper PAGEREG_HELPER = new HRBaseServiceHelper("hspm_infogrouppagereg");

    private static final HRBaseServiceHelper FIELD_HELPER = new HRBaseServiceHelper("hspm_infogroupfield");

    /**
     * 业务类型（多选，存为",1,2,"）：1 人事档案，2 员工档案
     */
    private static final String BUSINESS_TYPE_HR = "1";

    private static final String BUSINESS_TYPE_EMPLOYEE = "2";

    /**
     * 可配置的信息组：registrations of the given pages that may be placed in the area (configarea,
     * a multi-select such as ",1,2,"), serve the employee or HR configs (businesstype, likewise) and
     * the file type (erfiletype; a registration without file types serves every type).
     *
     * @return the registrations, with id and pageinfo.number
     */
    public static DynamicObject[] getAvailableGroup(Long erfiletypeId, String configArea, boolean isEmployee,
        List<String> pageNumbers) {
        QFilter filter = new QFilter("configarea", "like", "%," + configArea + ",%")
            .and("businesstype", "like", "%," + (isEmployee ? BUSINESS_TYPE_EMPLOYEE : BUSINESS_TYPE_HR) + ",%")
            .and("pageinfo.number", "in", pageNumbers);
        DynamicObject[] groups = PAGEREG_HELPER.query("id,pageinfo.number,erfiletype", new QFilter[] {filter});
        return Arrays.stream(groups).filter(group -> suitFileType(group, erfiletypeId)).toArray(DynamicObject[]::new);
    }

    private static boolean suitFileType(DynamicObject group, Long erfiletypeId) {
        DynamicObjectCollection fileTypes = group.getDynamicObjectCollection("erfiletype");
        return fileTypes == null || fileTypes.isEmpty()
            || fileTypes.stream().anyMatch(fileType -> erfiletypeId.equals(fileType.getLong("fbasedataid_id")));
    }

    /**
     * 解析页面注册的页面元数据，生成该信息组的字段（hspm_infogroupfield：number, name, type 为属性类名,
     * refkey 为基础资料标识, group 指向页面注册）。
     * Fields that InfoGroupFilterFieldsHelper filters are left out. A registration that already has
     * fields is parsed again only with force; then fields keep their ids (configs refer to them),
     * new ones are added and those no longer on the page, or now filtered, are deleted.
     *
     * @param pageRegId 页面注册id
     * @param force 已解析过也重新解析
     */
    public static void handlePageMeta(long pageRegId, boolean force) {
        DynamicObject group = PAGEREG_HELPER.queryOne("number,pageinfo,filterfields", pageRegId);
        if (group == null || group.getDynamicObject("pageinfo") == null) {
            return;
        }
        DynamicObject[] oldFields =
            FIELD_HELPER.query("number", new QFilter[] {new QFilter("group", "=", pageRegId)});
        if (oldFields.length > 0 && !force) {
            return;
        }
        Map<String, DynamicObject> oldFieldMap = new HashMap<>(oldFields.length);
        for (DynamicObject oldField : oldFields) {
            oldFieldMap.put(oldField.getString("number"), oldField);
        }

        List<DynamicObject> fields = new ArrayList<>();
        Map<String, IDataEntityProperty> pageFields =
            MetadataServiceHelper.getDataEntityType(group.getString("pageinfo.number")).getAllFields();
        for (IDataEntityProperty property : pageFields.values()) {
            String name = property.getName();
            if (InfoGroupFilterFieldsHelper.isFilterField(group, name)) {
                continue;
            }
            DynamicObject field = oldFieldMap.remove(name);
            if (field == null) {
                field = FIELD_HELPER.generateEmptyDynamicObject();
                field.set("number", name);
                field.set("group", group);
            }
            LocaleString displayName = property.getDisplayName();
            field.set("name", displayName == null || HRStringUtils.isEmpty(displayName.getLocaleValue())
                ? new LocaleString(name) : displayName);
            field.set("type", property.getClass().getSimpleName());
            // 基础资料字段记录其引用的基础资料
            if (property instanceof BasedataProp) {
                field.set("refkey", ((BasedataProp) property).getBaseEntityId());
            }
            fields.add(field);
        }
        FIELD_HELPER.save(fields.toArray(new DynamicObject[0]));
        for (DynamicObject goneField : oldFieldMap.values()) {
            FIELD_HELPER.deleteOne(goneField.getPkValue());
        }
    }
}
