/*
 * Times operations between tick and tock. For the two mean-based constants, tock adds each
 * tick-to-tock span and, once a second has passed, stores the mean duration per call in seconds.
 * For the loading constant, tock stores the last span in raw nanoseconds.
 */
package app.stats;

public enum OperationTiming {
    RENDER_PERIOD("Render elapsed Time", true),
    UPDATE_PERIOD("Update elapsed Time", true),
    LAST_LOADING_PERIOD("Last loading elapsed Time", false);

    private int nbCall;
    private long lastCall = System.nanoTime();
    private long elapsedTime;
    private long firstCall;
    private double mean;
    private final String name;
    private final boolean useMean;

    OperationTiming(
            final String name,
            final boolean useMean
    ) {
        this.name = name;
        this.useMean = useMean;
    }

    /**
     * Call this method to measure elapsed time.
     *
     * @see OperationTiming#tick()
     */
    public void tock() {
        if (this.useMean) {
            // Compute mean every second.
            if (System.nanoTime() - this.firstCall > 1000000000) {
                // The rollover runs before the current span is added. Example: 30 calls totalling
                // 0.5e9 ns give 0.5e9 / (30 * 1e9), about 0.0167 s; with no calls the old mean is
                // kept.
                this.mean = this.nbCall == 0 ? this.mean : (double) this.elapsedTime / ((double) this.nbCall * 1000000000);
                this.firstCall = System.nanoTime();
                this.elapsedTime = 0;
                this.nbCall = 0;
            }
            this.elapsedTime += System.nanoTime() - this.lastCall;
            this.nbCall++;
        } else {
            this.mean = System.nanoTime() - this.lastCall;
        }
    }

    public double getElapsedTime() {
        return this.mean;
    }

    public String getFancyName() {
        return this.name;
    }

    /**
     * Marks the start of a measured operation.
     *
     * @see OperationTiming#tock()
     */
    public void tick() {
        // Only the start is recorded here; a tock without a fresh tick measures from the previous
        // tick, or from when the constant was created.
        this.lastCall = System.nanoTime();
    }

}
