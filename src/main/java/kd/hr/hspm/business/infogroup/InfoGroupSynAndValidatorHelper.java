/*
 * Copies the info-group configuration between the page's per-area entry rows and the single
 * "groupentity" entry that holds the stored form, in both directions. On the way in,
 * synAndValidate rebuilds "groupentity" from the main area and then from the side area, checking
 * each area and stopping at the first error. The side area is handled only when
 * InfoGroupHelper.isEmployee reports false. On the way out, synFromDbEntity clears each area's
 * page entry and refills it from the stored rows, picking rows by configarea and sub-rows by
 * fieldtype. Page field names are the area code plus a base name, and stored field names are the
 * bare base name.
 */
package kd.hr.hspm.business.infogroup;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hspm.business.helper.InfoGroupHelper;
import kd.hr.hspm.common.constants.ConfigAreaEnum;
import kd.sdk.hr.hspm.common.enums.InfoGroupFieldCategroyEnum;

/**
 * <p>描述：信息组【同步且校验】方法的实现类</p>
 */
public class InfoGroupSynAndValidatorHelper {

    /**
     * 信息组的同步方法。（同步：将前台分录数据同步到后台数据库分录）
     * 前台分录指：页面上已选中的信息组分录、信息项子分录（包括该信息组下的信息项）；
     * 后台分录指：另存为档案信息组的分录；
     *
     * @param view 视图
     * @return Tuple<Boolean, String>，item1反应执行结果，item2处反应错误信息。
     */
    public static Tuple<Boolean, String> synAndValidate(IFormView view) {

        // Both areas append into the same cleared collection, main rows first; on failure the
        // area's tuple is returned as is, before updateEntryCache runs.
        IDataModel model = view.getModel();
        // 1、同步主页数据
        DynamicObjectCollection dysDB = model.getEntryEntity("groupentity");
        // Clearing first means the stored entry holds only the groups re-added below, never rows
        // from an earlier run.
        dysDB.clear();
        // 主页必须有数据
        Tuple<Boolean, String> mainResult = synAndValidate(view, true, dysDB);
        // item1(success)=true
        if (!mainResult.item1) {
            return mainResult;
        }

        if (!InfoGroupHelper.isEmployee(view.getModel())) {
            // 2、同步侧边栏位数据
            Tuple<Boolean, String> sideResult = synAndValidate(view, false, dysDB);
            if (!sideResult.item1) {
                return sideResult;
            }
        }

        // 同步后台数据
        model.updateEntryCache(dysDB);
        return Tuple.create(true, null);
    }

