/*
 * Shared static helpers for editing a person's revisable information. doMutex and releaseMutex
 * form a pair that locks one person per entity for the "revise" operation, and the two page-cache
 * methods set and clear a "fromOperation" flag on the parent view. saveReviseRecordDyn inserts or
 * touches a revise-record row. getDisplayValueByProp turns a field value into display text by
 * property type and computes service length instead of reading it. The remaining methods either
 * call the hrpi revise-log service remotely or dig the entities to save out of nested revise
 * result maps.
 */
package kd.hr.hspm.business.revise.helper;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.MutexHelper;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hspm.business.domian.handler.CalServiceLengthHandler;
import kd.sdk.hr.hspm.common.constants.PersonReviseConstants;
import kd.hr.hspm.business.util.BusinessUtils;

/**
 * @Description 人员信息异动修改helper
 */
public class PersonReviseHelper implements PersonReviseConstants {

    /**
     * Takes a lock keyed "per-<personId>" on the given entity for the "revise" operation. On
     * failure it cancels the operation in args and returns the lock's error text. On success it
     * returns an empty string, so callers can treat a non-empty result as a refusal.
     */
    public static String doMutex(BeforeDoOperationEventArgs args, Long personId, String entityName) {
        StringBuilder errMsg = new StringBuilder();
        boolean mutexRequire = MutexHelper.require(entityName, "per-" + personId,
                "revise", true, errMsg);
        if (!mutexRequire) {
            args.setCancel(true);
            return errMsg.toString();

        }
        return "";
    }

    /**
     * Releases the same "per-<personId>" key and "revise" operation that doMutex locked, so
     * entityName and personId must match the values passed there.
     */
    public static void releaseMutex(String entityName, Long personId){
        MutexHelper.release(entityName,
                "revise" , "per-" + personId);
    }

    /**
     * Marks the parent page as reached from a "revisenewbo" operation. This needs a parent view,
     * and removeNewBoFlagCacheToParentView clears the same key.
     */
    public static void putNewBoFlagCacheToParentView(IFormView view){
        view.getParentView().getPageCache().put("fromOperation", "revisenewbo");
    }

    public static void removeNewBoFlagCacheToParentView(IFormView view){
        view.getParentView().getPageCache().remove("fromOperation");
    }

    /**
     * 存一条异动上下文记录到db中同时更新上下文表中的信息
     *
     * @param option 包含的内容：
     *               reviserecordid 主键id  Long
     *               personid 人员id  Long
     *               entityname 异动类型  String
     */
    public static void saveReviseRecordDyn(OperateOption option) {
        // All three option variables must be present, and the two ids numeric, or Long.valueOf
        // throws NumberFormatException.
        Long reviseRecordId = Long.valueOf(option.getVariableValue("reviserecordid"));
        Long personId = Long.valueOf(option.getVariableValue("personid"));
        String entityName = option.getVariableValue("entityname");
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrpi_reviserecord");
        // The lookup is by primary key, so there is at most one record to update.
        DynamicObject reviseRecordDyn = serviceHelper.loadDynamicObject(new QFilter("id", "=", reviseRecordId));
        Date date = new Date();
        // A new record keeps the caller's id, so later calls with the same reviserecordid update
        // it instead of inserting again. Creator/modifier and all timestamps share one user and
        // one Date.
        if (Objects.isNull(reviseRecordDyn)) {
            DynamicObject newDyn = serviceHelper.generateEmptyDynamicObject();
            newDyn.set("id", reviseRecordId);
            newDyn.set("creator", RequestContext.get().getCurrUserId());
            newDyn.set("createtime", date);
            newDyn.set("modifier", RequestContext.get().getCurrUserId());
            newDyn.set("modifytime", date);
            newDyn.set("modifytime", date);
            newDyn.set("revisenumber", entityName);
            newDyn.set("recorddate", date);
            newDyn.set("issend", false);
            newDyn.set("person", personId);
            serviceHelper.save(new DynamicObject[]{newDyn});
        } else {
            // An existing record only gets a new modifier and modify time; personId and entityName
            // from the option are not written to it.
            reviseRecordDyn.set("modifier", RequestContext.get().getCurrUserId());
            reviseRecordDyn.set("modifytime", date);
            serviceHelper.save(new DynamicObject[]{reviseRecordDyn});
        }
    }

