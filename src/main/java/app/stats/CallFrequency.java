/*
 * Each constant counts its tick calls. The first tick after more than one second publishes the
 * count so far as the per-second frequency and restarts counting, so frequency reads zero until
 * that first rollover.
 */
package app.stats;

public enum CallFrequency {
    CALL_3D_UPDATE("3D update per second"), CALL_AR_UPDATE("AR update per second");

    private long nbCall = 0;
    private long lastCall = System.nanoTime();
    private double frequency;
    private final String name;

    CallFrequency(final String name) {
        this.name = name;
    }

    public void tick() {
        if (System.nanoTime() - this.lastCall > 1000000000) {
            this.lastCall = System.nanoTime();
            this.frequency = this.nbCall;
            this.nbCall = 0;
        }
        this.nbCall++;
    }

    public double getUpdateFrequency() {
        return this.frequency;
    }

    public String getFancyName() {
        return this.name;
    }
}
