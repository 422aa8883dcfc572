/*
 * Recomputes the "issingle" flag on previous-work-experience rows of persons as a scheduled task.
 * execute times the run and logs it. preworkexpStart reads persons in pages of TOP ids and loads
 * the experience rows of each page. It groups those rows by person and lets
 * sortAndcompareAndSetPreworkexpDy mark, per person, the rows sharing the top-ranked row's boid
 * with "1" and all others with "0". Each page is written back before the next page is read.
 */
package kd.hr.hspm.business.task;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.apache.commons.lang.time.StopWatch;

public class UpdatePreworkexpIsSingleTask extends AbstractTask {
    private static final Log LOGGER = LogFactory.getLog(UpdatePreworkexpIsSingleTask.class);
    private static final HRBaseServiceHelper PERSON_HELPER = new HRBaseServiceHelper("hrpi_person");
    private static final HRBaseServiceHelper PREWORKEXP_HELPER = new HRBaseServiceHelper("hrpi_preworkexp");
    /**
     * Page size for person queries, and also the stop signal: a page shorter than this is taken as
     * the last one.
     */
    protected static final int TOP = 1000;

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        LOGGER.info("UpdatePreworkexpIsSingleTask#execute_start");
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        // The finally block logs the elapsed time even if an exception escapes.
        try {
            preworkexpStart();
        } finally {
            stopWatch.stop();
            LOGGER.info("UpdatePreworkexpIsSingleTask#execute_end time is: {} ms.", stopWatch.getTime());
        }
    }

    private void preworkexpStart() {
        // Paging cursor holding the largest person id of the previous page; starting at 0 means
        // only ids above 0 are read.
        long id = 0L;
        try {
            DynamicObject[] dyArray;
            // pages through the persons ordered by id, TOP at a time
            while ((dyArray = queryInfoPerson(id)) != null && dyArray.length > 0) {
                Set<Long> personIdSet = Arrays.stream(dyArray).map(arg -> arg.getLong("id")).collect(Collectors.toSet());
                DynamicObject[] preworkexpDyArr = queryInfoPreworkexp(personIdSet);

                if (preworkexpDyArr != null && preworkexpDyArr.length > 0) {
                    Map<Long, List<DynamicObject>> preworkexpDyListMap = Arrays.stream(preworkexpDyArr)
                            .collect(Collectors.groupingBy(preworkexpDy -> preworkexpDy.getLong("person.id")));
                    for (Map.Entry<Long, List<DynamicObject>> preworkexpDyListEntry : preworkexpDyListMap.entrySet()) {
                        sortAndcompareAndSetPreworkexpDy(preworkexpDyListEntry);
                    }
                }

                PREWORKEXP_HELPER.update(preworkexpDyArr);
                // With 2500 matching persons the pages hold 1000, 1000 and 500 rows, and the third
                // one ends the loop. With exactly 2000, a third query returns nothing and the
                // while condition ends it.
                if (dyArray.length < TOP) {
                    break;
                }
                // Moves the cursor past this page; it relies on the person query being sorted by
                // id.
                id = dyArray[dyArray.length - 1].getLong("id");
            }
        } catch (Exception ex) {
            // Any exception stops the remaining pages, but pages already passed to update keep
            // their new flags.
            LOGGER.error("handle_preworkexp_ex", ex);
        }
    }

    private void sortAndcompareAndSetPreworkexpDy(Map.Entry<Long, List<DynamicObject>> preworkexpDyListEntry) {
        // nullsFirst followed by reversed() puts the latest startdate first and rows without a
        // startdate last.
        Comparator<DynamicObject> startdateDesc = Comparator.comparing(
                (DynamicObject dynamicObject) -> dynamicObject.getDate("startdate"), Comparator.nullsFirst(Date::compareTo)).reversed();
        // Equal start dates are ordered by larger boid first, so the winner does not depend on
        // query order.
        Comparator<DynamicObject> comparator = startdateDesc
                .thenComparing(dynamicObject -> dynamicObject.getLong("boid"), Comparator.reverseOrder());

        List<DynamicObject> preworkexpDyList = preworkexpDyListEntry.getValue();
        preworkexpDyList.sort(comparator);
        // groupingBy only creates non-empty lists, so index 0 always exists.
        DynamicObject maxDy = preworkexpDyList.get(0);
        long maxDyBoid = maxDy.getLong("boid");
        for(DynamicObject preworkexpDy : preworkexpDyList) {
            // Every row with the winner's boid gets "1", not just the first. For rows (later
            // start, boid 7), (earlier start, boid 5), (no start, boid 7), both boid 7 rows are
            // marked "1" and the boid 5 row "0".
            if(maxDyBoid == preworkexpDy.getLong("boid")) {
                preworkexpDy.set("issingle", "1");
            } else {
                preworkexpDy.set("issingle", "0");
            }
        }
    }

    private DynamicObject[] queryInfoPreworkexp(Set<Long> personIdSet) {
        QFilter[] qFilters = new QFilter[]{
                new QFilter("person", "in", personIdSet)
        };
        // Loads only the fields needed to group, sort, flag and save the rows.
        return PREWORKEXP_HELPER.query("id,person,startdate,issingle,boid", qFilters);
    }

    private DynamicObject[] queryInfoPerson(long id) {
        QFilter statusFilter = new QFilter("datastatus", "=", "1");
        QFilter qFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter[] qFilters = new QFilter[]{
                new QFilter("id", ">", id),
                statusFilter,
                qFilter
        };
        // Returns only ids, sorted ascending by id and capped at TOP rows, which the cursor paging
        // depends on.
        return PERSON_HELPER.query("id", qFilters, "id", TOP);
    }

}
