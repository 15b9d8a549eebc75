// Stand-in for the JitPack-only image picker library's dialog listener: the "gallery" choice of the camera/gallery dialog.
package dialogs;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.picker.PhotoSource;
import picker.ImageResultListener;

public final class GalleryPickListener implements View.OnClickListener {
    private final ImageResultListener listener;
    private final AlertDialog dialog;

    public GalleryPickListener(ImageResultListener listener, AlertDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        listener.onSourceChosen(PhotoSource.GALLERY);
        dialog.dismiss();
    }
}
