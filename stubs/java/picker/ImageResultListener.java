// Stand-in for the JitPack-only image picker library's ImageResultListener: the choice made in the camera/gallery dialog.
package picker;

import android.content.Intent;

import app.picker.PhotoSource;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ImageResultListener {
    private final ImagePicker.Builder builder;
    private final Function1<Intent, Unit> launcher;

    public ImageResultListener(ImagePicker.Builder builder, Function1<Intent, Unit> launcher) {
        this.builder = builder;
        this.launcher = launcher;
    }

    /** Hands the picker Intent for the chosen source to the launcher; null (dialog cancelled) starts nothing. */
    public void onSourceChosen(PhotoSource source) {
        if (source == null)
            return;
        builder.source = source;
        launcher.invoke(builder.build());
    }
}
