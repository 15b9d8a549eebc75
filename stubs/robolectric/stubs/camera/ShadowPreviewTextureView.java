// Stands in for a TextureView's hardware layer (android.view.TextureView) under Robolectric, which draws in
// software and so never makes one: on a device the view's SurfaceTexture is made when the view is first
// drawn in its window, and its listener hears that it is available (onSurfaceTextureAvailable, with the
// view's size). Here it is made once a listener is set and the view has its window, on the main thread; a
// camera preview (the whitepage camera's CameraFragment) then draws into it.
package stubs.camera;

import android.graphics.SurfaceTexture;
import android.view.TextureView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.ReflectionHelpers;

@Implements(TextureView.class)
public class ShadowPreviewTextureView extends ShadowTextureView {
    @RealObject private TextureView view;

    @Implementation
    protected void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
        ReflectionHelpers.setField(view, "mListener", listener);
        view.post(() -> {
            if (view.isAvailable() || view.getSurfaceTextureListener() == null) return;
            SurfaceTexture surface = new SurfaceTexture(false);
            ReflectionHelpers.setField(view, "mSurface", surface);
            view.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
        });
    }
}
