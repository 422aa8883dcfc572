/*
 * Reads configuration rows of the hrpi_attachrevisecon entity through one HRBaseServiceHelper
 * bound to that entity. The class is a lazily created singleton reached through getInstance, and
 * its single query returns the rows for one entity number whose type is among the given ids.
 */
package kd.hr.hspm.business.domian.repository.inforevise;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 附表修订配置 hrpi_attachrevisecon：每个实体按配置类型（1010 核心字段）列出字段，分录 entryentity.fieldtag
 */
public class AttachreviseconRepository {

    private final HRBaseServiceHelper SERVICE_HELPER;

    private AttachreviseconRepository() {
        SERVICE_HELPER = new HRBaseServiceHelper("hrpi_attachrevisecon");
    }

    public static AttachreviseconRepository getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        static final AttachreviseconRepository INSTANCE = new AttachreviseconRepository();
    }

    public DynamicObject[] getAttachrevisecon(String entityName, List<Long> types) {
        // Both filters must hold: entitynumber must equal the given name and type.id must be in
        // the list, so no match gives an empty array.
        return SERVICE_HELPER.query(new QFilter[]{new QFilter("entitynumber", "=", entityName), new QFilter("type.id", "in", types)});
    }
}
