package kd.sdk.hr.hspm.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hspm.business.helper.BasedataHelper;

/**
 * 人员信息库(hrpi)保存服务入参构造：将业务表数据平铺为人员信息版本表对象
 */
public class HrpiServiceOperateParam {

    /**
     * 新增：将业务数据平铺为一条新的版本数据，加入保存集合
     */
    public static void getInvokeSave(HRBaseServiceHelper hrpiHelper, DynamicObject dataEntity, DynamicObjectCollection dynamicObjectCollection) {
        dynamicObjectCollection.add(getSaveDy(hrpiHelper, dataEntity));
    }

    /**
     * 更新：将业务数据覆盖到库中版本数据上，加入保存集合
     */
    public static void getInvokeUpdate(HRBaseServiceHelper hrpiHelper, DynamicObject dataEntity, DynamicObject dbDy, DynamicObjectCollection dynamicObjectCollection) {
        dynamicObjectCollection.add(getUpdateDy(hrpiHelper, dataEntity, dbDy));
    }

    /**
     * A fresh version object with the same-named fields of the business data. Its id is cleared, so
     * the hrpi service saves it as a new row and gives it an id.
     */
    public static DynamicObject getSaveDy(HRBaseServiceHelper hrpiHelper, DynamicObject dataEntity) {
        DynamicObject saveDy = hrpiHelper.generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(dataEntity, saveDy);
        saveDy.set("id", 0L);
        return BasedataHelper.setInitData(saveDy);
    }

    /**
     * The business data laid over the stored version row (dbDy is changed in place), copied into a
     * fresh object that keeps the id the stored row was loaded by.
     */
    public static DynamicObject getUpdateDy(HRBaseServiceHelper hrpiHelper, DynamicObject dataEntity, DynamicObject dbDy) {
        Object pkId = dbDy.getPkValue();
        DynamicObject updateDy = hrpiHelper.generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(dataEntity, dbDy);
        HRDynamicObjectUtils.copy(dbDy, updateDy);
        updateDy.set("id", pkId);
        return BasedataHelper.setInitData(updateDy);
    }
}
