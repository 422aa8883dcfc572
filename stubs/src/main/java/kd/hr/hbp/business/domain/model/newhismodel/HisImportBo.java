// Stand-in for the host platform: the request of a history-model import.
package kd.hr.hbp.business.domain.model.newhismodel;

import kd.bos.dataentity.entity.DynamicObject;

public class HisImportBo {

    private DynamicObject[] dataEntities;

    public void setImportType(String importType) {
    }

    public DynamicObject[] getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(DynamicObject[] dataEntities) {
        this.dataEntities = dataEntities;
    }
}
