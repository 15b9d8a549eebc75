/*
 * Reads one numeric component from a ByteBuffer at an absolute offset, with the width chosen by
 * kind.
 */
package draco;

import java.nio.ByteBuffer;

public final class ComponentReader implements Accessor.ValueReader {

    public static final ComponentReader INT_READER = new ComponentReader(0);

    public static final ComponentReader BYTE_READER = new ComponentReader(1);

    public final int kind;

    public ComponentReader(int kind) {
        this.kind = kind;
    }

    @Override
    public final Number read(ByteBuffer buffer, int offset) {
        // Kind 0 reads a four-byte int; any other kind reads one signed byte widened to int.
        switch (kind) {
            case 0: {
                return buffer.getInt(offset);
            }
            default: {
                return Accessor.byteAt(buffer, offset);
            }
        }
    }

}
