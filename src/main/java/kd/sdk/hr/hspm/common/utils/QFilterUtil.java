/*
 * Builds two equality filters on status columns, comparing against the string codes "1" and "2".
 */
package kd.sdk.hr.hspm.common.utils;

import kd.bos.orm.query.QFilter;

/**
 * 通用过滤条件
 */
public class QFilterUtil {

    /**
     * 数据状态：生效中
     */
    public static QFilter getDataStatusFilter() {
        return new QFilter("datastatus", "=", "1");
    }

    /**
     * 初始化状态：已完成
     */
    public static QFilter getInitStatusFinish() {
        return new QFilter("initstatus", "=", "2");
    }
}
