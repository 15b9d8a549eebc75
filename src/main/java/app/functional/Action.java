package app.functional;

/**
 * Work to run later, with no argument and no result.
 */
public interface Action {
    public void run();
}
