package matrixdata;

/**
 * A single row of an indexed matrix (IndexedMatrix.getRow).
 */
public interface Vector {
}
