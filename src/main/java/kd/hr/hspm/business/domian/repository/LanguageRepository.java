/*
 * Looks up the id of the inte_language row whose number equals the language of the current
 * request, through one shared instance.
 */
package kd.hr.hspm.business.domian.repository;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 语言信息
 **/
public class LanguageRepository {

    private final static String PAGE_INTE_LANGUAGE = "inte_language";
    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper(PAGE_INTE_LANGUAGE);
    private final static LanguageRepository LANGUAGE_REPOSITORY = new LanguageRepository();

    public static LanguageRepository getInstance() {
        return LANGUAGE_REPOSITORY;
    }

    public Long getLocaleId() {
        // Returns null when no language row has the current request's language number.
        DynamicObject dy = SERVICE_HELPER.queryOne("id", new QFilter("number", "=", RequestContext.get().getLang()));
        return dy == null ? null : dy.getLong("id");
    }
}
