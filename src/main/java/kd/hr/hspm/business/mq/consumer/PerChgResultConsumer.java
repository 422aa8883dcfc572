/*
 * Listens for the JSON result of a change write-back and, when it reports success, publishes two
 * messages about the change record. consumeMessage parses the message, reads recordId and personId
 * from its data, and builds a title from the person's name and a change action name. sendToHRMP
 * publishes a fixed payload built by getMessageContent together with that title.
 * sendToHRMP4Integration then reads the change log stored for the record and publishes the
 * affected data ids grouped by key. Every exception is caught and logged, so a bad message is
 * never rethrown to the queue.
 */
package kd.hr.hspm.business.mq.consumer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.message.HRMessageConsumer;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRProducerServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hspm.business.domian.service.infoclassify.IPersoninfoService;
import kd.hr.hspm.business.helper.BasedataHelper;

import org.apache.commons.collections.MapUtils;

/**
 * 异动回写结果消息监听（hspm_chgexternalrecord_result_queue）
 *  1.收到消息后，先解析消息内容，回写失败则不处理。
 *  2.消息体格式参考如下：
 *            {
 *                 "success":true,
 *                 "msg":"",
 *                 "data":{
 *                         "recordId":1390608361800572928,//异动id
 *                         "personId":1786606903083812864,//人员id
 *                 }
 *            }
 *  3.回写成功后发送HRMP消息以及集成平台消息。
 */
public class PerChgResultConsumer extends HRMessageConsumer {

    private static final Log LOGGER = LogFactory.getLog(PerChgResultConsumer.class);
    /**
     * 人员信息服务
     */
    private IPersoninfoService personinfoService = IPersoninfoService.getInstance();
    /**
     * 异动日志对象
     */
    private HRBaseServiceHelper chgLogHelper = new HRBaseServiceHelper("hpfs_chglog");

    /**
     * The message is expected to be a JSON string with success, msg and data fields.
     */
    @Override
    public void consumeMessage(Object message, String messageId, boolean resend, MessageAcker acker) {
        LOGGER.info(MessageFormat.format("{0} message is {1}", "hspm_chgexternalrecord_result_queue", message));
        // Any failure, such as unparsable JSON or a failing lookup, ends here in the catch, and
        // the handler returns normally.
        try {
            //1 收到消息后，先解析消息内容。
            Map<String, Object> result = SerializationUtils.fromJsonString((String) message, Map.class);
            //2 是否成功回写，若失败的话也不处理消息
            Boolean success = MapUtils.getBoolean(result, "success");
            // A failed write-back is only logged with its msg text; nothing is published.
            if (!success) {
                LOGGER.info(MessageFormat.format("{0} msg is {1}", "hspm_chgexternalrecord_result_queue", MapUtils.getString(result, "msg")));
                return;
            }
            //3 获取data数据，用于后面拼装消息传递
            Map<String, Object> dataMap = MapUtils.getMap(result, "data");
            //4 异动主表id
            Long recordId = MapUtils.getLong(dataMap, "recordId");

            // recordId feeds both the HRMP payload and the change-log lookup for the integration
            // message.
            Map<String, Object> messageContent = getMessageContent(recordId);
            Long personIdLong = MapUtils.getLong(dataMap, "personId");
            // Both messages share this title; the integration message prefixes it with
            // "integration : ".
            String msgTitle = parseMsgTitle(personIdLong);
            // 发送到HRMP
            sendToHRMP(messageContent, recordId, msgTitle);

            // 发送HRMP增加异动成功的事件到集成平台
            sendToHRMP4Integration(recordId, msgTitle);
        } catch (Exception e) {
            LOGGER.error(e);
        }
    }

    private String parseMsgTitle(Long personIdLong) {
        // The title is the person's name followed by the name of the hpfs_chgaction record with id
        // 1240; if that record is empty, the name is used alone.
        String name = personinfoService.getNameByPersonId(personIdLong);
        DynamicObject hpfsChgactionDy = BasedataHelper.getBasedataById("hpfs_chgaction", 1240L);
        if (!HRObjectUtils.isEmpty(hpfsChgactionDy)) {
            String hpfsChgactionName = hpfsChgactionDy.getString("name");
            name += hpfsChgactionName;
        }
        return name;
    }