    /**
     * Checks one area and copies it, returning (false, message) for an empty area, an area holding
     * only a root row, an education-certificate group with no related education-experience group,
     * or a leaf group with no field rows. Rows are handled in order and the first error ends the
     * loop, but rows already appended to dysDB stay there.
     */
    private static Tuple<Boolean, String> synAndValidate(IFormView view, boolean isMainArea,
                                                         DynamicObjectCollection dysDB) {

        String entityKey = InfoGroupHelper.getCurrentEntityKey(isMainArea);
        DynamicObjectCollection dynamicObjects = view.getModel().getEntryEntity(entityKey);
        if (CollectionUtils.isEmpty(dynamicObjects)) {
            return Tuple.create(false, getErrorMessageWhenNotData(isMainArea));
        }

        // 存放待维护的教育经历、证件信息组
        Map<String, DynamicObject> eduMap = getEduGroup(view, isMainArea);

        List<SubEntryProp> subEntryProps =
            InfoGroupHelper.getSubEntryProp(dynamicObjects.getDynamicObjectType().getProperties());
        // prex is the area code that starts every page field name, so the group id is read from
        // prex + "groupid".
        String prex = InfoGroupHelper.getConfigArea(isMainArea).getCode();
        String groupIdKey = prex + "groupid";
        int size = dynamicObjects.size();
        // 记录已同步的groupId
        Set<String> groupSet = new HashSet<>();
        for (int i = 0; i < size; i++) {
            DynamicObject dynamicObject = dynamicObjects.get(i);
            String groupId = dynamicObject.getString(groupIdKey);
            // At i = 0 groupSet is empty, so with size 1 this branch means the single row is root,
            // which counts as no group configured and gives the no-data message.
            if ("root".equals(groupId) || groupSet.contains(groupId)) {
                // 只有一个root分组时，视为未配置信息组
                if (size == 1) {
                    return Tuple.create(false, getErrorMessageWhenNotData(isMainArea));
                }
                continue;
            }

            groupSet.add(groupId);

            // 教育经历和证件信息组保存时需要进行特殊校验
            DynamicObject eduDy = eduMap.get(groupId);
            // Only groups whose available record has page number hrpi_pereduexpcert are checked.
            // The comma-separated relation must name at least one id mapped to hrpi_pereduexp.
            // Example: relation "a,b" where b maps to hrpi_pereduexp passes, while an empty
            // relation fails.
            if (eduDy != null && "hrpi_pereduexpcert".equals(eduDy.getString("pageinfo.number"))) {
                String relationGroup = dynamicObject.getString(prex + "relation");
                boolean exist = false;
                if (HRStringUtils.isNotEmpty(relationGroup)) {
                    String[] relationGroupArray = relationGroup.split(",");
                    for (String relation : relationGroupArray) {
                        eduDy = eduMap.get(relation);
                        if (eduDy != null && "hrpi_pereduexp".equals(eduDy.getString("pageinfo.number"))) {
                            exist = true;
                            break;
                        }
                    }
                }

                if (!exist) {
                    return Tuple.create(false,
                        ResManager.loadKDString("不可单独配置“教育证件”信息组，请关联“教育经历”信息组。",
                            "InfoGroupSynAndValidatorHelper_7", "hr-hspm-business", new Object[0]));
                }
            }

            // 将前台logentry对象同步到数据库的entry对象
            DynamicObject dyDB = dysDB.addNew();
            // The group row is written before its fields are checked, so a later field error still
            // leaves this row in dysDB.
            synGroup(dynamicObject, dyDB, isMainArea);

            // Field rows are required only for ids starting "sub_" or for groups that no other
            // page row names as parent. Parent groups are copied without fields.
            if (groupId.startsWith("sub_")
                || CollectionUtils.isEmpty(InfoGroupHelper.getSubGroupIds(dynamicObjects, groupId))) {

                // 只要信息组任意字段子分录有记录，就认为配置了信息组字段
                boolean has = false;
                for (SubEntryProp subEntryProp : subEntryProps) {
                    DynamicObjectCollection fields = (DynamicObjectCollection)subEntryProp.getValue(dynamicObject);
                    // 去除默认行
                    if (InfoGroupHelper.existDefaultRow(fields)) {
                        // This removes the default row from the page's own sub-entry collection,
                        // not from a copy.
                        fields.remove(0);
                    }
                    if (!CollectionUtils.isEmpty(fields)) {
                        // Each non-empty field category appends into the same single sub-entry of
                        // the stored row, and fieldtype tells the categories apart.
                        DynamicObjectCollection subDysDB = getSubDysDB(dyDB);
                        // 将前台logentry子分录对象同步到数据库的entry子分录对象
                        synField(fields, subDysDB, isMainArea);
                        has = true;
                    }
                }
                // 【所有字段】子分录为空，则返回错误信息
                if (!has) {
                    // The message names the group by its localized name read from the page row.
                    return Tuple.create(false, getErrorMessageWhenNotField(dynamicObject, prex));
                }
            }
        }
        return Tuple.create(true, null);
    }

