// Stand-in for the host platform: loggers that write to standard error.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        String name = clazz.getSimpleName();
        return new Log() {
            @Override
            public void info(String message) {
                System.err.println("INFO  " + name + " - " + message);
            }

            @Override
            public void error(String message, Throwable e) {
                System.err.println("ERROR " + name + " - " + message + (e == null ? "" : " : " + e));
            }
        };
    }

    /** The message with each "{}" replaced by the next argument. */
    public static String format(String format, Object... args) {
        StringBuilder text = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = format.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            text.append(format, from, at).append(arg);
            from = at + 2;
        }
        return text.append(format.substring(from)).toString();
    }
}
