package numeric;

/**
 * Triangular solves on row-major square matrices.
 */
public final class DateFormatter {

    private DateFormatter() {
    }

    /**
     * Solves U x = b in place, U being the upper triangle (diagonal included) of the n by n
     * row-major matrix lu; b is replaced by x.
     */
    public static void backSubstitute(final double[] lu, final double[] b, final int n) {
        for (int row = n - 1; row >= 0; row--) {
            final int rowOffset = row * n;
            double value = b[row];
            for (int col = row + 1; col < n; col++) {
                value -= lu[rowOffset + col] * b[col];
            }
            b[row] = value / lu[rowOffset + row];
        }
    }
}
