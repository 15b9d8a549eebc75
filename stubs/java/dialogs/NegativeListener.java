// Stand-in for the JitPack-only image picker library's dialog listener: the camera/gallery dialog's cancel button.
package dialogs;

import android.content.DialogInterface;

import picker.ImageResultListener;

public final class NegativeListener implements DialogInterface.OnClickListener {
    private final ImageResultListener listener;

    public NegativeListener(ImageResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.onSourceChosen(null);
    }
}
