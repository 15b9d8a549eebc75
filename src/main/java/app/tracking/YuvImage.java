package app.tracking;

import java.nio.ByteBuffer;

///
/// This class represents a YUV image held in separate plane buffers.
///
public final class YuvImage {
    /**
     * The separate uPlane and vPlane fields sit beside a single uvPlane field.
     */
    public ByteBuffer yPlane;
    public ByteBuffer uPlane;
    public ByteBuffer vPlane;
    public ByteBuffer uvPlane;
    
    
}
