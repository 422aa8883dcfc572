/*
 * Static lookups of base data records through the platform's cached business data service and an
 * HR base service. Several filters restrict results to enabled ("1") records with status "C". A
 * small helper stamps an initial status onto objects that declare such a property.
 */
package kd.hr.hspm.business.helper;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 基础资料执行表通用类
 *
 */
@Deprecated
public class BasedataHelper {
    /**
     * 根据基础资料Id和实体标识获取该条基础资料
     * @param BasedataEntityNumber
     * @param id
     * @return
     */
    public static  DynamicObject getBasedataById(String BasedataEntityNumber, long id){
        //缓存
        // Loads by id through the platform cache.
        return BusinessDataServiceHelper.loadSingleFromCache(id,BasedataEntityNumber);
    }

    /**
     * 根据语言类型获取语言证书
     * @param languagetypeId
     * @return
     */
    public static Map<Object,DynamicObject> getLanguagecertByLanguagetype(long languagetypeId) {
        // The result is keyed by id and holds every cached hbss_languagecert record whose
        // languagetype equals the given id.
        QFilter languagetypeFilter = new QFilter("languagetype", "=", languagetypeId);
        return BusinessDataServiceHelper.loadFromCache("hbss_languagecert", "id", new QFilter[]{languagetypeFilter});
    }

    /**
     * 获取基础资料
     * @param basedataNumber
     * @param basedataName
     * @return
     */
    public static  DynamicObject getAuditBaseDataByName(String basedataNumber, String basedataName){
        // The entity number is chosen by the caller. The name must match exactly and the record
        // must be enabled with status "C".
        HRBaseServiceHelper basedataHelper = new HRBaseServiceHelper(basedataNumber);
        QFilter basedataFilter = new QFilter("name", "=", basedataName);
        basedataFilter.and("enable", "=", "1");
        basedataFilter.and("status", "=", "C");
        DynamicObject basedataObj=basedataHelper.loadDynamicObject(basedataFilter );
        return basedataObj;
    }

    /**
     * 获取基础资料id
     * @param basedataNumber
     * @return
     */
    public static List<Long> queryAudisBasedataIdList(String basedataNumber) {
        QFilter basedataFilter = new QFilter("enable", "=", "1");
        basedataFilter.and("status", "=", "C");
        Map<Object,DynamicObject> queryBasedataMap= BusinessDataServiceHelper.loadFromCache(basedataNumber, basedataFilter.toArray());
        // The map keys are cast straight to Long, so each key in the returned map must already be
        // a Long.
        return queryBasedataMap.keySet().stream().map((el)->(Long)el).collect(Collectors.toList());
    }

    //基础项初始化数据
    public static DynamicObject setInitData(DynamicObject desDy) {
        // "initstatus" is set to "2" only when the entity type declares that property. The same
        // object comes back either way, which allows chaining.
        if(desDy.getDataEntityType().getProperties().containsKey("initstatus")){
            desDy.set("initstatus","2");
        }
        return desDy;
    }

}
