// Stand-in for the host platform: calls another HR application's service through the remote-service registry.
package kd.hr.hbp.business.servicehelper;

import kd.bos.stub.Remote;

public class HRMServiceHelper {

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        return Remote.invoke(appId, serviceName, methodName, args);
    }
}
