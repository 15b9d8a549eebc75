package app.logger;

/** Settings shared by the adapters' loggers. */
public final class LoggerConfig {
    /** Tag of the adapters' logs; the first adapter sets it when none is set. */
    public static String tag;

    private LoggerConfig() {
    }
}
