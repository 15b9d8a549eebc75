/*
 * Matrix contract for solving against another matrix, plainly or transposed, with a flag for the
 * right-hand side.
 */
package linalg;

import matrixdata.Matrix;

public interface MatrixSolver<T extends Matrix> extends MatrixBase<T> {
   T solve(T matrix, boolean rightHand);

   T solveTransposed(T matrix, boolean rightHand);
}
