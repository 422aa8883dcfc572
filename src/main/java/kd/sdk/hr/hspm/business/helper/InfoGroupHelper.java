package kd.sdk.hr.hspm.business.helper;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hspm.common.constants.ConfigAreaEnum;
import kd.sdk.hr.hspm.common.enums.InfoGroupFieldCategroyEnum;

/**
 * 信息组辅助类
 */
public class InfoGroupHelper {

    /**
     * The entities built on the single-row template: one current row per person (or employee, or
     * file), kept as versions; every other info set holds many rows per person.
     */
    private static final Set<String> SINGLE_ROW_TPL = new HashSet<>(Arrays.asList("hrpi_person",
        "hrpi_pernontsprop", "hrpi_pertsprop", "hrpi_perregion", "hrpi_percontact", "hrpi_perserlen",
        "hrpi_employee", "hspm_ermanfile"));

    /**
     * 是否单行模板信息集
     */
    public static boolean isSingleRowTpl(String entityName) {
        return SINGLE_ROW_TPL.contains(entityName);
    }

    /**
     * 是否员工档案的配置（多视图配置的 employee）
     */
    public static boolean isEmployee(IDataModel model) {
        return model.getDataEntity().getBoolean("employee");
    }

    /**
     * 配置页面上主页/侧边栏区域的信息组分录标识
     */
    public static String getCurrentEntityKey(boolean isMainArea) {
        return getConfigArea(isMainArea).getCode() + "entryentity";
    }

    public static ConfigAreaEnum getConfigArea(boolean isMainArea) {
        return isMainArea ? ConfigAreaEnum.MAIN : ConfigAreaEnum.SIDE;
    }

    /**
     * 分录的子分录属性，按元数据顺序
     */
    public static List<SubEntryProp> getSubEntryProp(DataEntityPropertyCollection properties) {
        return properties.stream().filter(SubEntryProp.class::isInstance).map(SubEntryProp.class::cast)
            .collect(Collectors.toList());
    }

    /**
     * 下级信息组id：the rows whose parent group is groupId. The field keys carry the area prefix of
     * the entry (none on the stored groupentity).
     */
    public static Collection<String> getSubGroupIds(DynamicObjectCollection groups, String groupId) {
        String prex = getAreaPrefix(groups.getDynamicObjectType().getName());
        return groups.stream().filter(group -> groupId.equals(group.getString(prex + "parentgroupid")))
            .map(group -> group.getString(prex + "groupid")).collect(Collectors.toList());
    }

    /**
     * 字段子分录的首行是否为默认行（页面新建的空行，未选择字段）
     */
    public static boolean existDefaultRow(DynamicObjectCollection fields) {
        if (fields == null || fields.isEmpty()) {
            return false;
        }
        String entryName = fields.getDynamicObjectType().getName();
        String fieldKey = getAreaPrefix(entryName) + "fieldname"
            + InfoGroupFieldCategroyEnum.getByFuzzyCode(entryName).getCode();
        return fields.get(0).get(fieldKey) == null;
    }

    /**
     * 子分录按字段类别的存储值（fieldtype）索引
     */
    public static Map<String, SubEntryProp> changeToSubEntryPropsMap(List<SubEntryProp> subEntryProps) {
        Map<String, SubEntryProp> map = new HashMap<>(subEntryProps.size());
        for (SubEntryProp subEntryProp : subEntryProps) {
            map.put(InfoGroupFieldCategroyEnum.getByFuzzyCode(subEntryProp.getName()).getValue(), subEntryProp);
        }
        return map;
    }

    /**
     * 页头字段的业务类型过滤：hspm_headfield 的 businesstype 为多选（",1,2,"），1 人事档案，2 员工档案
     */
    public static QFilter getBusinessTypeFilter(IFormView view) {
        return new QFilter("businesstype", "like", "%," + (isEmployee(view.getModel()) ? "2" : "1") + ",%");
    }

    /**
     * The area whose code the entry key starts with gives the prefix of its field keys.
     */
    private static String getAreaPrefix(String entryName) {
        for (ConfigAreaEnum area : ConfigAreaEnum.values()) {
            if (entryName.startsWith(area.getCode())) {
                return area.getCode();
            }
        }
        return "";
    }
}