    /**
     * Reads the erfiletype id from the data entity, then asks for available groups of that type
     * and area, limited to the two education page numbers. The result is keyed by group id string.
     * A null or empty array gives an empty map, so no certificate check can trigger.
     */
    private static Map<String, DynamicObject> getEduGroup(IFormView view, boolean isMainArea) {
        Long typeId = view.getModel().getDataEntity().getDynamicObject("erfiletype").getLong("id");
        DynamicObject[] availableGroupArray = InfoGroupFieldHelper.getAvailableGroup(typeId,
            InfoGroupHelper.getConfigArea(isMainArea).getValue(), InfoGroupHelper.isEmployee(view.getModel()),
            Arrays.asList("hrpi_pereduexp", "hrpi_pereduexpcert"));
        if (availableGroupArray != null && availableGroupArray.length > 0) {
            // The page-number filter is repeated here, so only those two kinds ever enter the map.
            Map<String, DynamicObject> map = new HashMap<>(availableGroupArray.length);
            for (DynamicObject dynamicObject : availableGroupArray) {
                String pageNumber = dynamicObject.getString("pageinfo.number");
                if ("hrpi_pereduexp".equals(pageNumber) || "hrpi_pereduexpcert".equals(pageNumber)) {
                    map.put(dynamicObject.getString("id"), dynamicObject);
                }
            }
            return map;
        } else {
            return new HashMap<>(0);
        }
    }

    /**
     * The area flag alone picks between the main and side "no data" messages.
     */
    private static String getErrorMessageWhenNotData(boolean isMainArea) {
        return isMainArea
            ? ResManager.loadKDString("请配置档案主页区域的信息组。", "InfoGroupSynAndValidatorHelper_0", "hr-hspm-business", new Object[0])
            : ResManager.loadKDString("请配置档案侧边栏区域的信息组。", "InfoGroupSynAndValidatorHelper_1",
                "hr-hspm-business", new Object[0]);
    }

    private static String getErrorMessageWhenNotField(DynamicObject dynamicObject, String prex) {
        ILocaleString groupName = dynamicObject.getLocaleString(prex + "groupname");
        // Only the MAIN code gets the main-area wording; any other prefix gets the side-area
        // wording.
        if (ConfigAreaEnum.MAIN.getCode().equals(prex)) {
            return String
                .format(ResManager.loadKDString("档案主页区域的“%s”信息组没有配置字段。", "InfoGroupSynAndValidatorHelper_2",
                    "hr-hspm-business", new Object[0]),
                    groupName.getLocaleValue());
        } else {
            return String
                .format(ResManager.loadKDString("档案侧边栏区域的“%s”信息组没有配置字段。", "InfoGroupSynAndValidatorHelper_3",
                    "hr-hspm-business", new Object[0]),
                    groupName.getLocaleValue());
        }
    }

    /**
     * 获得entry子分录集合
     */
    private static DynamicObjectCollection getSubDysDB(DynamicObject dyDB) {
        // Throws KDBizException when the stored row type has no sub-entry property; otherwise only
        // the first one is used.
        DataEntityPropertyCollection properties = dyDB.getDynamicObjectType().getProperties();
        List<SubEntryProp> list = InfoGroupHelper.getSubEntryProp(properties);
        if (CollectionUtils.isEmpty(list)) {
            throw new KDBizException("error");
        }
        // entry 只有一个sub分录
        return (DynamicObjectCollection)list.get(0).getValue(dyDB);
    }

    /**
     * 信息项同步
     */
    private static void synField(DynamicObjectCollection from, DynamicObjectCollection to, boolean isMainArea) {
        // 获得前台logentry子分录"前缀"
        ConfigAreaEnum configAreaEnum = InfoGroupHelper.getConfigArea(isMainArea);
        String prex = configAreaEnum.getCode();
        // 信息项设置界面根据子分录ap名称进行标识
        InfoGroupFieldCategroyEnum fieldCategroyEnum =
            InfoGroupFieldCategroyEnum.getByFuzzyCode(from.getDynamicObjectType().getName());
        String category = fieldCategroyEnum.getCode();
        String categoryValue = fieldCategroyEnum.getValue();
        // entry分录中的seq字段从1开始递增
        int seq = 1;
        for (DynamicObject field : from) {
            DynamicObject newDy = to.addNew();
            newDy.set("field", field.get(prex + "fieldname" + category));
            newDy.set("isedit", field.get(prex + "isedit" + category));
            newDy.set("isrequired", field.get(prex + "isrequired" + category));
            newDy.set("isaudit", field.get(prex + "isaudit" + category));
            newDy.set("displayname", field.get(prex + "displayname" + category));
            // shownum is copied only for ATTACH and IMG, from fixed names without the category
            // suffix; other categories leave it unset.
            if (InfoGroupFieldCategroyEnum.ATTACH == fieldCategroyEnum) {
                newDy.set("shownum", field.get(prex + "shownumattach"));
            } else if (InfoGroupFieldCategroyEnum.IMG == fieldCategroyEnum) {
                newDy.set("shownum", field.get(prex + "shownumimg"));
            }
            // 该字段使用categoryValue进行赋值
            newDy.set("fieldtype", categoryValue);
            // seq restarts at 1 on every call, so two categories in one group give the shared
            // sub-entry seq values such as 1, 2, 1.
            newDy.set("seq", seq++);
        }
    }

