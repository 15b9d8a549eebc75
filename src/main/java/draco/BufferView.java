package draco;

import app.json2.JsonObject;
import collection.InnerArray;

import java.nio.ByteBuffer;

public final class BufferView {

    public ByteBuffer buffer;
    public int byteOffset, byteLength, byteStride;

    /**
     * Constructs a new BufferView using the passed {@link JsonObject}
     *
     * @param data       the {@link JsonObject} with the source data
     * @param buffersMap a {@link InnerArray<ByteBuffer>} with already parsed binary data
     */
    public BufferView(final JsonObject data, final InnerArray<ByteBuffer> buffersMap) {
        // The index of the buffer in which to look
        int bufferIndex = data.getInt("buffer", 0);
        buffer = buffersMap.get(bufferIndex);
        // The offset
        byteOffset = data.getInt("byteOffset", 0);
        // The length
        byteLength = data.getInt("byteLength", 0);
        // The stride
        byteStride = data.getInt("byteStride", 0);
    }

}
