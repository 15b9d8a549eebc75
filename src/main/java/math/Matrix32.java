/*
 * Holds a 3 x 3 float matrix in a nine-element array that starts as identity, is copied from an
 * array, or is set to a plane rotation.
 */
package math;

/**
 * 3 x 3, 默认为单位矩阵
 *
 * [1 0 0]
 * [0 1 0]
 * [0 0 1]
 *
 * */
public final class Matrix32 extends MatrixBase<Matrix32> {

    public float[] values;

    static {
        new Matrix32();
    }

    /**
     * Overwrites every entry instead of composing with the current contents, and returns this;
     * Math.sin and Math.cos take radians, so angle 0 gives the identity.
     */
    public MatrixBase rotate(float angle){
        double alpha = angle;
        float sinA = (float) Math.sin(alpha);
        float cosA = (float) Math.cos(alpha);
        values[0] = cosA;
        values[1] = sinA;
        values[2] = 0;

        values[3] = -sinA;
        values[4] = cosA;
        values[5] = 0;

        values[6] = 0;
        values[7] = 0;
        values[8] = 1;
        return this;
    }

    /**
     * 矩阵对象的深拷贝
     *
     * */
    public Matrix32(float[] src){
        values = new float[9];
        // Copies only the first nine floats, so a shorter src throws
        // ArrayIndexOutOfBoundsException, and later writes to src do not reach this matrix.
        System.arraycopy(src, 0, values, 0, 9);
    }

    public Matrix32(){
        values = new float[9];
        for (int i = 0; i < 9; i++){
            values[i] = 0f;
        }
        values[0] = values[4] = values[8] = 1.0f;
    }
}
