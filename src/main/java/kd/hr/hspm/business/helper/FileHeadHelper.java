/*
 * Loads the records behind a person file's header area and turns their field values into display
 * strings. queryDataFromDb takes header field definitions, each a map with a "source" entity and a
 * "number" property, and groups them by entity. It then queries each entity's current-version rows
 * using the form's custom params and keeps one record per entity; getData reads one field from
 * that map. getFileRelationInfo separately collects superior and department charge lists for one
 * file id through the employee file service.
 */
package kd.hr.hspm.business.helper;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hspm.business.domian.service.HSPMServiceFactory;
import kd.sdk.hr.hspm.business.helper.InfoGroupHelper;
import kd.hr.hspm.common.constants.model.FileRelationModel;
import kd.hr.hspm.common.constants.utils.ComboItemUtil;
import kd.hr.hspm.business.util.PersonModelUtil;
import kd.sdk.hr.hspm.common.utils.PropertyHelper;

/**
 * 档案头部区域数据查询与展示辅助类
 */
public class FileHeadHelper {

    private static final Log LOGGER = LogFactory.getLog(FileHeadHelper.class);
    private static final String START_DATE = "startdate";
    private static final String SUPER_NAME = "supername";
    private static final String DEP_NAME = "depname";
    /**
     * Newest start date first, so the first row of a sorted query is the latest record.
     */
    private static final String ORDER_BY = "startdate desc";