    /**
     * 获取某个属性显示值，若属性不存在，返回空
     *
     * @param dyn  动态对象
     * @param prop 属性
     * @return 显示值
     */
    public static String getDisplayValueByProp(DynamicObject dyn, IDataEntityProperty prop) {
        // A null prop gives null before any field is read. Branches below that do not return fall
        // through to the plain dyn.getString(propName) at the end.
        if (prop == null) {
            return null;
        }
        String propName = prop.getName();
        // Each language value except "GLang" becomes "value(lang)". For example, {zh_CN: "A",
        // en_US: "B"} gives "A(zh_CN),B(en_US)". Because a HashSet is used, the order is not fixed
        // and identical entries collapse into one.
        if (prop instanceof MuliLangTextProp) {
            ILocaleString val = dyn.getLocaleString(propName);
            Set<String> allStr = new HashSet<>(4);
            Set<String> mulLangType = new HashSet<>(4);
            mulLangType.addAll(val.keySet());
            for (String type : mulLangType) {
                if (StringUtils.equals("GLang", type)) {
                    continue;
                }
                String subVal = val.getOrDefault(type, "");
                allStr.add(subVal + "(" + type + ")");
            }
            return StringUtils.join(allStr.toArray(), ",");
        } else if (prop instanceof ComboProp) {
            ComboProp comboProp = (ComboProp) prop;
            if (dyn != null) {
                return comboProp.getItemByName(dyn.getString(propName));
            }
        } else if (prop instanceof BasedataProp) {
            // Shows the referenced record's configured display field; a null reference falls
            // through to the raw string of the field.
            BasedataProp basedataProp = (BasedataProp) prop;
            if (dyn != null) {
                DynamicObject propValue = dyn.getDynamicObject(propName);
                if (propValue != null) {
                    return propValue.getString(basedataProp.getDisplayProp());
                }
            }
        } else if (prop instanceof MulBasedataProp) {
            // 多基础数据属性处理
            return dyn.getDynamicObjectCollection(prop).stream()
                    .map(dy -> dy.getString("fbasedataid.name"))
                    .collect(Collectors.joining(","));
        } else if (prop instanceof DateProp) {
            if (dyn != null) {
                if (dyn.getDate(propName) == null) {
                    return null;
                }
                // A null date returns null directly instead of falling through, so an empty date
                // shows as null and not as a string.
                return HRInteDateTimeUtil.formatDateByFieldProp((DateProp) prop, dyn.getDate(propName), 0L);
            }
        } else if (prop instanceof DateTimeProp) {
            if (dyn != null) {
                if (dyn.getDate(propName) == null) {
                    return null;
                }
                return HRInteDateTimeUtil.formatDateByFieldProp((DateTimeProp) prop, dyn.getDate(propName), 0L);
            }
        } else if (prop instanceof IntegerProp) {
            if (dyn != null) {
                return dyn.getString(propName);
            }
        } else if (prop instanceof BooleanProp) {
            String flag = dyn.getString(propName);
            // Only the exact strings "true" and "false" map to the localized yes/no text; anything
            // else falls through to the raw string.
            if (HRStringUtils.equals("true",flag)) {
                return ResManager.loadKDString("是", "PersonReviseHelper_0",
                        "hr-hspm-business");
            } else if (HRStringUtils.equals("false",flag)) {
                return ResManager.loadKDString("否", "PersonReviseHelper_1",
                        "hr-hspm-business");
            }
        } else if (prop instanceof DecimalProp) {
                if (dyn != null) {
                    // Every decimal except "servicelength" is read as stored; service length is
                    // computed from the row's dates and scheme.
                    if (!"servicelength".equals(prop.getName())) {
                        // Keeps one digit after the last dot without rounding, so "12.3456"
                        // becomes "12.3". A value without a dot, or null, falls through to the
                        // stored string.
                        String value = dyn.getString(propName);
                        if (value != null && value.contains(".")) {
                            return value.substring(0, value.lastIndexOf(".") + 2);
                        }
                    } else {
                        // A null computed length falls through to the stored servicelength string.
                        BigDecimal serviceLength = setServiceLength(dyn);
                        if (serviceLength != null) {
                            String serviceLengthStr = String.valueOf(serviceLength);
                            // The computed value is cut the same way as other decimals: 7.8912
                            // shows as "7.8", and an integral value such as 5 stays "5".
                            return serviceLengthStr.contains(".") ? serviceLengthStr.substring(0,serviceLengthStr.lastIndexOf(".") + 2) : serviceLengthStr;
                        }
                    }
                }
        }

        // Generic fallback for every other property type and for the unhandled cases above.
        if (dyn != null) {
            return dyn.getString(propName);
        }

        return null;
    }

