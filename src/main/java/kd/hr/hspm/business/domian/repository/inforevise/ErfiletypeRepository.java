/*
 * Maps pairs of labor relation type and position type to hspm_erfiletype ids through a singleton
 * HRBaseServiceHelper. getFileTypeByLabAndPosType loads every file type row and keeps only those
 * whose pair was asked for.
 */
package kd.hr.hspm.business.domian.repository.inforevise;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 档案类型 hspm_erfiletype，按用工关系类型和任职类型确定
 */
public class ErfiletypeRepository {

    private final HRBaseServiceHelper SERVICE_HELPER;

    private ErfiletypeRepository() {
        SERVICE_HELPER = new HRBaseServiceHelper("hspm_erfiletype");
    }

    public static ErfiletypeRepository getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        static final ErfiletypeRepository INSTANCE = new ErfiletypeRepository();
    }

    /**
     * @param labAndPosTypes "用工关系类型id_任职类型id"
     * @return key为"用工关系类型id_任职类型id"，值为档案类型id；没有对应档案类型的key不在结果中
     */
    public Map<String, Long> getFileTypeByLabAndPosType(Set<String> labAndPosTypes) {
        // The empty filter array loads every file type with only id and the two type references,
        // and the matching is then done in memory below.
        DynamicObject[] dyns = SERVICE_HELPER.query("id,laborreltype,postype", new QFilter[0]);
        Map<String, Long> fileTypeMap = new HashMap<>(labAndPosTypes.size());
        for (DynamicObject dyn : dyns) {
            // Builds the key in the same format as the input. For example, laborreltype 3 and
            // postype 7 give "3_7".
            String key = dyn.getLong("laborreltype.id") + "_" + dyn.getLong("postype.id");
            if (labAndPosTypes.contains(key)) {
                // putIfAbsent keeps the first file type found when several rows share the same
                // pair.
                fileTypeMap.putIfAbsent(key, dyn.getLong("id"));
            }
        }
        return fileTypeMap;
    }
}