    public static Map<String, DynamicObject> queryDataFromDb(List<Map<String, Object>> headFieldList, FormShowParameter formShowParameter) {
        Map<String, DynamicObject> data = new HashMap<>(headFieldList == null ? 0 : headFieldList.size());
        // A null or empty field list, or a missing form parameter, yields an empty map instead of
        // a query.
        if(headFieldList ==null || headFieldList.isEmpty() || formShowParameter ==null) {
            return data;
        }
        // Fields without a source, and the supername and depname fields, are not queried here. The
        // rest are grouped per entity, e.g. {a,X},{b,X},{c,Y} becomes X→[a,b], Y→[c], so each
        // entity is queried once.
        Map<String, List<Map<String,Object>>> groupFields = headFieldList.stream().filter(val->val.get("source")!=null).filter(val->!(SUPER_NAME.equals(val.get("number")) || DEP_NAME.equals(val.get("number")))).collect(Collectors.groupingBy(val->(String)val.get("source")));

        for(Map.Entry<String, List<Map<String,Object>>> entry : groupFields.entrySet()){

            List<String> selectProps =entry.getValue().stream().map(val->(String)val.get("number")).collect(Collectors.toList());
            QFilter qFilter = getQFilter(entry.getKey(), formShowParameter);
            // No filter could be built for this entity, so it gets no entry in the result map.
            if(qFilter==null) {
                continue;
            }
            qFilter.and("iscurrentversion", "=", Boolean.TRUE);
            // 信息集加 filter
            addtionalCondition(qFilter, entry.getKey());
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entry.getKey());
            // The empty object exposes the entity's metadata, so initstatus is filtered only where
            // that property exists.
            DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
            if (dynamicObject.getDataEntityType().getProperties().containsKey("initstatus")) {
                qFilter.and("initstatus", "=", "2");
            }

            DynamicObject[] dataArray;
            // Multi-row entities that have a start date are sorted newest first; the other query
            // requests no order.
            if(!InfoGroupHelper.isSingleRowTpl(entry.getKey()) && PropertyHelper.existProperty(entry.getKey(),START_DATE) ) {
                dataArray = serviceHelper.query(String.join(",",selectProps), new QFilter[]{qFilter}, ORDER_BY);
            }else {
                dataArray = serviceHelper.query(String.join(",",selectProps), new QFilter[] { qFilter });
            }

            // Only the first row is kept; an entity with no rows gets no key, which getData then
            // reads as no value.
            if(dataArray!=null &&  dataArray.length>0) {
                data.put(entry.getKey(), dataArray[0]); //只取当前版本数据
            }
        }
        return data;
    }

    /**
     * Adds per-entity conditions: hrpi_baselocation is narrowed to businessstatus 1, and other
     * entities pass through unchanged.
     */
    private static void addtionalCondition(QFilter qFilter, String entityName) {
        // 定位基本信息加上办理状态
        if ("hrpi_baselocation".equals(entityName)) {
            qFilter.and("businessstatus", "=", "1");
        }
    }

    /**
     * 获取过滤条件
     * @param pageNumber 信息集编码
     * @param formShowParameter 参数
     * @return 过滤条件
     */
    private static QFilter getQFilter(String pageNumber, FormShowParameter formShowParameter) {

        // Employee file headers filter by the id in the "erfileid" custom param; every other
        // entity gets its filter from PersonModelUtil using all custom params.
        if ("hspm_ermanfile".equals(pageNumber)) {
            Long erId = HRJSONUtils.getLongValOfCustomParam(formShowParameter.getCustomParam("erfileid"));
            return new QFilter("id", "=", erId);
        }
        Map<String, Object>  values =  formShowParameter.getCustomParams();
        QFilter filter = PersonModelUtil.getQFilterForHeadArea(pageNumber,values);
        // A null filter is logged with the params and returned, and the caller then skips that
        // entity.
        if(filter==null){
            LOGGER.warn(MessageFormat.format("filter is null pageNumber:{0} values:{1}", pageNumber, JSON.toJSONString(values)));
        }
        return filter;
    }

    /**
     * Looks up the record by the field's source and reads the property named by its number.
     * Returns null when the map, record, property or value is missing. Referenced objects show
     * their name, else their number; multi-value references are joined, with "-" turned into an
     * empty string.
     */
    public static String getData(Map<String, DynamicObject> data, Map<String, Object> headField) {
        String number = (String)headField.get("number");
        String source = (String)headField.get("source");
        if(data != null){
            DynamicObject dynamicObject = data.get(source);
            if(dynamicObject !=null && PropertyHelper.existProperty(dynamicObject,number)){
                Object obj = dynamicObject.get(number);
                if (obj instanceof DynamicObject) {
                    DynamicObject dy = (DynamicObject) obj;
                    if (PropertyHelper.existProperty(dy, "name")) {
                        return dy.getString("name");
                    }
                    if (PropertyHelper.existProperty(dy, "number")) {
                        return dy.getString("number");
                    }
                }
                if (obj instanceof DynamicObjectCollection) {
                    String mulBaseData = ValueConvertHelper.handleMulBaseData((List)obj);
                    return "-".equals(mulBaseData) ? "" : mulBaseData;
                }
                if (obj != null) {
                    // For the employee file business status, a stored value with a matching combo
                    // item becomes "value:caption"; with no match, the raw value is returned
                    // below.
                    if ((obj instanceof String) && "hspm_ermanfile".equals(source)
                        && "businessstatus".equals(number)) {
                        List<ComboItem> values = ComboItemUtil.getComboItem(source, number);
                        if(!CollectionUtils.isEmpty(values)) {
                           for(ComboItem comboItem: values) {
                                   if(obj.toString().equals(comboItem.getValue())) {
                                       if(comboItem.getCaption()!= null) {
                                           return obj.toString() + ":" + comboItem.getCaption().getLocaleValue();
                                       }
                                   }
                           }
                        }

                    }else if ((obj instanceof BigDecimal)) {
                        // Service length is cut to one decimal, so 3.47 gives 3.4, while other
                        // decimals round half up, so 3.45 gives 3.5.
                        if("servicelength".equals(number)) {
                            return ((BigDecimal)obj).setScale(1, BigDecimal.ROUND_DOWN).toString();
                        }else {
                            return ((BigDecimal)obj).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
                        }
                    }
                    return obj.toString();
                }

            }
        }
        return null;
    }


    /**
     * 根据雇员档案id获取该档案对应的主管档案id和对应的部门主管档案的数据
     *
     * @param fileId 根据条件获取到的雇员档案id
     * @return FileRelationModel 辅助模型数据
     */
    public static FileRelationModel getFileRelationInfo(Long fileId){
        FileRelationModel fileRelationModel = new FileRelationModel();
        // Each result entry overwrites both lists, so the model keeps the last entry's lists, or
        // what the new model holds when nothing is returned.
        List<Map<String, Object>> resultList =  HSPMServiceFactory.ermanService.listErmanFileRelationInfos(Collections.singletonList(fileId));
        for (Map<String, Object> tmpMap : resultList){
            fileRelationModel.setSuperList((List) tmpMap.get("superiorinfo"));
            fileRelationModel.setDepChargeInfoList((List) tmpMap.get("chargeinfo"));
        }
        return fileRelationModel;
    }

}
