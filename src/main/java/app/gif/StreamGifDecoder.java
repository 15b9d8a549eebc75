/*
 * Decodes GIF streams for Glide by buffering the whole InputStream in memory and passing it as a
 * ByteBuffer to a ByteBuffer-based GIF decoder. handles accepts a stream only when animation is
 * not disabled and the header parsers identify the data as a GIF. decode reads the stream to its
 * end and delegates the bytes. A read failure is logged, and decode returns null instead of
 * throwing.
 */
package app.gif;

import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import com.bumptech.glide.load.model.ModelLoader;
import app.cache.key.Options;

public final class StreamGifDecoder implements ModelLoader {
    public final ArrayPool byteArrayPool;
    public final ModelLoader<ByteBuffer, GifDrawable> gifDecoder;
    public final List<ImageHeaderParser> parsers;

    public StreamGifDecoder(List<ImageHeaderParser> list, ModelLoader<ByteBuffer, GifDrawable> modelLoader, ArrayPool arrayPool) {
        this.parsers = list;
        this.gifDecoder = modelLoader;
        this.byteArrayPool = arrayPool;
    }

    @Override // app.cache.key.ModelLoader
    public boolean handles(@NonNull Object obj, @NonNull Options options) throws IOException {
        InputStream inputStream = (InputStream) obj;
        // The options check comes first, so when animation is disabled the stream's header is
        // never read.
        return !options.get(GifOptions.DISABLE_ANIMATION).booleanValue() && ImageHeaderParserUtils.getType(this.parsers, inputStream, this.byteArrayPool) == ImageHeaderParser.ImageType.GIF;
    }

    @Override // app.cache.key.ModelLoader
    public Resource decode(@NonNull Object obj, int outWidth, int outHeight, @NonNull Options options) throws IOException {
        byte[] data;
        InputStream inputStream = (InputStream) obj;
        // The data is read in 16 KiB chunks into an output buffer that starts at 16 KiB and grows
        // as needed, so the whole GIF must fit in memory.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(16384);
        try {
            byte[] buffer = new byte[16384];
            while (true) {
                int read = inputStream.read(buffer);
                // read returns -1 only at end of stream; a zero-byte read just loops again.
                if (read == -1) {
                    byteArrayOutputStream.flush();
                    data = byteArrayOutputStream.toByteArray();
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // Level 5 is Log.WARN; the warning is written only when this tag is loggable at that
            // level.
            if (Log.isLoggable("StreamGifDecoder", 5)) {
                Log.w("StreamGifDecoder", "Error reading data from stream", e);
            }
            data = null;
            if (data == null) {
                return null;
            }
        }
        ByteBuffer wrap = ByteBuffer.wrap(data);
        // ByteBuffer.wrap shares the buffered array without copying, and size and options pass
        // through unchanged.
        return this.gifDecoder.decode(wrap, outWidth, outHeight, options);
    }
}
