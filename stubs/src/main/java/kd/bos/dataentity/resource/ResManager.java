// Stand-in for the host platform: localized texts; returns the given text, formatted with its arguments.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
