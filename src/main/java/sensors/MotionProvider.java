/*
 * Contract for a sensor source that is started and stopped and that maps raw x, y, z values to a
 * screen-oriented AxisVector.
 */
package sensors;

import orientation.AxisVector;

public interface MotionProvider {
    void stop();

    AxisVector getScreenVector(final float rawX, final float rawY, final float rawZ);

    void start();
}
