/*
 * Base contract for the matrix interfaces: an emptiness test and a comparison with another matrix
 * of the same type.
 */
package linalg;

import matrixdata.Matrix;

public interface MatrixBase<T extends Matrix> {
   boolean isEmpty();

   boolean equalsMatrix(T other);
}
