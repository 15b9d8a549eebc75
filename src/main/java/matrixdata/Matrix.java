package matrixdata;

/**
 * Common type of the matrices that the linalg decompositions and solvers take and return.
 */
public interface Matrix {
}
