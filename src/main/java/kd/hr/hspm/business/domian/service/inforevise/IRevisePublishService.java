/*
 * Declares one operation with no arguments and no result, so what it publishes comes from the
 * implementing object.
 */
package kd.hr.hspm.business.domian.service.inforevise;

/**
 * 修订日志消息发布
 */
public interface IRevisePublishService {

    void publish();
}
