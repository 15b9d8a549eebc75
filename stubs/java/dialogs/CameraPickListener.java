// Stand-in for the JitPack-only image picker library's dialog listener: the "camera" choice of the camera/gallery dialog.
package dialogs;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.picker.PhotoSource;
import picker.ImageResultListener;

public final class CameraPickListener implements View.OnClickListener {
    private final ImageResultListener listener;
    private final AlertDialog dialog;

    public CameraPickListener(ImageResultListener listener, AlertDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        listener.onSourceChosen(PhotoSource.CAMERA);
        dialog.dismiss();
    }
}
