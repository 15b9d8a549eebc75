// Stand-in for the JitPack-only image picker library's dialog listener: the camera/gallery dialog was cancelled.
package dialogs;

import android.content.DialogInterface;

import picker.ImageResultListener;

public final class CancelListener implements DialogInterface.OnCancelListener {
    private final ImageResultListener listener;

    public CancelListener(ImageResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        listener.onSourceChosen(null);
    }
}
