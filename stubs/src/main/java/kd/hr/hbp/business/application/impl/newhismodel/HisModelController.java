// Stand-in for the host platform: the history model; imports and new versions are saved to the in-memory store.
package kd.hr.hbp.business.application.impl.newhismodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;
import kd.hr.hbp.business.domain.model.newhismodel.BatchVersionChangeRespData;
import kd.hr.hbp.business.domain.model.newhismodel.HisImportBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamListBo;
import kd.hr.hbp.business.domain.model.newhismodel.ImportRespData;

public class HisModelController {

    private static final HisModelController INSTANCE = new HisModelController();

    public static HisModelController getInstance() {
        return INSTANCE;
    }

    /** Saves each row; a row without a business object id becomes its own business object. */
    public HisResponse<ImportRespData> hisNonLineImportData(HisImportBo importBo) {
        if (importBo.getDataEntities() == null || importBo.getDataEntities().length == 0) {
            return new HisResponse<>(false, "no data to import.", null);
        }
        return new HisResponse<>(true, null, new ImportRespData(save(importBo.getDataEntities())));
    }

    /** Saves the new versions of every entity in the batch. */
    public HisResponse<BatchVersionChangeRespData> batchHisVersionChange(HisVersionParamListBo params) {
        Map<String, List<Long>> ids = new LinkedHashMap<>();
        for (HisVersionParamBo paramBo : params.getListHisVersionParamBo()) {
            ids.put(paramBo.getEntityNumber(), save(paramBo.getHisDyns()));
        }
        return new HisResponse<>(true, null, new BatchVersionChangeRespData(ids));
    }

    private static List<Long> save(DynamicObject[] rows) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject row : rows) {
            Store.save(row);
            if (row.getLong("boid") == 0L) {
                row.set("boid", row.getLong("id"));
                Store.save(row);
            }
            ids.add(row.getLong("id"));
        }
        return ids;
    }

    /** Deletes every version (row whose boid is in the list) of the business objects. */
    public void deleteBo(kd.hr.hbp.business.domain.model.newhismodel.HisBaseBo baseBo) {
        for (DynamicObject row : Store.query(baseBo.getEntityNumber(), null)) {
            if (baseBo.getBoIdList().contains(row.getLong("boid"))) {
                Store.delete(baseBo.getEntityNumber(), row.getPkValue());
            }
        }
    }
}
