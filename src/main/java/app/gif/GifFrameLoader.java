/*
 * Drives GIF playback by loading frames one at a time through Glide and handing each to listeners
 * at its scheduled time. loadNextFrame advances the GifDecoder and requests the new frame into a
 * FrameTarget. When the bitmap arrives, the target posts itself to a main-looper Handler, timed by
 * the frame delay. onFrameReady then makes it current, notifies callbacks, clears the previous
 * frame and asks for the next one. Only one request is in flight at a time (isLoadRequested); a
 * frame arriving while stopped is parked in pendingFrame, and one arriving after destroy is
 * cleared at once.
 */
package app.gif;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.Objects;

import app.cache.key.Transformation2;
import app.request.GlideOptions;
import app.signature.ObjectKey;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.util.Util;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public final class GifFrameLoader {
    /**
     * Listeners notified, from last to first, each time a new frame becomes current.
     */
    public final ArrayList callbacks;
    public FrameTarget current;
    /**
     * Bitmap used before any decoded frame exists. It is returned to the pool once a decoded frame
     * replaces it.
     */
    public Bitmap firstFrame;
    public Transformation2<Bitmap> frameTransformation;
    public final GifDecoder frameDecoder;
    public final Handler frameHandler;
    public int frameWidth;
    public boolean isDestroyed;
    public int frameHeight;
    public final BitmapPool bitmapPool;
    public boolean isLoadRequested;
    public FrameTarget loadTarget;
    /**
     * A frame that completed while playback was stopped. The next loadNextFrame shows it instead
     * of decoding again.
     */
    public FrameTarget pendingFrame;
    public final RequestManager requestManager;
    /**
     * Byte size of the first-frame bitmap, computed by Glide's Util.getBitmapByteSize.
     */
    public int frameByteSize;
    public RequestBuilder<Bitmap> requestBuilder;
    public boolean isRunning;

    public interface OnFrameAvailableListener {
        public abstract void onFrameAvailable();
    }

    public GifFrameLoader(Glide glide, GifDecoder gifDecoder, int width, int height, Transformation2<Bitmap> transformation, Bitmap bitmap) {
        BitmapPool bitmapPool = glide.q;
        RequestManager with = Glide.with(glide.s.getBaseContext());
        // Frame requests skip both the disk cache and the memory cache and are overridden to the
        // given width and height, so each frame comes from the decoder rather than from a cache.
        RequestBuilder<Bitmap> apply = Glide.with(glide.s.getBaseContext()).asBitmap().apply(((GlideOptions) new GlideOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).onlyRetrieveFromCache(false)).override(width, height));
        ArrayList arrayList = new ArrayList();
        this.callbacks = arrayList;
        this.requestManager = with;
        // Messages are handled on the main thread: what 1 shows a ready frame, and what 2 clears a
        // frame target.
        Handler handler = new Handler(Looper.getMainLooper(), new FrameHandlerCallback());
        this.bitmapPool = bitmapPool;
        this.frameHandler = handler;
        this.requestBuilder = apply;
        this.frameDecoder = gifDecoder;
        setFrameTransformation(transformation, bitmap);
    }

    public final void loadNextFrame() {
        // Nothing happens unless playback is running, and a second request is never issued while
        // one is in flight.
        if (!this.isRunning || this.isLoadRequested) {
            return;
        }
        FrameTarget frameTarget = this.pendingFrame;
        if (frameTarget != null) {
            this.pendingFrame = null;
            onFrameReady(frameTarget);
            return;
        }
        this.isLoadRequested = true;
        // The delay is read before advance(), and the frame that follows becomes due that many
        // milliseconds from now. For example, a 100 ms delay read at uptime 5000 posts the new
        // frame for 5100.
        int delay = this.frameDecoder.getDelay();
        long uptimeMillis = SystemClock.uptimeMillis() + delay;
        this.frameDecoder.advance();
        this.loadTarget = new FrameTarget(this.frameHandler, this.frameDecoder.getCurrentIndex(), uptimeMillis);
        RequestBuilder<Bitmap> requestBuilder = this.requestBuilder;
        // A random signature keeps every frame request out of the memory cache
        ObjectKey signature = new ObjectKey(Math.random());
        RequestBuilder<Bitmap> into = requestBuilder.apply((GlideOptions) new GlideOptions().signature(signature)).load(this.frameDecoder);
        into.Q(this.loadTarget, into);
    }

    @VisibleForTesting
    public final void onFrameReady(FrameTarget frameTarget) {
        this.isLoadRequested = false;
        if (this.isDestroyed) {
            // After destroy, the frame is not shown; its target is posted for clearing instead.
            this.frameHandler.obtainMessage(2, frameTarget).sendToTarget();
            return;
        }
        if (!this.isRunning) {
            // While stopped, the frame is kept, and the next loadNextFrame shows it without a new
            // request.
            this.pendingFrame = frameTarget;
            return;
        }
        // A target whose bitmap was cleared is not shown, but the loop still goes on to request
        // the next frame.
        if (frameTarget.resource != null) {
            Bitmap bitmap = this.firstFrame;
            if (bitmap != null) {
                this.bitmapPool.put(bitmap);
                this.firstFrame = null;
            }
            FrameTarget frameTarget2 = this.current;
            this.current = frameTarget;
            ArrayList arrayList = this.callbacks;
            int size = arrayList.size();
            // Callbacks are walked from the end, so a listener that removes itself during
            // onFrameAvailable does not shift entries still to be visited.
            while (true) {
                int i = size - 1;
                if (size <= 0) {
                    break;
                }
                ((OnFrameAvailableListener) arrayList.get(i)).onFrameAvailable();
                size = i;
            }
            // The previous frame is cleared only after listeners have been told about the new one.
            if (frameTarget2 != null) {
                this.frameHandler.obtainMessage(2, frameTarget2).sendToTarget();
            }
        }
        // This runs on every path except destroy and parking, which keeps the frame chain going.
        loadNextFrame();
    }

    public final void setFrameTransformation(Transformation2<Bitmap> transformation, Bitmap bitmap) {
        // The transformation is added to the request builder so that it applies to every frame
        // requested afterwards. The bitmap's byte size, width and height become the recorded frame
        // dimensions.
        Objects.requireNonNull(transformation, "Argument must not be null");
        this.frameTransformation = transformation;
        Objects.requireNonNull(bitmap, "Argument must not be null");
        this.firstFrame = bitmap;
        RequestBuilder<Bitmap> requestBuilder = this.requestBuilder;
        RequestBuilder<Bitmap> apply = requestBuilder.apply(new GlideOptions().transform(transformation, true));
        this.requestBuilder = apply;
        this.frameByteSize = Util.getBitmapByteSize(bitmap);
        this.frameWidth = bitmap.getWidth();
        this.frameHeight = bitmap.getHeight();
    }

    @VisibleForTesting
    public static final class FrameTarget extends CustomTarget {
        public final Handler handler;
        public final int index;
        public Bitmap resource;
        public final long targetTime;

        public FrameTarget(Handler handler, int index, long targetTime) {
            this.handler = handler;
            this.index = index;
            this.targetTime = targetTime;
        }

        @Override // target.CustomTarget
        public final void onLoadCleared(@Nullable Drawable drawable) {
            // Dropping the reference here means a cleared target reaches onFrameReady with no
            // bitmap and is skipped.
            this.resource = null;
        }

        @Override // target.CustomTarget
        public void onResourceReady(@NonNull Object obj, @Nullable Transition transition) {
            this.resource = (Bitmap) obj;
            // The frame is not shown at once; it is posted for targetTime, which paces playback by
            // the frame delay. If decoding took longer than the delay, that time has already
            // passed and the message is handled as soon as possible.
            Message obtainMessage = this.handler.obtainMessage(1, this);
            this.handler.sendMessageAtTime(obtainMessage, this.targetTime);
        }
    }

    public final class FrameHandlerCallback implements Handler.Callback {
        @Override // android.os.Handler.Callback
        public final boolean handleMessage(Message message) {
            int i = message.what;
            // Only codes 1 and 2 are acted on; any other code returns false.
            if (i == 1) {
                GifFrameLoader.this.onFrameReady((FrameTarget) message.obj);
                return true;
            }
            if (i != 2) {
                return false;
            }
            GifFrameLoader.this.requestManager.clear((FrameTarget) message.obj);
            return false;
        }
    }
}
