/*
 * Matrix contract for multiplying into double arrays and for combining with another matrix,
 * optionally reversed or transposed, in two variants.
 */
package linalg;

import matrixdata.Matrix;

public interface MatrixOperations<T extends Matrix> extends MatrixBase<T> {
   void multiply(double[] x, double[] y);

   T combine(T matrix, boolean reverse, boolean transposeLeft);

   T combineTransposed(T matrix, boolean reverse, boolean transposeLeft);
}
