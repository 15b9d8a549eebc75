package matrix;

import matrixdata.Matrix;

/**
 * Dense matrix of doubles stored row by row in data: entry (row, col) is data[row * colCount + col].
 */
public final class DenseMatrix implements Matrix {
    public int rowCount;
    public int colCount;
    public double[] data;

    public DenseMatrix(int rowCount, int colCount) {
        this.rowCount = rowCount;
        this.colCount = colCount;
        this.data = new double[rowCount * colCount];
    }

    /**
     * Takes other's shape and entries; data is only reallocated when it is too small.
     */
    public final void copyFrom(DenseMatrix other) {
        int size = other.rowCount * other.colCount;
        if (this.data.length < size) {
            this.data = new double[size];
        }
        this.rowCount = other.rowCount;
        this.colCount = other.colCount;
        System.arraycopy(other.data, 0, this.data, 0, size);
    }
}
