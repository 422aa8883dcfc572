// Stand-in for the host platform: what a history-model import saved: the ids of the rows.
package kd.hr.hbp.business.domain.model.newhismodel;

import java.util.List;

public class ImportRespData {

    private final List<Long> ids;

    public ImportRespData(List<Long> ids) {
        this.ids = ids;
    }

    public List<Long> getIds() {
        return ids;
    }
}
