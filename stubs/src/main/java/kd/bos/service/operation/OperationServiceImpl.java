// Stand-in for the host platform: runs a form operation; "submit" saves the bills as in process, "delete" removes them.
package kd.bos.service.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.stub.Remote;
import kd.bos.stub.Store;

public class OperationServiceImpl {

    /**
     * A handler registered under ("bos", "OperationService", operationKey) answers in place of the plain work, as
     * the host's validators and workflow would.
     */
    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] dataEntities, OperateOption option) {
        if (Remote.isRegistered("bos", "OperationService", operationKey)) {
            return (OperationResult) Remote.invoke("bos", "OperationService", operationKey,
                new Object[] {dataEntities, option});
        }
        OperationResult result = new OperationResult();
        for (DynamicObject data : dataEntities) {
            String entityName = data.getDynamicObjectType().getName();
            if ("submit".equals(operationKey)) {
                if (data.containsProperty("billstatus")) {
                    // A submitted bill is in process.
                    data.set("billstatus", "B");
                }
                Store.merge(data);
                result.getSuccessPkIds().add(data.getPkValue());
            } else if ("delete".equals(operationKey) && Store.delete(entityName, data.getPkValue())) {
                result.getSuccessPkIds().add(data.getPkValue());
            } else {
                result.getAllErrorOrValidateInfo().add(new OperateErrorInfo(operationKey + " failed: " + data.getPkValue()));
            }
        }
        return result;
    }
}
