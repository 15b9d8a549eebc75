/*
 * Matrix contract for applying an inverse to another matrix, left or not by flag, plus a
 * solveVector step over two double arrays.
 */
package linalg;

import matrixdata.Matrix;

public interface MatrixInverter<MatrixType extends Matrix> extends MatrixBase<MatrixType> {
   MatrixType applyInverse(MatrixType matrix, boolean leftInverse);

   void solveVector(double[] x, double[] y);
}
