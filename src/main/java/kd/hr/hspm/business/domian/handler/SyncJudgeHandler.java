/*
 * Handles a position-change message. When a position's parent has changed between its previous and
 * current history versions, it asks to re-sync every person on that position as a system user.
 * handleSync decodes the message, looks up the version comparison for the message's eventId, and
 * checks each level of the response. It returns after logging if any level is missing or has the
 * wrong type. toSyncData then fetches the position's persons and sends "update" sync requests in
 * batches.
 */
package kd.hr.hspm.business.domian.handler;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class SyncJudgeHandler {

    private static final Log LOGGER = LogFactory.getLog(SyncJudgeHandler.class);

    /**
     * msgcontent must hold a Base64-serialized map with a string "eventId"; without one, the
     * method returns and nothing is synced.
     */
    public void handleSync(DynamicObject messageContext) {
        LOGGER.info("PositionChangeService SyncJudgeHandler");
        String params = messageContext.getString("msgcontent");
        if (HRStringUtils.isEmpty(params)) {
            LOGGER.info("PositionChangeService#message Context is null");
            return;
        }

        Map<String, Object> parMap = (Map<String, Object>) SerializationUtils.deSerializeFromBase64(params);
        if (HRMapUtils.isEmpty(parMap)) {
            return;
        }
        // Compared with equals against the response's "code", so the call succeeds only if the
        // code is an Integer equal to 200.
        Integer success = 200;

        String eventIdStr = (String) parMap.get("eventId");
        if (HRStringUtils.isEmpty(eventIdStr)) {
            LOGGER.info("PositionChangeService#eventId is null");
            return;
        }

        // eventId must be a decimal long string.
        long eventId = Long.parseLong(eventIdStr);

        // Queries the history-version comparison for this single event; the response carries
        // "code" and "data" entries.
        Map<String, Object> positionMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hbpm",
                "IHBPMPositionHisVersionQueryService", "queryPositionHisVersionCompare", new Object[] {Collections.singletonList(eventId)});
        LOGGER.info("PositionChangeService#queryPositionHisVersionCompare：{}-->{}", eventId, positionMap);
        if (!success.equals(positionMap.get("code"))) {
            LOGGER.error("IHBPMPositionHisVersionQueryService.queryPositionHisVersionCompareyError:{}",
                    JSONObject.toJSONString(positionMap));
            return;
        }

        Object objData = positionMap.get("data");
        if (!(objData instanceof Map)) {
            LOGGER.info("PositionChangeService#data is null");
            return;
        }
        Map<Long, Object> dataMap = (Map<Long, Object>) positionMap.get("data");

        // The data map is looked up with a boxed Long key, so its keys must be Long values for the
        // event to be found.
        Object objList = dataMap.get(eventId);
        if (!(objList instanceof List)) {
            LOGGER.info("PositionChangeService#list is null");
            return;
        }
        List<Map<String, Object>> list = (List<Map<String, Object>>) dataMap.get(eventId);
        if (CollectionUtils.isEmpty(list)) {
            LOGGER.info("PositionChangeService#positionList is null");
            return;
        }
        // Only the first comparison entry for the event is examined.
        Map<String, Object> versionMap = list.get(0);

        Object preVersionObj = versionMap.get("preVersion");
        if (!(preVersionObj instanceof Map)) {
            LOGGER.info("PositionChangeService#preVersion is null");
            return;
        }
        Map<String, Object> preMap = (Map<String, Object>)versionMap.get("preVersion");
        Object hisVersionInfoMap = preMap.get("hisVersionInfo");
        if (!(hisVersionInfoMap instanceof Map)) {
            LOGGER.info("PositionChangeService#hisVersionInfo is null");
            return;
        }
        Map<String, Object> preHisMap = (Map<String, Object>)preMap.get("hisVersionInfo");

        Object currObj = versionMap.get("currentVersion");
        if (!(currObj instanceof Map)) {
            LOGGER.info("PositionChangeService#currentVersion is null");
            return;
        }
        Map<String, Object> currMap = (Map<String, Object>)versionMap.get("currentVersion");
        Object versionInfoObj = currMap.get("hisVersionInfo");
        if (!(versionInfoObj instanceof Map)) {
            LOGGER.info("PositionChangeService#versionInfoMap is null");
            return;
        }
        Map<String, Object> currHisMap = (Map<String, Object>)currMap.get("hisVersionInfo");
        Long currParent = (Long)currHisMap.get("parent");
        Long preParent = (Long)preHisMap.get("parent");
        // The sync runs only when the "parent" values differ. Both hisVersionInfo maps must store
        // parent as a Long.
        if (!currParent.equals(preParent)) {
            toSyncData(currHisMap);
        }
    }

    /**
     * Takes the position id from the current version's boid, loads all persons on that position,
     * and sends sync requests for them.
     */
    private void toSyncData(Map<String, Object> currHisMap) {
        Long positionId = (Long)currHisMap.get("boid");
        Map<Long, Set<Long>> positionPersonIds =
                (Map<Long, Set<Long>>)HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService",
                "getAllUsersOfPosition", new Object[] {"1", Collections.singletonList(positionId)});
        LOGGER.info("PositionChangeService#getAllUsersOfPosition：{}", positionPersonIds);
        // The returned map is keyed by position id; a position with no persons ends the sync with
        // no calls.
        Set<Long> personIds = positionPersonIds.get(positionId);

        if (CollectionUtils.isEmpty(personIds)) {
            return;
        }

        List<Long> personList =new ArrayList<>(personIds);
        // Splits the ids into chunks of at most 5000, one sync call per chunk. Example: 12000
        // persons lead to calls of 5000, 5000 and 2000.
        List<List<Long>> partitionList = Lists.partition(personList, 5000);

        for (List<Long> personIdList : partitionList) {
            List<Map<String, Object>> userList = new ArrayList<>(10);
            for (Long personId : personIdList) {
                Map<String, Object> temp = new HashMap<>(16);
                // Each person is sent with synctype "update".
                temp.put("synctype", "update");
                temp.put("personid", personId);
                userList.add(temp);
            }

            // The result of each batch is only logged, so a failing batch does not stop the later
            // ones.
            Map<String, Object> syncMap = (Map<String, Object>)HRMServiceHelper.invokeHRMPService("hrpi"
                    , "IHRPIPersonService", "syncPersonToSysUer", new Object[] {userList});
            LOGGER.info("PositionChangeService#positionChangeSyncUser:{}", syncMap);
        }
    }
}
