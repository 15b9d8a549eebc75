package orientation;

/**
 * A reading of the device along its three axes (x, y, z), as the sensors map it to the screen.
 * An entry not set stays 0.
 */
public final class AxisVector {
    private final double[] entries = new double[3];

    /** Sets the entry of the axis (0 for x, 1 for y, 2 for z). */
    public void set(final int index, final double value) {
        entries[index] = value;
    }

    public double getEntry(final int index) {
        return entries[index];
    }
}
