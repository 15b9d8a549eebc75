/*
 * Copies the bytes described by a buffer view into an array and hands them to a native Draco
 * binding, keeping the returned integer handle for later calls.
 */
package draco;

import java.nio.Buffer;

public final class DracoDecoder {

    public interface DracoJni {

        void initDecoder();

        int[] getIndices(int pointer);

        float[] getFloatValues(int pointer, int integer);

        int createNewJniDraco(byte[] rawData, int length);

        void deleteDracoData(int pointer);

    }

    public final int handle;

    public static boolean jniLoaded = true;
    public static DracoJni jni;

    public DracoDecoder(final BufferView boundView) {
        // Initialise the decoder once, on first use
        if (jniLoaded) {
            // The static jni binding must be assigned before any decoder is built, or this call
            // fails.
            jni.initDecoder();
            jniLoaded = false;
        }

        byte[] rawData = new byte[boundView.byteLength];
        ((Buffer) boundView.buffer).position(boundView.byteOffset);
        // The relative get moves the shared buffer's position past the copied bytes.
        boundView.buffer.get(rawData, 0, boundView.byteLength);
        handle = jni.createNewJniDraco(rawData, rawData.length);
    }

}
