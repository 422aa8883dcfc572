/*
 * Loads hrcs_msgpublisher rows by number through a lazily created singleton that wraps one
 * HRBaseServiceHelper.
 */
package kd.hr.hspm.business.domian.repository.inforevise;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 消息发布者 hrcs_msgpublisher
 */
public class MsgPublisherRepository {

    private final HRBaseServiceHelper SERVICE_HELPER;

    private MsgPublisherRepository() {
        SERVICE_HELPER = new HRBaseServiceHelper("hrcs_msgpublisher");
    }

    public static MsgPublisherRepository getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        static final MsgPublisherRepository INSTANCE = new MsgPublisherRepository();
    }

    /**
     * 根据编码加载消息发布者，不存在时为null
     */
    public DynamicObject loadByNum(String number) {
        // A single equality filter on number loads one full object rather than an array.
        return SERVICE_HELPER.loadDynamicObject(new QFilter("number", "=", number));
    }
}
