// Stand-in for the JitPack-only image picker library's dialog listener: the camera/gallery dialog's dismissal.
package dialogs;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnDismissListener {
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Nothing left to do: the choice or the cancel was handled before the dialog closed.
    }
}
