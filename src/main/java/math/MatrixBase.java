package math;

/**
 * 基本矩阵
 * */
public abstract class MatrixBase<C extends MatrixBase> {

}
