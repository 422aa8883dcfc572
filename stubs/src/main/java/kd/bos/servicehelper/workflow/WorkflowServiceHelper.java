// Stand-in for the host platform: the workflow service; answers what a test registered, else fails as a missing service.
package kd.bos.servicehelper.workflow;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Remote;

public class WorkflowServiceHelper {

    public static void withdraw(DynamicObject bill) {
        Remote.invoke("bos", "WorkflowService", "withdraw", new Object[] {bill});
    }
}
