package kd.hr.hspm.business.domian.repository.inforevise;

import java.util.Arrays;

import kd.bos.orm.query.QFilter;

/**
 * Version filters shared by the revise repositories: the current row of a business object, its history
 * versions, and the data status of a version (1 effective, 2 expired).
 */
final class HisFilters {

    private HisFilters() {
    }

    static QFilter current() {
        return new QFilter("iscurrentversion", "=", "1");
    }

    static QFilter his() {
        return new QFilter("iscurrentversion", "=", "0");
    }

    static QFilter effective() {
        return new QFilter("datastatus", "=", "1");
    }

    /** Effective or expired, that is neither revised nor discarded. */
    static QFilter valid() {
        return new QFilter("datastatus", "in", Arrays.asList("1", "2"));
    }
}
