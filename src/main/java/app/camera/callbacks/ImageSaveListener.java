/*
 * Hands each image the reader delivers to the fragment's background handler, which writes it to
 * the fragment's current picture file through an ImageSaver. When the fragment has no picture
 * file, the image is not acquired and nothing is queued.
 */
package app.camera.callbacks;

import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;

import com.talrerel.quadenix.android.activities.fragments.camera.CameraFragmentV21;

import java.io.File;

public final class ImageSaveListener implements ImageReader.OnImageAvailableListener {
  public final CameraFragmentV21 fragment;

  public ImageSaveListener( final CameraFragmentV21 fragment ) {
    this.fragment = fragment;
  }

  @Override public void onImageAvailable( final ImageReader reader ) {
    final File file = fragment.pictureFile;
    if ( file != null ) {
      final Handler handler = fragment.backgroundHandler;
      final Image image = reader.acquireNextImage();
      handler.post( fragment.new ImageSaver( image, file ) );
    }
  }
}
