/*
 * Recomputes the service length in days of current position-relation records and saves only the
 * records whose value changed. Ids are read by keyset paging in id order, up to 1,000,000 per
 * round, and each round is loaded and saved in chunks of 10,000 records. Each chunk is filtered to
 * records whose id equals their boid, and a new length is derived from the business status and
 * dates. The changed records of the chunk are then saved together. The first exception ends the
 * whole run and is logged, not rethrown.
 */
package kd.hr.hspm.business.task;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

import org.apache.commons.lang.time.StopWatch;

/**
 * @description: 任职经历工龄计算定时任务
 */
public class EmpposorgrelDataRefreshTask extends AbstractTask {

  private static final Log LOGGER = LogFactory.getLog(EmpposorgrelDataRefreshTask.class);
  private static final HRBaseServiceHelper EMPPOSORGREL_HELPER =
      new HRBaseServiceHelper("hrpi_empposorgrel");
  /**
   * Number of records loaded and saved per query chunk.
   */
  private static final int ENTITY_TOP = 10000;
  /**
   * Maximum ids read per round; a round that returns fewer than this is the last.
   */
  private static final int ID_TOP = 1000000;

  @Override
  public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
    LOGGER.info("BusinessDataRefreshTask#execute_start");
    StopWatch stopWatch = new StopWatch();
    stopWatch.start();
    try {
      this.empposorgrelStart();
      stopWatch.split();
      LOGGER.info("BusinessDataRefreshTask#execute_empposorgrelStart time is: {} ms.",stopWatch.getSplitTime());
    } finally {
      stopWatch.stop();
      LOGGER.info("BusinessDataRefreshTask#execute_end time is: {} ms.",stopWatch.getTime());
    }
  }


  private void empposorgrelStart() {
    long maxId = 0;

    // One reference date is taken for the whole run, so every in-service record is measured
    // against the same day.
    Date currentDay = new Date();

    try {
      int idsSize;
      // The loop repeats only while a round returns a full 1,000,000 ids; an empty round skips the
      // chunk loop and ends the run, since 0 is below ID_TOP.
      do {
        List<Long> ids = EmpposorgrelDataRefreshTask.queryIds(maxId);
        idsSize = ids.size();
        LOGGER.info("id size:{}", idsSize);
        // Example: 25,000 ids give chunks starting at 0, 10,000 and 20,000, and the last chunk
        // holds 5,000 ids.
        for (int startIndex = 0; startIndex < idsSize; startIndex = startIndex + ENTITY_TOP) {
          DynamicObject[] dyArray = queryEmpposorgrel(ids, startIndex);
          if(!ArrayUtils.isEmpty(dyArray)){
            DynamicObjectCollection dynamicObjectCollection = addDataToCollection(dyArray,currentDay);

            EMPPOSORGREL_HELPER.save(dynamicObjectCollection);
          }
          // The page's last id, in id order, becomes the exclusive lower bound for the next page.
          maxId = ids.get(idsSize - 1);
          LOGGER.info("maxId:{}", maxId);
        }
      } while (idsSize >= ID_TOP);

    } catch (Exception ex) {
      // Catching here means a failing chunk stops the remaining rounds but does not fail the task.
      LOGGER.error("handle_empposorgrel_ex", ex);
    }
  }

  private DynamicObjectCollection addDataToCollection(DynamicObject[] dyArray,Date currentDay){

    DynamicObjectCollection collection = new DynamicObjectCollection();

    for(DynamicObject dynamicObject : dyArray){

      //只检测生效数据
      if(dynamicObject.getLong("id")==dynamicObject.getLong("boid")){
        // The helper both writes the new value into the record and reports whether it changed, so
        // only modified records are saved.
        boolean flag = calculateServicelengthData(dynamicObject,currentDay);
        if(flag){
          collection.add(dynamicObject);
        }
      }
    }
    return collection;
  }

  private boolean calculateServicelengthData(DynamicObject dynamicObject,Date currentDay){
    int servicelength = dynamicObject.getInt("servicelength");
    Date startdate = dynamicObject.getDate("startdate");
    Date enddate = dynamicObject.getDate("enddate");
    String businessstatus = dynamicObject.getString("businessstatus");
    // Without a start date no length can be derived, so the record is left as it is.
    if(startdate==null){
      return false;
    }
    // diff stays 0 for any status other than "1", and for status "2" without an end date; the
    // check below treats that as no change.
    long diff = 0;
    //在职
    if(HRStringUtils.equals(businessstatus,"1")){
      diff = HRDateTimeUtils.dateDiff("d",startdate,currentDay);
    }else if (HRStringUtils.equals(businessstatus,"2")&&enddate!=null){
      diff = HRDateTimeUtils.dateDiff("d",startdate,enddate);
    }
    // Only a positive length that differs from the stored one is written: a stored 29 and a diff
    // of 30 sets 30 and returns true, while a diff of 30 against 30, or a diff of 0 or less,
    // returns false.
    if(diff>0&&diff!=servicelength){
      //大于0且与原来不同
      dynamicObject.set("servicelength",diff);
      return true;
    }

    return false;
  }

  private static DynamicObject[] queryEmpposorgrel(List<Long> ids, int startIndex) {
    int endIndex = startIndex + ENTITY_TOP;
    int idsSize = ids.size();
    // endIndex is clamped so the last, shorter chunk does not run past the end of the list.
    if (endIndex > idsSize) {
      endIndex = idsSize;
    }
    List<Long> idList = ids.subList(startIndex,endIndex);

    return EMPPOSORGREL_HELPER.query("id,boid,servicelength,startdate,enddate,businessstatus",
        new QFilter[]{new QFilter("id", "in", idList)});
  }

  private static List<Long> queryIds(long id) {
    // Only current-version records with datastatus "1" are counted, and only ids above the last id
    // already handled.
    QFilter qFilter = new QFilter("iscurrentversion", "=", "1");
    QFilter datastatus = new QFilter("datastatus", "=", "1");
    QFilter[] qFilters = {new QFilter("id", ">", id), qFilter, datastatus};
    List<Long> idList = new ArrayList<>();
    // Ordering by id together with the id > lower-bound filter makes each round continue right
    // after the previous one, without repeats.
    try (DataSet ids = EMPPOSORGREL_HELPER.queryDataSet(EMPPOSORGREL_HELPER.getEntityName() + ".queryId", "id", qFilters, "id",ID_TOP)) {
      ids.forEach(data -> idList.add(data.getLong("id")));
    }

    return idList;
  }
}
