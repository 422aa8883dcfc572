/*
 * Clears the "ing" flags of position relations and employee files that belong to employee rows not
 * marked as the latest record. Both updates are plain SQL on the hr route and run in order. If the
 * first update throws, the second does not run, and the elapsed time is still logged.
 */
package kd.hr.hspm.business.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;

import org.apache.commons.lang.time.StopWatch;

/**
 * @description: 将非最新员工记录对应的任职经历和员工档案的ing标识置为0
 */
public class UpdateEmpposAndErmanfileIngTask extends AbstractTask {

  private static final Log LOGGER = LogFactory.getLog(UpdateEmpposAndErmanfileIngTask.class);

  protected static final DBRoute HR_DBROUTE = new DBRoute("hr");



  @Override
  public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
    LOGGER.info("UpdateEmpposAndErmanfileIngTask#execute_start");
    StopWatch stopWatch = new StopWatch();
    stopWatch.start();
    try {
      this.empposingStart();
      this.ermanfileingStart();
    } finally {
      stopWatch.stop();
      LOGGER.info("UpdateEmpposAndErmanfileIngTask#execute_end time is: {} ms.",stopWatch.getTime());
    }
  }

  /***
   * 处理任职经历表
   *
   */
  private void empposingStart() {
    // Only rows with fempposing '1' whose employee has fislatestrecord '0' are set to '0', so a
    // rerun only touches rows flagged since the last run.
    String sql = "update t_hrpi_empposorgrel set fempposing='0' where fid in" +
    " (select t.fid from"+
    " (select a.fid from t_hrpi_empposorgrel a inner join t_hrpi_employee b on a.femployeeid = b.fid"+
    " where b.fislatestrecord ='0' and a.fempposing = '1') t)";

    DB.update(HR_DBROUTE,sql);
  }

  /**
   * 处理员工档案表
   */
  private void ermanfileingStart() {
    // Same rule for employee files, using fermanfileing.
    String sql = "update t_hrpi_ermanfile set fermanfileing='0' where fid in" +
        " (select t.fid from"+
        " (select a.fid from t_hrpi_ermanfile a inner join t_hrpi_employee b on a.femployeeid = b.fid"+
        " where b.fislatestrecord ='0' and a.fermanfileing='1') t)";
    DB.update(HR_DBROUTE,sql);
  }
}
