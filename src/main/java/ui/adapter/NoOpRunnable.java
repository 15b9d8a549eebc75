package ui.adapter;

/**
 * Runnable that does nothing.
 */
public final class NoOpRunnable implements Runnable
{
    /**
     * Fills a Runnable slot where no action is wanted.
     */
    @Override
    public void run() {
    }
}
