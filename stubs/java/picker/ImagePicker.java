// Stand-in for the JitPack-only image picker library's ImagePicker: a Builder whose Intent starts ImagePickerActivity.
package picker;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import app.picker.PhotoSource;

public final class ImagePicker {
    public static final ImagePicker INSTANCE = new ImagePicker();

    private ImagePicker() {
    }

    /** What to pick and how large the result may be; build() gives the Intent to launch for a result. */
    public static final class Builder {
        public final Activity context;
        /** BOTH lets the caller ask the user first (camera or gallery). */
        public PhotoSource source = PhotoSource.BOTH;
        /** Largest size of the JPEG handed back, in bytes; 0 for no limit. */
        public long maxBytes;

        public Builder(Fragment fragment) {
            this.context = fragment.requireActivity();
        }

        public Intent build() {
            return new Intent(context, ImagePickerActivity.class)
                    .putExtra(ImagePickerActivity.EXTRA_SOURCE, source.name())
                    .putExtra(ImagePickerActivity.EXTRA_MAX_BYTES, maxBytes);
        }
    }
}