    /**
     * 信息组同步
     */
    private static void synGroup(DynamicObject from, DynamicObject to, boolean isMainArea) {
        // 获得logentry分录"前缀"
        ConfigAreaEnum configAreaEnum = InfoGroupHelper.getConfigArea(isMainArea);
        // Copies the eight group fields by dropping the area prefix from their names.
        String prex = configAreaEnum.getCode();

        to.set("groupid", from.get(prex + "groupid"));
        to.set("parentgroupid", from.get(prex + "parentgroupid"));
        to.set("groupname", from.get(prex + "groupname"));
        to.set("relation", from.get(prex + "relation"));
        to.set("allisedit", from.get(prex + "allisedit"));
        to.set("allisrequired", from.get(prex + "allisrequired"));
        to.set("isallowadd", from.get(prex + "isallowadd"));
        to.set("allisaudit", from.get(prex + "allisaudit"));
        // A main row keeps the configarea it was loaded with, held in mainconfigarea; for example,
        // a common-area row stays common. Side rows, and main rows with an empty value, get the
        // area's own enum value.
        if (isMainArea && HRStringUtils.isNotEmpty(from.getString("mainconfigarea"))) {
            to.set("configarea", from.getString("mainconfigarea"));
        } else {
            to.set("configarea", configAreaEnum.getValue());
        }
    }

    /**
     * When "groupentity" is empty this returns at once and leaves the page entries as they are;
     * otherwise the main area is rebuilt, and the side area too when isEmployee is false.
     */
    public static void synFromDbEntity(IFormView view) {
        IDataModel model = view.getModel();
        DynamicObjectCollection dysDB = model.getEntryEntity("groupentity");
        if (CollectionUtils.isEmpty(dysDB)) {
            return;
        }

        synFromDbEntity(view, true, dysDB);
        if (!InfoGroupHelper.isEmployee(view.getModel())) {
            synFromDbEntity(view, false, dysDB);
        }
    }

