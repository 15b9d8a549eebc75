package matrix;

/**
 * Scratch space that a decomposition keeps between its calls.
 */
public final class MatrixWorkspace {
}
