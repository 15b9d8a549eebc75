package draco;

import app.json2.JsonObject;
import collection.InnerArray;
import com.badlogic.gdx.graphics.GL20;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Decoded values of one accessor, flattened: componentCount numbers per element, elements one
 * after another.
 */
public final class Accessor {

    public final int componentCount;
    public final InnerArray<? extends Number> values;

    public Accessor(int componentCount, InnerArray<? extends Number> values) {
        this.values = values;
        this.componentCount = componentCount;
    }

    /**
     * Constructs a new {@link Accessor} using the passed {@link JsonObject} {@code data} and {@link InnerArray<BufferView>}
     * {@code bufferViews}
     *
     * @param data        the {@link JsonObject} with the source descriptor data
     * @param bufferViews the {@link InnerArray} with already parsed {@link BufferView}s
     */
    public Accessor(final JsonObject data, final InnerArray<BufferView> bufferViews) {
        // Retrieve the component type
        int componentType = data.getInt("componentType", 0);
        // Retrieve the matching buffer view
        BufferView boundView = bufferViews.get(data.getInt("bufferView", 0));
        // Retrieve the starting byte offset
        int byteOffset = data.getInt("byteOffset", 0);
        // Retrieve the number of elements
        int count = data.getInt("count", 0);
        // Retrieve the actual component count
        String type = data.getString("type", "VEC3");

        // A missing type defaults to VEC3; an unrecognised type string falls back to one
        // component. This must run before readElements, which reads componentCount.
        switch (type) {
            case "SCALAR": {
                componentCount = 1;
                break;
            }
            case "VEC2": {
                componentCount = 2;
                break;
            }
            case "VEC3": {
                componentCount = 3;
                break;
            }
            case "VEC4": {
                componentCount = 4;
                break;
            }
            default: {
                componentCount = 1;
            }
        }

        // The offset of the first element in the buffer view is byteOffset in the accessor + offset in the buffer view
        int finalOffset = byteOffset + boundView.byteOffset;

        // Any component type not listed is read as a 4-byte float.
        switch (componentType) {
            case GL20.GL_UNSIGNED_BYTE: {
                // Get the unsigned byte values
                values = readElements((buffer, offset) -> Byte.toUnsignedInt(buffer.get(offset)), boundView, count, 1, finalOffset);
                break;
            }
            case GL20.GL_BYTE: {
                // Get the byte values
                values = readElements(ComponentReader.BYTE_READER, boundView, count, 1, finalOffset);
                break;
            }
            case GL20.GL_UNSIGNED_SHORT: {
                // Get the unsigned short values
                values = readElements((buffer, offset) -> Short.toUnsignedInt(buffer.getShort(offset)), boundView, count, 2, finalOffset);
                break;
            }
            case GL20.GL_SHORT: {
                // Get the short values
                values = readElements(Accessor::shortAt, boundView, count, 2, finalOffset);
                break;
            }
            case GL20.GL_UNSIGNED_INT: {
                // Get the int values
                values = readElements(ComponentReader.INT_READER, boundView, count, 4, finalOffset);
                break;
            }
            default: {
                // Get the float values
                values = readElements((buffer, offset) -> buffer.getFloat(offset), boundView, count, 4, finalOffset);
            }
        }
    }

    /**
     * Sign-extends the 16-bit value at the absolute offset into an Integer.
     */
    public static Integer shortAt(ByteBuffer buffer, int offset) {
        return (int) buffer.getShort(offset);
    }

    public static Integer byteAt(ByteBuffer buffer, int offset) {
        return (int) buffer.get(offset);
    }

    /**
     * Interfaces defining the implementation for reading an {@link Number} value from a {@link ByteBuffer} given a constant
     * offset.
     *
     * @param <DataOutput> the type of {@link Number} to output
     */
    public interface ValueReader<DataOutput extends Number> {

        DataOutput read(ByteBuffer buffer, int offset);

    }

    /**
     * Reads count elements of componentCount components, componentSize bytes each, from
     * startingByteIndex. Example: VEC3 floats with stride 0 get stride 12; count 2 from 112 reads
     * 112, 116, 120, then 124, 128, 132.
     */
    public final <Data extends Number> InnerArray<Data> readElements(ValueReader<Data> reader, final BufferView boundView,
                                                                     final int count, final int componentSize, int startingByteIndex) {
        int byteStride = boundView.byteStride;
        if (byteStride == 0) {
            byteStride = componentSize * componentCount;
        }

        // The capacity equals the exact number of values added below.
        InnerArray<Data> values = new InnerArray<>(count * componentCount);
        ((Buffer) boundView.buffer).rewind();

        int elementCount = componentSize * componentCount;
        int maxIndex = startingByteIndex + (byteStride * count);

        for (int i = startingByteIndex; i < maxIndex; i += byteStride) {
            // j counts bytes, so it steps through componentCount components of one element.
            for (int j = 0; j < elementCount; j += componentSize) {
                values.add(reader.read(boundView.buffer, i + j));
            }
        }

        return values;
    }

}