    // 将数据库对象同步到前台logentry区域
    private static void synFromDbEntity(IFormView view, boolean isMainArea, DynamicObjectCollection dysDB) {
        // 获得logentry分录"前缀"
        ConfigAreaEnum configAreaEnum = InfoGroupHelper.getConfigArea(isMainArea);
        String entityKey = InfoGroupHelper.getCurrentEntityKey(isMainArea);
        DynamicObjectCollection dynamicObjects = view.getModel().getEntryEntity(entityKey);
        // Page rows and the cached root entry for this area are both cleared, so each group is
        // rebuilt only from stored rows.
        dynamicObjects.clear();
        // 清空页面缓存中的根记录
        view.getPageCache().put("root" + configAreaEnum.getCode(), null);

        DataEntityPropertyCollection properties = dynamicObjects.getDynamicObjectType().getProperties();
        Map<String, SubEntryProp> subEntryPropMap =
            InfoGroupHelper.changeToSubEntryPropsMap(InfoGroupHelper.getSubEntryProp(properties));
        // 遍历数据库中的信息组分录
        for (DynamicObject dyDB : dysDB) {
            // 过滤是否属于该区域的页面分录
            String configArea = dyDB.getString("configarea");
            // The main area also takes rows whose configarea is the COMMON value, while the side
            // area takes only its own value. This pairs with synGroup keeping mainconfigarea, so
            // common rows go back to the main area.
            boolean suitArea = configAreaEnum.getValue().equals(configArea)
                || (isMainArea && ConfigAreaEnum.COMMON.getValue().equals(configArea));
            if (suitArea) {
                DynamicObject newDy;
                newDy = dynamicObjects.addNew();
                synGroupFromDbEntity(dyDB, newDy, isMainArea);
                DynamicObjectCollection subDysDB = getSubDysDB(dyDB);
                for (DynamicObject dynamicObject : subDysDB) {
                    String fieldType = dynamicObject.getString("fieldtype");
                    SubEntryProp subEntryProp = subEntryPropMap.get(fieldType);
                    // Stored field rows whose fieldtype has no matching sub-entry in this area are
                    // skipped without error.
                    if (subEntryProp == null) {
                        continue;
                    }
                    DynamicObjectCollection fields = (DynamicObjectCollection)subEntryProp.getValue(newDy);
                    // 将数据库的entry子分录对象同步到前台logentry子分录对象
                    synFieldFromDbEntity(dynamicObject, fields, isMainArea);
                }
            }
        }
    }

    /**
     * 信息组同步，将从数据库中取出的分组信息同步到前台logentry对象
     */
    private static void synGroupFromDbEntity(DynamicObject from, DynamicObject to, boolean isMainArea) {
        // 获得logentry分录"前缀"
        ConfigAreaEnum configAreaEnum = InfoGroupHelper.getConfigArea(isMainArea);
        // Mirrors synGroup by adding the area prefix. For the main area, configarea is also kept
        // in mainconfigarea so synGroup can write it back unchanged.
        String prex = configAreaEnum.getCode();
        to.set(prex + "groupid", from.get("groupid"));
        to.set(prex + "parentgroupid", from.get("parentgroupid"));
        to.set(prex + "groupname", from.get("groupname"));
        to.set(prex + "relation", from.get("relation"));
        to.set(prex + "allisedit", from.get("allisedit"));
        to.set(prex + "isallowadd", from.get("isallowadd"));
        to.set(prex + "allisrequired", from.get("allisrequired"));
        to.set(prex + "allisaudit", from.get("allisaudit"));
        if (isMainArea) {
            to.set("mainconfigarea", from.get("configarea"));
        }
    }

    /**
     * 信息项同步
     */
    private static void synFieldFromDbEntity(DynamicObject from, DynamicObjectCollection to, boolean isMainArea) {
        // 获得logentry子分录"前缀"
        ConfigAreaEnum configAreaEnum = InfoGroupHelper.getConfigArea(isMainArea);
        String prex = configAreaEnum.getCode();
        // 信息项设置界面根据子分录ap名称进行标识
        InfoGroupFieldCategroyEnum fieldCategroyEnum =
            InfoGroupFieldCategroyEnum.getByFuzzyCode(to.getDynamicObjectType().getName());
        String category = fieldCategroyEnum.getCode();
        DynamicObject newDy = to.addNew();
        newDy.set(prex + "fieldname" + category, from.get("field"));
        newDy.set(prex + "isedit" + category, from.get("isedit"));
        newDy.set(prex + "isrequired" + category, from.get("isrequired"));
        newDy.set(prex + "isaudit" + category, from.get("isaudit"));
        newDy.set(prex + "displayname" + category, from.get("displayname"));
        // As in synField, shownum goes back only to the fixed attach or image field names.
        if (InfoGroupFieldCategroyEnum.ATTACH == fieldCategroyEnum) {
            newDy.set(prex + "shownumattach", from.get("shownum"));
        } else if (InfoGroupFieldCategroyEnum.IMG == fieldCategroyEnum) {
            newDy.set(prex + "shownumimg", from.get("shownum"));
        }
    }
}
