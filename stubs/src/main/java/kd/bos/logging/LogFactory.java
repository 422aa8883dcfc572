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

    /** Puts the arguments in place of the "{}" marks, in order. */
    static String format(String format, Object... args) {
        StringBuilder text = new StringBuilder(format);
        for (Object arg : args) {
            int mark = text.indexOf("{}");
            if (mark < 0) {
                break;
            }
            text.replace(mark, mark + 2, String.valueOf(arg));
        }
        return text.toString();
    }
}
