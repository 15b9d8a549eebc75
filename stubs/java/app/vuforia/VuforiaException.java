// Stand-in for the Vuforia AR engine's start failure.
package app.vuforia;

public final class VuforiaException extends Exception {
    public VuforiaException(final String message) {
        super(message);
    }
}