    /**
     * 根据员工id和人员工作经历id，查询出汇总后的工龄
     * @param dyn 对象
     * @return 工龄
     */
    private static BigDecimal setServiceLength(final DynamicObject dyn) {
        // Both paths add adjustlength to the computed length, so a row with no adjustment needs a
        // zero there and not a null.
        BigDecimal adjustLength = dyn.getBigDecimal("adjustlength");
        Date startDate = dyn.getDate("startdate");
        String scheme = dyn.getString("serviceagescheme");
        // Scheme "2" takes the continuous accumulated length from CalServiceLengthHandler, looked
        // up by the row's employee.mid. A missing entry returns null, and the caller then shows
        // the stored value.
        if ("2".equals(scheme)) {
            // 获取连续累加模式的工龄
            Map<Long, BigDecimal> serLenMap = CalServiceLengthHandler.calcEmpentrelContinuation(Collections.singletonList(dyn), "0", "1");
            BigDecimal serLen = serLenMap.get(dyn.getLong("employee.mid"));
            if (serLen != null) {
                return serLen.add(adjustLength);
            } else {
                return null;
            }
        } else {
            // Other schemes measure years from startdate to today, or to enddate when
            // labrelstatusprd.id is 1020.
            Date endDate = new Date();
            long statusPro = dyn.getLong("labrelstatusprd.id");
            if (statusPro == 1020L) {
                endDate = dyn.getDate("enddate");
            }
            return BusinessUtils.calcYearsDiff(endDate, new Date(startDate.getTime())).add(adjustLength);
        }
    }

    /**
     * Remote call to the hrpi IHRPIReviseLogService, which returns a map from revise-log id to its
     * abstract text for the given log entity.
     */
    public static Map<Long, String> queryAbstractByIdList(String reviseLogEntityNum, List<Long> reviseLogIdList) {
        return (Map<Long, String>) DispatchServiceHelper.invokeBizService("hrmp", "hrpi", "IHRPIReviseLogService",
                "queryAbstractByIdList", new Object[]{reviseLogEntityNum, reviseLogIdList});
    }

    /**
     * Remote call to the same hrpi service, which builds the log-detail object for the given log
     * entity and log id.
     */
    public static DynamicObject generateLogDetailDyn(String logEntityName, Long reviseLogId){
        return (DynamicObject) DispatchServiceHelper.invokeBizService("hrmp", "hrpi", "IHRPIReviseLogService",
                "generateLogDetailDynByEntityAndLogId", new Object[]{logEntityName, reviseLogId});
    }

    /**
     * 从返回的结果集中获取待保存的list中的实体
     * @param result 返回的结果
     * @param targetEntityNumber 目标实体名称
     * @return 待保存实体
     */
    public static DynamicObject[] analyzeReviseNewResultData(Map<String, Object> result,
                                                             String targetEntityNumber) {
        // Walks result.data (a list of maps), then each entry's data map, then its
        // versionChangeRespDataList. It returns newDynamicObjects from the first element whose
        // entitynumber equals targetEntityNumber. That value may be null if the matching element
        // lacks the key.
        Object data = result.get("data");
        if (Objects.nonNull(data)) {
            for (Map<String, Object> datMap : (List<Map<String, Object>>) data) {
                Object dataResult = datMap.get("data");
                if (Objects.nonNull(dataResult)) {
                    Object versionChangeRespDataList = ((Map<String, Object>) dataResult).get("versionChangeRespDataList");
                    if (Objects.nonNull(versionChangeRespDataList)) {
                        for (Map<String, Object> versionChangeRespData : (List<Map<String, Object>>) versionChangeRespDataList) {
                            String entityNumber = (String) versionChangeRespData.get("entitynumber");
                            // targetEntityNumber must be non-null; the comparison is called on it.
                            if (targetEntityNumber.equals(entityNumber)){
                                return (DynamicObject[]) versionChangeRespData.get("newDynamicObjects");
                            }
                        }
                    }
                }
            }
        }
        // An empty array, not null, signals that no entity matched or the result had no data.
        return new DynamicObject[0];
    }

    /**
     * 从返回的结果集中获取待保存的目标实体
     * @param result 返回的结果
     * @param targetEntityNumber 目标实体名称
     * @return 待保存实体
     */
    public static DynamicObject[] analyzeReviseResultData(Map<String, Object> result,
                                                          String targetEntityNumber) {
        // Here entitynumber sits directly in each entry's data map, one level higher than in
        // analyzeReviseNewResultData.
        Object data = result.get("data");
        if (Objects.nonNull(data)) {
            for (Map<String, Object> datMap : (List<Map<String, Object>>) data) {
                Object dataResult = datMap.get("data");
                if (Objects.nonNull(dataResult)) {
                    String entityNumber = (String) ((Map<String, Object>) dataResult).get("entitynumber");
                    if (targetEntityNumber.equals(entityNumber)) {
                        // A matching entry without hisVersionReviseDyns does not end the search;
                        // later entries are still checked.
                        Object hisVersionReviseDyns = ((Map<String, Object>) dataResult).get("hisVersionReviseDyns");
                        if (Objects.nonNull(hisVersionReviseDyns)) {
                            return (DynamicObject[]) hisVersionReviseDyns;
                        }
                    }
                }
            }
        }
        // An empty array means nothing matched or no match carried hisVersionReviseDyns.
        return new DynamicObject[0];
    }
}
