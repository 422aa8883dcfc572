// Stand-in for the host platform: calls a platform service through the remote-service registry.
package kd.bos.servicehelper;

import kd.bos.stub.Remote;

public class DispatchServiceHelper {

    public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... args) {
        return Remote.invoke(appId, serviceName, methodName, args);
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
        Object... args) {
        return Remote.invoke(appId, serviceName, methodName, args);
    }
}
