/*
 * Scheduled task that recomputes the age column of hrpi_pernontsprop rows from their birthday.
 * execute times the run and calls ageStart. ageStart pages through row ids with queryIds, loads
 * each page in smaller chunks with queryPernontsprop, keeps through addDataToCollection only the
 * rows whose stored age differs from the new value, and saves those. Only rows with datastatus "1"
 * are read, and rows without a birthday are left as they are.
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
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hspm.common.constants.utils.HspmDateUtils;

import org.apache.commons.lang.time.StopWatch;

/**
 * <p>用于刷新人员非任职经历属性表中的年龄</p>
 *
 */
public class AgeDataRefreshTask extends AbstractTask {

    private static final Log LOGGER = LogFactory.getLog(AgeDataRefreshTask.class);
    private static final HRBaseServiceHelper PERNONTSPROP_HELPER = new HRBaseServiceHelper("hrpi_pernontsprop");
    /**
     * Rows loaded and saved per query; the in-filter in queryPernontsprop holds at most this many
     * ids.
     */
    private static final int ENTITY_TOP = 10000;
    /**
     * Row limit of one id page. A page of exactly this size makes ageStart ask for another page,
     * and a shorter page ends the run.
     */
    private static final int ID_TOP = 1000000;

    /**
     * Ignores both arguments. The finally block logs the total time even if ageStart throws,
     * though ageStart catches Exception itself.
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        LOGGER.info("AgeDataRefreshTask#execute_start");
        final StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        try {
            ageStart();
            stopWatch.split();
            LOGGER.info("AgeDataRefreshTask#execute_ageStart time is: {} ms.", stopWatch.getSplitTime());
        } finally {
            stopWatch.stop();
            LOGGER.info("AgeDataRefreshTask#execute_end time is: {} ms.", stopWatch.getTime());
        }
    }

    /**
     * Pages through ids in steps of up to ID_TOP and loads the rows in chunks of ENTITY_TOP. Each
     * page starts above the last id of the page before. One currentDay is used for the whole run,
     * so every age is measured against the same instant. Exceptions are logged, not rethrown.
     * Chunks saved before a failure stay saved.
     */
    private void ageStart() {
        long maxId = 0;
        final Date currentDay = new Date();
        try {
            int idsSize;
            do {
                List<Long> ids = queryIds(maxId);
                idsSize = ids.size();
                LOGGER.info("id size:{}", idsSize);
                // With 25000 ids the chunks start at 0, 10000 and 20000, and the last chunk holds
                // 5000 ids. An empty page skips this loop and, being shorter than ID_TOP, ends the
                // do-while.
                for (int startIndex = 0; startIndex < idsSize; startIndex = startIndex + ENTITY_TOP) {
                    // 获取 DynamicObject 数组
                    DynamicObject[] dyArray = queryPernontsprop(ids, startIndex);
                    if (!ArrayUtils.isEmpty(dyArray)) {
                        // 增加 DynamicObject 到 DynamicObjectCollection
                        DynamicObjectCollection dynamicObjectCollection = addDataToCollection(dyArray, currentDay);
                        // 保存
                        PERNONTSPROP_HELPER.save(dynamicObjectCollection);
                    }
                    // Every chunk sets the same value, the last id of the page, which queryIds
                    // then uses as its exclusive lower bound.
                    maxId = ids.get(idsSize - 1);
                    LOGGER.info("maxId:{}", maxId);
                }
            } while (idsSize >= ID_TOP);
        } catch (Exception ex) {
            LOGGER.error("handle_agedata_ex", ex);
        }
    }

    /**
     * Returns only the rows whose age changed. Example: with a birthday set and a stored age of
     * 33, if dateDiff gives 34 the row is collected and its age set to 34; with a stored 34
     * nothing is collected. The rows are the loaded objects themselves, so setting age after add
     * still reaches the saved row.
     */
    private DynamicObjectCollection addDataToCollection(DynamicObject[] dyArray, Date currentDay) {
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        for (DynamicObject object : dyArray) {
            Date birthday = object.getDate("birthday");
            int age = object.getInt("age");
            if (birthday != null) {
                long yearDiff = HspmDateUtils.dateDiff("yyyy", birthday, currentDay);
                if (yearDiff != age) {
                    dynamicObjectCollection.add(object);
                    object.set("age", yearDiff);
                }
            }
        }
        return dynamicObjectCollection;
    }

    /**
     * Clamps the chunk end to the list size: with 25000 ids and startIndex 20000, endIndex drops
     * from 30000 to 25000, so subList covers [20000, 25000).
     */
    private static DynamicObject[] queryPernontsprop(List<Long> ids, int startIndex) {
        int endIndex = startIndex + ENTITY_TOP;
        int idsSize = ids.size();
        if (endIndex > idsSize) {
            endIndex = idsSize;
        }
        List<Long> idList = ids.subList(startIndex, endIndex);
        return PERNONTSPROP_HELPER.query("id,person,boid,birthday,age", new QFilter[]{new QFilter("id", QCP.in, idList)});
    }


    /**
     * Returns up to ID_TOP ids above the given one, taken from rows with datastatus "1". ageStart
     * treats the last element as the highest id, so this list is expected in ascending id order.
     * The try-with-resources closes the DataSet even if reading fails.
     */
    private static List<Long> queryIds(long id) {
        final QFilter statusFilter = new QFilter("datastatus", QCP.equals, "1");
        QFilter[] qFilters = new QFilter[]{
                new QFilter("id", QCP.large_than, id),
                statusFilter
        };
        List<Long> idList = new ArrayList<>();
        try (DataSet ids = PERNONTSPROP_HELPER.queryDataSet(PERNONTSPROP_HELPER.getEntityName() + ".queryId", "id", qFilters, "id", ID_TOP)) {
            ids.forEach((data) -> {
                idList.add(data.getLong("id"));
            });
        }
        return idList;
    }
}
