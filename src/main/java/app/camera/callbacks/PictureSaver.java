/*
 * Camera callback that turns the captured JPEG bytes into a rotated bitmap, writes it to the given
 * file and then hands control back to the fragment. It tells the fragment about the capture before
 * decoding, reports the file as saved whether or not writing worked, and restarts the camera
 * preview last.
 */
package app.camera.callbacks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;

import com.talrerel.quadenix.android.activities.fragments.camera.CameraFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class PictureSaver implements Camera.PictureCallback {

  public final CameraFragment fragment;
  public final File output;

  public PictureSaver( final CameraFragment fragment, final File output ) {
    this.fragment = fragment;
    this.output = output;
  }

  @Override public void onPictureTaken( final byte[] data, final Camera camera ) {
    fragment.onPictureCaptured();
    final int rotation = fragment.pictureRotation;
    Bitmap bitmap = BitmapFactory.decodeByteArray( data, 0, data.length );
    // The rotation comes from the fragment in degrees; for example, 90 builds a new bitmap with
    // width and height swapped, while 0 keeps the decoded bitmap as it is.
    if ( rotation != 0 && bitmap != null ) {
      final Matrix matrix = new Matrix();
      matrix.postRotate( rotation );
      bitmap = Bitmap.createBitmap( bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
          true );
    }

    if ( bitmap != null ) {
      final File parentFile = output.getParentFile();
      // mkdir creates only the immediate parent, not further ancestors; if that fails, nothing is
      // written.
      if ( parentFile != null && ( parentFile.exists() || parentFile.mkdir() ) ) {
        FileOutputStream stream = null;
        try {
          stream = new FileOutputStream( output );
          bitmap.compress( Bitmap.CompressFormat.JPEG, 85, stream );
        } catch ( final Exception e ) {
          e.printStackTrace();
        } finally {
          if ( stream != null ) {
            try {
              stream.close();
            } catch ( final IOException e ) {
              e.printStackTrace();
            }
          }
        }
      }
    }

    // Reached even when decoding or writing failed, so the file reported here may be missing or
    // stale.
    fragment.onPictureSaved( output );
    final Camera fragmentCamera = fragment.camera;
    fragmentCamera.startPreview();
  }
}
