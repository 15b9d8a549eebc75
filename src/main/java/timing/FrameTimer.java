package timing;

/**
 * Gives the time elapsed since the last rendered frame.
 */
public interface FrameTimer {

    /** Seconds since the previous frame. */
    float getDeltaTime();
}
