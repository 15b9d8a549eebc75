/*
 * Implements DracoDecoder.DracoJni with native methods from the dracojni library. initDecoder must
 * run before any native call, or the JVM throws UnsatisfiedLinkError. The other native calls take
 * the int returned by createNewJniDraco.
 */
package com.talrerel.quadenix.android.util;

import draco.DracoDecoder;

public class AndroidDracoJNI
implements DracoDecoder.DracoJni {
    public native int[] getIndicesData(int handle);

    @Override
    public native int createNewJniDraco(byte[] data, int length);

    @Override
    public native void deleteDracoData(int handle);

    @Override
    public final int[] getIndices(int handle) {
        return this.getIndicesData(handle);
    }

    public native float[] getVertexData(int handle, int attribute);

    @Override
    public final void initDecoder() {
        System.loadLibrary("dracojni");
    }

    @Override
    public final float[] getFloatValues(int handle, int attribute) {
        return this.getVertexData(handle, attribute);
    }
}
