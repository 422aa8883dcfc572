/*
 * Clears cached multi-view page configurations after a configuration change. The work runs on a
 * one-thread pool, so the call returns at once and queued clears run one after another. It queries
 * the modify time of every enabled hspm_multiviewconfig row and removes matching entries from the
 * hspm application cache. Each entry key combines client type, config id, that modify time and a
 * language.
 */
package kd.hr.hspm.business.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hspm.business.multiview.PageRegConfigService;
import kd.hr.hspm.common.constants.type.ClientTypeEnum;

/**
 * 多视图缓存处理
 */
public class MultiViewConfigCacheUtil {

    /**
     * One worker thread, so removal tasks never overlap and run in submission order.
     */
    private final static ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool("MultiViewConfigCacheUtil", 1);
    private final static HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hspm_multiviewconfig");

    /**
     * 修改多视图配置变更时，重置缓存
     */
    public static void removeMultiViewConfigCache() {
        THREADPOOL.execute(() -> {
            DynamicObject[] configArray = SERVICE_HELPER.query("modifytime",
                    new QFilter[]{new QFilter("enable", "=", "1")});
            // When no enabled configuration exists, nothing is removed.
            if (configArray != null && configArray.length > 0) {
                IHRAppCache appCache = HRAppCache.get("hspm");
                for (DynamicObject config : configArray) {
                    // The keys PageRegConfigService writes, for every client type. Only zh_CN, zh_TW
                    // and en_US entries are removed.
                    String modTime = config.getString("modifytime");
                    for (ClientTypeEnum clientType : ClientTypeEnum.values()) {
                        String code = clientType.getCode();
                        appCache.remove(PageRegConfigService.getConfCacheKey(code, config.getLong("id"), modTime, Lang.zh_CN));
                        appCache.remove(PageRegConfigService.getConfCacheKey(code, config.getLong("id"), modTime, Lang.zh_TW));
                        appCache.remove(PageRegConfigService.getConfCacheKey(code, config.getLong("id"), modTime, Lang.en_US));
                    }
                }
            }
        });
    }

}
