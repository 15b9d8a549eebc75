package collection;

/**
 * Flag that clears itself once the given duration has elapsed since
 *  the recorded start time.
 */
public final class Cooldown {
    public final long cooldownDuration;
    public long cooldownStartTime;
    public boolean isCooldownActive = false;

    /**
     * Seconds become whole milliseconds, truncated: 2.5 gives 2500.
     */
    public Cooldown(final double durationInSeconds) {
        this.cooldownDuration = (long)(durationInSeconds * 1000);
    }


    /**
     * Whether the cooldown is still running; clears it once expired.
     */
    public final boolean isActive() {
        // Only clears the flag; the caller must set cooldownStartTime and isCooldownActive. Expiry
        // needs strictly more than the duration to have passed.
        if (this.isCooldownActive) {
            final long currentTime = System.currentTimeMillis();
            if (currentTime - this.cooldownStartTime > this.cooldownDuration) {
                this.isCooldownActive = false;
            }
        }
        return this.isCooldownActive;
    }
}
