/*
 * Builds change messages for person data and hands each one, as a JSON string, to
 * PerChgSend.sendMsg. The single and batch senders all go through send, which turns rows into
 * items with one fixed change mode. createNoPropInsertOrUpdateMsg groups rows of several entities
 * and picks the mode for each row. Both paths end in publish, which wraps the items with the
 * person id, entity number and form id.
 */
package kd.hr.hspm.business.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.hr.hspm.business.mq.send.PerChgSend;

/**
 * Sends person-info changes to the HR file platform as external change records, through the queue
 * PerChgSend publishes to. A message is JSON:
 * {personId, entityNumber, formId, dataRow:[{entity:[{chgMode, boid, idBefore, idAfter}]}]}, with
 * chgMode "1" for a new record, "2" for a changed one and "3" for a deleted one.
 */
public class HpfsChgexternalrecordQueueHelper {

    /**
     * These change-mode codes are written into each item, and item also compares against them to
     * fill idBefore and idAfter.
     */
    private static final String INSERT = "1";
    private static final String UPDATE = "2";
    private static final String DELETE = "3";

    /**
     * Wraps the single row in an array so it takes the same batch path as the other senders.
     */
    public static void sendHisNonLineInsertMsg(DynamicObject row, String entityName, String formId) {
        send(entityName, formId, INSERT, new DynamicObject[] {row});
    }

    public static void sendHisNonLineUpdateMsg(DynamicObject row, String entityName, String formId) {
        send(entityName, formId, UPDATE, new DynamicObject[] {row});
    }

    public static void sendBatchHisNonLineInsertMsg(DynamicObject[] rows, String entityName, String formId) {
        send(entityName, formId, INSERT, rows);
    }

    public static void sendBatchHisNonLineUpdateMsg(DynamicObject[] rows, String entityName, String formId) {
        send(entityName, formId, UPDATE, rows);
    }

    public static void sendBatchHisNonLineDeleteMsg(DynamicObject[] rows, String entityName, String formId) {
        send(entityName, formId, DELETE, rows);
    }

    /**
     * One message for a person and several of their entities (the person and its non-time-series
     * data); each row counts as changed when it already has a business object, else as new.
     */
    public static void createNoPropInsertOrUpdateMsg(long personBoId, Map<String, DynamicObjectCollection> rowsByEntity,
        String entityName) {
        // Each non-empty entry becomes one element of dataRow, which is a map from the entity key
        // to that entity's items.
        List<Map<String, Object>> dataRow = new ArrayList<>();
        for (Map.Entry<String, DynamicObjectCollection> entry : rowsByEntity.entrySet()) {
            // Null or empty collections are skipped. If every entry is empty, a message with an
            // empty dataRow is still published.
            if (entry.getValue() == null || entry.getValue().isEmpty()) {
                continue;
            }
            List<Map<String, Object>> items = new ArrayList<>();
            for (DynamicObject row : entry.getValue()) {
                // A boid of 0 means the row has no business object yet. For example, a row with id
                // 100 and boid 0 gives chgMode 1, idBefore null and idAfter 100.
                items.add(item(row, row.getLong("boid") == 0L ? INSERT : UPDATE));
            }
            dataRow.add(singleton(entry.getKey(), items));
        }
        // formId is always null on this path, and personBoId is used as given rather than read
        // from the rows.
        publish(personBoId, entityName, null, dataRow);
    }

    private static void send(String entityName, String formId, String chgMode, DynamicObject[] rows) {
        // Null or empty input sends no message at all.
        if (rows == null || rows.length == 0) {
            return;
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (DynamicObject row : rows) {
            items.add(item(row, chgMode));
        }
        // The person id comes from the first row only and is used for the whole batch. For
        // hrpi_person it is the row's own boid, and for other entities it is the row's person
        // field.
        long personId = "hrpi_person".equals(entityName) ? rows[0].getLong("boid") : rows[0].getLong("person");
        List<Map<String, Object>> dataRow = new ArrayList<>();
        dataRow.add(singleton(entityName, items));
        publish(personId, entityName, formId, dataRow);
    }

    private static Map<String, Object> item(DynamicObject row, String chgMode) {
        long id = row.getLong("id");
        long boId = row.getLong("boid");
        Map<String, Object> item = new HashMap<>(8);
        item.put("chgMode", chgMode);
        item.put("boid", boId);
        // For insert, idBefore is null. For delete it is the row id, and for update it is the
        // boid. For example, updating id 200 with boid 150 gives idBefore 150 and idAfter 200,
        // while deleting id 200 gives idBefore 200 and idAfter null.
        item.put("idBefore", INSERT.equals(chgMode) ? null : (DELETE.equals(chgMode) ? id : boId));
        item.put("idAfter", DELETE.equals(chgMode) ? null : id);
        return item;
    }

    private static Map<String, Object> singleton(String key, Object value) {
        Map<String, Object> map = new HashMap<>(2);
        map.put(key, value);
        return map;
    }

    private static void publish(long personId, String entityName, String formId, List<Map<String, Object>> dataRow) {
        Map<String, Object> message = new HashMap<>(8);
        message.put("personId", personId);
        message.put("entityNumber", entityName);
        message.put("formId", formId);
        message.put("dataRow", dataRow);
        // The message map is serialized to one JSON string before it is passed to the queue
        // sender.
        PerChgSend.sendMsg(SerializationUtils.toJsonString(message));
    }
}
