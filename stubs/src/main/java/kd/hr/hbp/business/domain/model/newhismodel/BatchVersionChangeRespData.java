// Stand-in for the host platform: what a batch version change saved: the new version ids per entity.
package kd.hr.hbp.business.domain.model.newhismodel;

import java.util.List;
import java.util.Map;

public class BatchVersionChangeRespData {

    private final Map<String, List<Long>> idsByEntity;

    public BatchVersionChangeRespData(Map<String, List<Long>> idsByEntity) {
        this.idsByEntity = idsByEntity;
    }

    public Map<String, List<Long>> getIdsByEntity() {
        return idsByEntity;
    }
}
