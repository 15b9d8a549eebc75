package app.logger;

/** Debug logger of an adapter: the log tag it writes under and its level. */
public class Logger {
    public final String tag;
    public final int level;

    public Logger(String tag, int level) {
        this.tag = tag;
        this.level = level;
    }
}
