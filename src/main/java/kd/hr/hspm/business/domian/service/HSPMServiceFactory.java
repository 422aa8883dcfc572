/*
 * Holds two shared service instances as public static constants, which are created when the class
 * is first loaded.
 */
package kd.hr.hspm.business.domian.service;

import kd.hr.hspm.business.domian.service.impl.ErmanFileServiceImpl;

/**
 * 人员档案领域服务
 */
public class HSPMServiceFactory {

    public static final IErmanFileService ermanService = ErmanFileServiceImpl.getInstance();

    /**
     * One ErmanFileVersionService is constructed here and then shared by every caller of
     * outService.
     */
    public static final ErmanFileVersionService outService = new ErmanFileVersionService();
}
