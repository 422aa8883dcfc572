/*
 * Re-parses the page metadata of every info-group page registration and then clears cached
 * multi-view desktop configurations. Registrations are read in id order in pages of 100, and each
 * one is handed to InfoGroupFieldHelper with the force flag. A failure on one registration is
 * logged and the rest continue. Cache eviction runs asynchronously on a one-thread pool, so
 * execute can log its end before the eviction finishes.
 */
package kd.hr.hspm.business.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hspm.business.infogroup.InfoGroupFieldHelper;
import kd.hr.hspm.business.multiview.PageRegConfigService;
import kd.hr.hspm.common.constants.type.ClientTypeEnum;

/**
 * @description: 信息组子字段信息定时任务
 */
public class InfoGroupFieldAnalysisTask extends AbstractTask {

  private static final Log LOGGER = LogFactory.getLog(InfoGroupFieldAnalysisTask.class);
  private static final HRBaseServiceHelper INFOGROUPPAGEREG_HELPER =
      new HRBaseServiceHelper("hspm_infogrouppagereg");
  /**
   * Page size; a page shorter than this is the last one.
   */
  private static final int TOP = 100;
  /**
   * With a single worker, eviction runs started by overlapping calls run one after another.
   */
  private static final ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool("InfoGroupFieldAnalysisTask",1);
  private static final HRBaseServiceHelper SERVICE_HELPER =
      new HRBaseServiceHelper("hspm_multiviewconfig");

  @Override
  public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
    LOGGER.info("InfoGroupFieldAnalysis#execute_start");
    //任务强制解析
    InfoGroupFieldAnalysisTask.analysisInfoGroupField(true);
    removeMultiViewConfigCache();
    LOGGER.info("InfoGroupFieldAnalysis#execute_end");
  }
  /**
   * 分页查询页面信息
   * @param id 起始id（不含）
   * @return 页面注册数据
   */
  private static DynamicObject[] queryInfoGroupPageReg(long id){
    QFilter[] qFArray = {new QFilter("id", QCP.large_than, id)};
    // Sorting by id and taking TOP rows above the given id yields the next page.
    return INFOGROUPPAGEREG_HELPER.query("pageinfo", qFArray, "id",TOP);
  }

  /**
   * 分页解析并更新页面元数据
   * @param force 是否强制解析
   */
  public static void analysisInfoGroupField(boolean force){
    LOGGER.info("InfoGroupFieldAnalysis#analysisInfoGroupField_start");
    long id = 0;
    DynamicObject[] dyArray;
    // Example: 250 registrations give pages of 100, 100 and 50; the 50-row page is processed and
    // then ends the loop without another query. An exact multiple of 100 ends on an empty page
    // instead.
    while ((dyArray = queryInfoGroupPageReg(id)) != null && dyArray.length > 0) {
      for (DynamicObject dynamicObject : dyArray) {
        try {
          InfoGroupFieldHelper.handlePageMeta(dynamicObject.getLong("id"), force);
        }catch (Exception ex){
          LOGGER.warn("handlePageMeta_ex",ex);
        }
      }
      if (dyArray.length < TOP) {
        break;
      }
      // The page's last id, its highest given the id ordering, becomes the exclusive lower bound
      // for the next page.
      id = dyArray[dyArray.length - 1].getLong("id");
    }
    LOGGER.info("InfoGroupFieldAnalysis#analysisInfoGroupField_end");
  }

  /**
   * 删除多视图桌面自定义缓存
   */
  public static void removeMultiViewConfigCache(){
    THREADPOOL.execute(()->{
      DynamicObject[] configArray = SERVICE_HELPER.query("modifytime", new QFilter[]{
          new QFilter("enable", QCP.equals, "1")});
      // Only enabled configurations are evicted; their modify time is part of the cache key, so
      // only entries built for the current modify time are removed.
      if(configArray != null && configArray.length > 0){
        IHRAppCache appCache = HRAppCache.get("hspm");
        Lang lang = RequestContext.get().getLang();
        for(DynamicObject config : configArray){
          Long confId = config.getLong("id");
          String modTime = config.getString("modifytime");

          for (ClientTypeEnum clientType : ClientTypeEnum.values()) {
            // 缓存移除当前语言版本的配置信息
            if(lang != null) {
              appCache.remove(PageRegConfigService.getConfCacheKey(clientType.getCode(), confId, modTime, lang));
            }
            if(Lang.zh_CN != lang) {
              appCache.remove(PageRegConfigService.getConfCacheKey(clientType.getCode(), confId, modTime, Lang.zh_CN));
            }
            if(Lang.zh_TW != lang) {
              appCache.remove(PageRegConfigService.getConfCacheKey(clientType.getCode(), confId, modTime, Lang.zh_TW));
            }
            if(Lang.en_US != lang) {
              appCache.remove(PageRegConfigService.getConfCacheKey(clientType.getCode(), confId, modTime, Lang.en_US));
            }
          }
        }
      }
    });
  }
}
