/*
 * Factors a dense matrix into a combined LU form with partial row pivoting, then solves linear
 * systems in place from that factor. decompose fills luData one column at a time. It stores a
 * unit-lower factor below the diagonal and an upper factor on and above it, records the pivot row
 * chosen for each column, and flips a sign on each swap. solve must run after decompose because it
 * reuses those pivots and that data. The buffers are kept between calls and only grow.
 */
package linalg2;

import numeric.DateFormatter;

import matrix.DenseMatrix;
import matrixdata.Matrix;
import matrix.MatrixWorkspace;

import linalg.MatrixBase;

public final class LuDecomposition implements MatrixBase {
    public int colCount;
    public DenseMatrix lu;
    public double[] luData;
    public int[] pivots;
    public int[] permutation;
    public int rowCount;
    public double sign;
    public double[] work;
    public int maxSize = -1;
    public MatrixWorkspace workspace = new MatrixWorkspace();

    /**
     * Overwrites the vector with the solution. It applies the recorded swaps in order and
     * eliminates forward with the unit-lower part. startCol stays zero until the first nonzero
     * entry, because earlier zeros add nothing. Example: with pivots[0]=0 and b = [0, 3], index 1
     * finds startCol 0 and value 3, sets startCol to 2 and stores 3 with no subtraction.
     */
    public final void solve(double[] rightHandSide) {
        int cursor = 0;
        int startCol = 0;
        while (cursor < this.colCount) {
            int pivot = this.pivots[cursor];
            double value = rightHandSide[pivot];
            rightHandSide[pivot] = rightHandSide[cursor];
            if (startCol != 0) {
                // This is the index of row cursor, column startCol - 1 in row-major luData.
                pivot = cursor * this.colCount + (startCol - 1);
                for (int i = startCol - 1; i < cursor; i++) {
                    value -= rightHandSide[i] * this.luData[pivot];
                    pivot++;
                }
            } else if (value != 0.0d) {
                startCol = cursor + 1;
            }
            rightHandSide[cursor] = value;
            cursor++;
        }
        // The forward result goes to DateFormatter.backSubstitute together with luData and
        // colCount.
        DateFormatter.backSubstitute(this.luData, rightHandSide, this.colCount);
    }

    public final boolean decompose(DenseMatrix matrix) {
        int i;
        // maxSize starts at -1, so the first call always allocates; later calls reuse the arrays
        // unless a dimension grows.
        if (matrix.rowCount > this.maxSize || matrix.colCount > this.maxSize) {
            this.lu = new DenseMatrix(matrix.rowCount, matrix.colCount);
            this.luData = this.lu.data;
            this.maxSize = Math.max(matrix.rowCount, matrix.colCount);
            this.work = new double[this.maxSize];
            this.pivots = new int[this.maxSize];
            this.permutation = new int[this.maxSize];
        }
        this.rowCount = matrix.rowCount;
        this.colCount = matrix.colCount;
        this.lu.copyFrom(matrix);
        for (i = 0; i < this.rowCount; i++) {
            this.permutation[i] = i;
        }
        this.sign = 1.0d;
        double[] column = this.work;
        int col = 0;
        while (col < this.colCount) {
            int row;
            for (row = 0; row < this.rowCount; row++) {
                column[row] = this.luData[(this.colCount * row) + col];
            }
            for (row = 0; row < this.rowCount; row++) {
                int rowOffset = this.colCount * row;
                // Rows above the diagonal subtract row terms and the other rows subtract col
                // terms. For k < row, column[k] already holds this pass's updated value.
                int terms = row < col ? row : col;
                double sum = 0.0d;
                for (int k = 0; k < terms; k++) {
                    sum += this.luData[rowOffset + k] * column[k];
                }
                double[] dArr = this.luData;
                rowOffset += col;
                column[row] = column[row] - sum;
                dArr[rowOffset] = column[row];
            }
            double absMax = Math.abs(column[col]);
            int pivotRow = col;
            int nextRow = col + 1;
            // The strict > keeps the earliest row on ties. Example: the updated column [1, -3, 2]
            // at col 0 picks row 1, swaps rows 0 and 1, sets sign to -1, and then divides the
            // entries below by -3.
            for (row = nextRow; row < this.rowCount; row++) {
                double v = Math.abs(column[row]);
                if (v > absMax) {
                    pivotRow = row;
                    absMax = v;
                }
            }
            if (pivotRow != col) {
                int p = pivotRow * this.colCount;
                int q = col * this.colCount;
                int end = this.colCount + p;
                while (p < end) {
                    double t = this.luData[p];
                    this.luData[p] = this.luData[q];
                    this.luData[q] = t;
                    p++;
                    q++;
                }
                int itemp = this.permutation[pivotRow];
                this.permutation[pivotRow] = this.permutation[col];
                this.permutation[col] = itemp;
                this.sign = -this.sign;
            }
            this.pivots[col] = pivotRow;
            if (col < this.rowCount) {
                double pivot = this.luData[(this.colCount * col) + col];
                // A zero pivot leaves the entries below unscaled, and decompose still returns
                // true.
                if (pivot != 0.0d) {
                    for (row = nextRow; row < this.rowCount; row++) {
                        double[] dArr2 = this.luData;
                        int index = (this.colCount * row) + col;
                        dArr2[index] = dArr2[index] / pivot;
                    }
                }
            }
            col++;
        }
        return true;
    }

    @Override
    public final boolean isEmpty() {
        return false;
    }

    @Override
    public boolean equalsMatrix(Matrix matrix) {
        // The argument must be a DenseMatrix or the cast throws; the result is always true.
        decompose((DenseMatrix) matrix);
        return true;
    }
}
