/*
 * Builds and publishes a revise log message for one person and one info group. The constructor
 * loads the message publisher record whose number entityNameVsPubNumMap gives for the entity name;
 * publish assembles the action info map from that record, the parameter object, the person id and
 * group name, and passes it to HRProducerServiceHelper.publishAction.
 */
package kd.hr.hspm.business.domian.service.impl.inforevise;

import com.google.common.collect.Maps;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.hr.hbp.business.servicehelper.HRProducerServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hspm.business.domian.repository.inforevise.MsgPublisherRepository;
import kd.hr.hspm.business.domian.service.inforevise.IRevisePublishService;
import kd.sdk.hr.hspm.common.constants.PersonReviseConstants;

/**
 * 修订 消息发布
 */
public class RevisePublishServiceImpl implements IRevisePublishService, PersonReviseConstants {

    private DynamicObject msgPublisherDyn;
    private Object param;
    private Long personId;
    private String groupName;

    public RevisePublishServiceImpl(String entityName,Object param, Long personId,  String groupName) {
        this.param = param;
        this.msgPublisherDyn = MsgPublisherRepository.getInstance().loadByNum(entityNameVsPubNumMap.get(entityName));
        this.personId = personId;
        this.groupName = groupName;
    }

    @Override
    public void publish() {
        Map<String, Object> publishInfoMap = getPublishInfoMap();
        HRProducerServiceHelper.publishAction(publishInfoMap);
    }

    private Map<String, Object> getPublishInfoMap() {
        Map<String, Object> actionInfo = Maps.newHashMapWithExpectedSize(16);
        // Each call creates a new random msgNumber, so publishing twice sends two distinct
        // messages; the sender id is fixed at 1.
        actionInfo.put("msgNumber", String.valueOf(UUID.randomUUID()));
        actionInfo.put("actionId", msgPublisherDyn.getLong("action.id"));
        actionInfo.put("senderId", 1L);
        actionInfo.put("sendTime", new Date());
        actionInfo.put("msgPubNo", msgPublisherDyn.getString("number"));
        // The localized title and description are filled with the group name and person id and cut
        // to 100 characters.
        actionInfo.put("msgTitle", subString(String.format(ResManager.loadKDString("%s修订日志消息",
                "RevisePublishServiceImpl_0",
                "hr-hspm-business", new Object[0]
        ), groupName), 100));
        // The parameter object travels as a Base64 string produced by SerializationUtils.
        actionInfo.put("params", SerializationUtils.serializeToBase64(this.param));
        actionInfo.put("msgDesc", subString(String.format(ResManager.loadKDString("自然人：%1$s 的 %2$s修订日志消息",
                "RevisePublishServiceImpl_1",
                "hr-hspm-business", new Object[0]
        ), this.personId, groupName), 100));
        actionInfo.put("msgTag", subString(msgPublisherDyn.getString("msgtag"), 100));
        return actionInfo;
    }

    /**
     * Returns the input unchanged when HRStringUtils.isEmpty reports it empty, else at most its
     * first length characters; for example a 130-character title becomes its first 100 characters
     * and an 80-character one stays as is.
     */
    public   String subString(String str, int length)  {
        if (HRStringUtils.isEmpty(str)) {
            return str;
        } else {
            return str.length() > length ? str.substring(0, length) : str;
        }
    }
}
