package app.tracking;

import java.nio.ByteBuffer;

///
/// This class represents a camera frame with pixel data and dimensions.
///
public final class CameraImage {
    /**
     * All fields are public and mutable, and the buffer is stored by reference.
     */
    public ByteBuffer data;
    public int width;
    public int height;
    
    
}
