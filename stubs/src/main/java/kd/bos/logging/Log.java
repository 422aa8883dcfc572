// Stand-in for the host platform: a logger.
package kd.bos.logging;

public interface Log {

    void info(String message);

    void error(String message, Throwable e);

    default void warn(String message, Object... args) {
        info("WARN " + message + (args.length == 0 ? "" : " " + java.util.Arrays.toString(args)));
    }

    default void info(String format, Object... args) {
        info(LogFactory.format(format, args));
    }

    default void error(String format, Object... args) {
        error(LogFactory.format(format, args), (Throwable) null);
    }

    default void error(Throwable e) {
        error(String.valueOf(e), e);
    }
}
