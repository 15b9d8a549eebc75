/*
 * Matrix contract for multiplying by another matrix from the left or right, with an option for a
 * transposed operand.
 */
package linalg;

import matrixdata.Matrix;

public interface MatrixMultiplier<T extends Matrix> extends MatrixBase<T> {
   T multiplyLeft(T matrix, boolean transposedRight);

   T multiplyRight(T matrix, boolean transposedRight);
}
