/*
 * Fills in the managing organisation, organisation and administrative organisation fields of info
 * approval documents that have none of them set. Documents are read in id order in pages of 100.
 * For each document, the person's employee file valid at the document's creation time is looked
 * up, then the primary position relation of that file's depemp valid at the same time. The newest
 * matching file supplies affiliateadminorg and org, and the newest matching relation supplies
 * adminorg. Each page's changed documents are updated in one call, and after the last page the
 * task disables its own job and schedule.
 */
package kd.hr.hspm.business.task;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.hspm.business.helper.CachedLoadReferenceObjectManagerHelper;

/**
 * @description: 信息审批单据数据升级：根据人员查询员工档案及任职经历，补全单据的所属管理组织、组织和行政组织字段
 */
public class InfoapprovalFieldUpgradeTask extends AbstractTask {

  private static final Log LOGGER = LogFactory.getLog(InfoapprovalFieldUpgradeTask.class);
  /**
   * Page size; a page shorter than this ends the loop.
   */
  private static final int TOP = 100;
  private static final HRBaseServiceHelper INFOAPPROVAL_HELPER =
      new HRBaseServiceHelper("hspm_infoapproval");
  private static final HRBaseServiceHelper ERMANFILE_HELPER =
      new HRBaseServiceHelper("hspm_ermanfile");
  private static final HRBaseServiceHelper EMPPOSORGREL_HELPER =
      new HRBaseServiceHelper("hrpi_empposorgrel");

  @Override
  public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
    LOGGER.info("InfoapprovalFieldUpgradeTask#execute_start");
    long id = 0;
    DynamicObject[] dyArray;
    while ((dyArray = queryApproval(id)) != null && dyArray.length > 0) {
      // Collects only the documents for which every lookup found a row.
      List<DynamicObject> updateList = new ArrayList<>(dyArray.length);
      for (DynamicObject approvalDy : dyArray) {
        try {
          QFilter[] ermanfileFilter = getErmanfileFilter(approvalDy);
          if (null == ermanfileFilter) {
            // Documents without a person are skipped and stay unchanged.
            continue;
          }
          //查询时跳过缓存
          DynamicObject[] ermanFiles =
              CachedLoadReferenceObjectManagerHelper.disabledCache(() -> ERMANFILE_HELPER
                  .query("depemp,affiliateadminorg,org", ermanfileFilter, "createtime desc"));
          if (null == ermanFiles || ermanFiles.length == 0) {
            continue;
          }
          QFilter[] empposorgrelFilter = getEmpposorgrelFilter(ermanFiles, approvalDy);
          if (null == empposorgrelFilter) {
            continue;
          }
          DynamicObject[] empposorgrels =
              EMPPOSORGREL_HELPER.query("adminorg", empposorgrelFilter, "createtime desc");
          if (null == empposorgrels || empposorgrels.length == 0) {
            continue;
          }
          // Both lookups are sorted by createtime descending, so index 0 is the most recently
          // created match. Fields are set only after both lookups succeed, so a document is never
          // left half filled.
          approvalDy.set("affiliateadminorg", ermanFiles[0].get("affiliateadminorg"));
          approvalDy.set("org", ermanFiles[0].get("org"));
          approvalDy.set("adminorg", empposorgrels[0].get("adminorg"));
          updateList.add(approvalDy);
        } catch (Exception ex) {
          // A failure on one document is logged as a warning and skips only that document.
          LOGGER.warn("InfoapprovalFieldUpgradeTask_ex", ex);
        }
      }
      // An exception from update is not caught here; it leaves execute before the job and schedule
      // are disabled, so the task stays enabled.
      if (updateList.size() > 0) {
        INFOAPPROVAL_HELPER.update(updateList.toArray(new DynamicObject[updateList.size()]));
      }
      if (dyArray.length < TOP) {
        break;
      }
      // The page's last id is the exclusive lower bound of the next query.
      id = dyArray[dyArray.length - 1].getLong("id");
    }

    //关闭定时任务
    ScheduleManager scheduleManager = ServiceFactory.getService(ScheduleManager.class);
    // 直接执行的任务
    scheduleManager.disableJob("3C4PC/LUY5/2");
    // 定时计划
    scheduleManager.disableSchedule("3C4PWNEHVVU5");
    LOGGER.info("InfoapprovalFieldUpgradeTask#execute_end");
  }

  /**
   * 根据人员ID构造员工档案查询条件
   * 
   * @param approvalDy 审批单据
   * @return 查询条件，人员为空时返回null
   */
  private QFilter[] getErmanfileFilter(DynamicObject approvalDy) {
    // A document without a person yields id 0, and no employee file can be looked up for it.
    long personId = approvalDy.getLong("person.id");
    if (personId == 0) {
      return null;
    }
    Date createTime = approvalDy.getDate("createtime");
    // The file must be in business status "1" and valid on the document's creation time (startdate
    // ≤ createtime ≤ enddate), and must itself have been created no later than the document.
    return new QFilter[] {new QFilter("person", QCP.equals, personId),
        new QFilter("businessstatus", QCP.equals, "1"),
        new QFilter("startdate", QCP.less_equals, createTime),
        new QFilter("enddate", QCP.large_equals, createTime),
        new QFilter("createtime", QCP.less_equals, createTime)};
  }

  /**
   * 根据员工档案的depemp构造任职经历查询条件
   * 
   * @param ermanFiles 员工档案
   * @param approvalDy 审批单据
   * @return 查询条件，无depemp时返回null
   */
  private QFilter[] getEmpposorgrelFilter(DynamicObject[] ermanFiles, DynamicObject approvalDy) {
    // depemp ids of 0 are dropped and duplicates merge: files with depemp 5, 5 and 0 give {5}.
    Set<Long> deps = Stream.of(ermanFiles).filter(val -> val.getLong("depemp.id") != 0L)
        .map(val -> val.getLong("depemp.id")).collect(Collectors.toSet());
    if (deps.size() == 0) {
      return null;
    }
    Date createTime = approvalDy.getDate("createtime");
    // Applies the same validity rules as for the employee file, limited to primary relations of
    // the collected depemp ids.
    return new QFilter[] {new QFilter("depemp", QCP.in, deps),
        new QFilter("isprimary", QCP.equals, "1"),
        new QFilter("businessstatus", QCP.equals, "1"),
        new QFilter("startdate", QCP.less_equals, createTime),
        new QFilter("enddate", QCP.large_equals, createTime),
        new QFilter("createtime", QCP.less_equals, createTime)};
  }

  /**
   * 分页查询组织字段为空的审批单据
   * 
   * @param id 起始id（不含）
   * @return 审批单据
   */
  private static DynamicObject[] queryApproval(long id) {
    // All three organisation fields must be 0, so documents that already have any one of them set
    // are left alone.
    QFilter[] qFArray =
        {new QFilter("id", QCP.large_than, id), new QFilter("affiliateadminorg", QCP.equals, 0L),
            new QFilter("org", QCP.equals, 0L), new QFilter("adminorg", QCP.equals, 0L)};
    return INFOAPPROVAL_HELPER.query("person,affiliateadminorg,org,adminorg,createtime", qFArray,
        "id", TOP);
  }
}
