/*
 * Matrix contract that exposes a size, rows as vectors by index, and a slice selected by n.
 */
package linalg;

import matrixdata.Matrix;
import matrixdata.Vector;

public interface IndexedMatrix<MatrixType extends Matrix> extends MatrixBase<MatrixType> {
   int getSize();

   Vector getRow(int i);

   MatrixType getSlice(int n);
}