    /**
     * 发送到HRMP消息
     */
    private void sendToHRMP(Map<String, Object> messageContent, Long recordId, String msgTitle) {
        // 发送消息体
        Map<String, Object> messageParams = new HashMap<>(16);
        // For record 42 at nanoTime 123 the number is "42_123", so repeated sends for one record
        // get distinct numbers.
        messageParams.put("msgNumber", String.format("%1$s_%2$s", recordId, Long.valueOf(System.nanoTime())));
        messageParams.put("msgPubNo", "MP20220617000759");
        messageParams.put("msgTitle", msgTitle);
        messageParams.put("actionId", 101240L);
        messageParams.put("senderId", RequestContext.get().getCurrUserId());
        messageParams.put("sendTime", new Date());
        // The payload travels as a Base64 string of the serialized map.
        messageParams.put("params", SerializationUtils.serializeToBase64(messageContent));
        LOGGER.info(String.format("PersonChangeCallBack------sendToHRMP----messageParams:%s",JSONObject.toJSONString(messageParams)));
        HRProducerServiceHelper.publishAction(messageParams);
    }

    /**
     * 发送HRMP增加异动成功的事件到集成平台
     */
    private void sendToHRMP4Integration(Long recordId, String msgTitle) {
        // Only the params field of change log rows for this record is read.
        DynamicObject[] chgLog = chgLogHelper.query("params",new QFilter[]{
                new QFilter("chgrecord","=",recordId)
        });
        // Exactly one log row is required; with none or several, no integration message is sent
        // and nothing is logged.
        if (chgLog.length == 1) {
            // 获取异动序列化
            String params = chgLog[0].getString("params");
            // 获取解析序列化的变动
            JSONObject jsonObject = JSONObject.parseObject(params);
            JSONArray dataRowArray = jsonObject.getJSONArray("dataRow");
            // Each dataRow element maps keys to arrays of change items; a key repeated in a later
            // element replaces the earlier id list.
            Map<String, List<Long>> resultMap = Maps.newHashMapWithExpectedSize(dataRowArray.size());
            // actionId is set by the first item only: chgMode "3" gives 111020, any other mode
            // gives 111010. Items with modes "1" then "3" leave 111010.
            long actionId = 0L;
            for (int i = 0; i < dataRowArray.size(); i++) {
                JSONObject dataRowObject = dataRowArray.getJSONObject(i);
                for (String key : dataRowObject.keySet()) {
                    JSONArray dataArray = dataRowObject.getJSONArray(key);
                    List<Long> idList = new ArrayList<>(dataArray.size());
                    for (int j = 0; j < dataArray.size(); j++) {
                        JSONObject dataObject = dataArray.getJSONObject(j);
                        String chgMode = dataObject.getString("chgMode");
                        // chgMode 3：作废，id取idBefore即被作废的数据主键id
                        long id;
                        if ("3".equals(chgMode)) {
                            id = dataObject.getLong("idBefore");
                            actionId = actionId == 0L ? 111020L : actionId;
                        } else {
                            id = dataObject.getLong("idAfter");
                            actionId = actionId == 0L ? 111010L : actionId;
                        }
                        idList.add(id);
                    }
                    resultMap.put(key, idList);
                }
            }

            // 组成参数
            Map<String, Object> param = Maps.newHashMap();
            param.put("caller", "hpfs");
            param.put("data", resultMap);
            param.put("variationtype", "101240_S");

            // 发送消息体
            Map<String, Object> messageParams = new HashMap<>(16);
            messageParams.put("msgNumber", "integration" + System.nanoTime());
            // 根据变动类型选择发送给集成平台的消息注册
            messageParams.put("msgPubNo", actionId == 111010L ? "MP20230814001099" : "MP20230816001100");
            messageParams.put("msgTitle", "integration : " + msgTitle);
            // 动作id与消息注册对应
            messageParams.put("actionId", actionId);
            messageParams.put("senderId", RequestContext.get().getCurrUserId());
            messageParams.put("sendTime", new Date());
            messageParams.put("params", SerializationUtils.serializeToBase64(param));

            HRProducerServiceHelper.publishAction(messageParams);
            LOGGER.info(String.format("Listen HPFS callback , get param from chgLog and send to HRMP when callback , the message : %s",JSONObject.toJSONString(messageParams)));

        }
    }

    /**
     * 获取消息内容
     */
    private Map<String, Object> getMessageContent(Long recordId) {
        // The payload is fixed apart from recordId: both affactionId and chgcategoryId are 1240.
        Map<String, Object> params = new HashMap<>(16);
        // 事项id
        params.put("affactionId", 1240L);
        // 字段映射方案关联的异动事由分类
        params.put("chgcategoryId", 1240L);
        // 异动记录id
        params.put("recordId", recordId);
        return params;
    }
}
