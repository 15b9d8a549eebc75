// Stand-in for the JitPack-only image picker library's activity (camera or gallery, then a JPEG within maxBytes).
package picker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import app.picker.PhotoSource;

/** Hands back RESULT_OK with data = the JPEG's file uri, or PickerResults' error result with its message. */
public final class ImagePickerActivity extends Activity {
    static final String EXTRA_SOURCE = "extra.source";
    static final String EXTRA_MAX_BYTES = "extra.max_bytes";
    // Longest side the picked image is decoded at (larger ones are subsampled).
    private static final int MAX_SIDE = 2048;

    private File cameraFile() {
        File dir = new File(getCacheDir(), "picker");
        dir.mkdirs();
        return new File(dir, "camera.jpg");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            return; // the camera or gallery is already open
        Intent pick;
        if (PhotoSource.CAMERA.name().equals(getIntent().getStringExtra(EXTRA_SOURCE))) {
            Uri output = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile());
            pick = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        }
        try {
            startActivityForResult(pick, 1);
        } catch (RuntimeException e) { // no camera/gallery app, or no camera permission
            fail(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            setResult(resultCode);
            finish();
            return;
        }
        try {
            boolean camera = PhotoSource.CAMERA.name().equals(getIntent().getStringExtra(EXTRA_SOURCE));
            Uri picked = camera ? Uri.fromFile(cameraFile()) : data == null ? null : data.getData();
            if (picked == null)
                throw new IllegalStateException("No image was picked");
            File out = new File(cameraFile().getParentFile(), "picked_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                compress(decode(picked), getIntent().getLongExtra(EXTRA_MAX_BYTES, 0L)).writeTo(stream);
            }
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(out)));
            finish();
        } catch (Exception | OutOfMemoryError e) {
            fail(e);
        }
    }

    private Bitmap decode(Uri uri) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null)
                throw new IllegalStateException("The picked file is not an image");
            return bitmap;
        }
    }

    // Lowers the JPEG quality, then halves the size, until the result fits in maxBytes (0: no limit).
    private static ByteArrayOutputStream compress(Bitmap bitmap, long maxBytes) {
        int quality = 90;
        while (true) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            if (maxBytes <= 0 || bytes.size() <= maxBytes || bitmap.getWidth() < 32 || bitmap.getHeight() < 32)
                return bytes;
            if (quality > 50) {
                quality -= 10;
            } else {
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
                quality = 90;
            }
        }
    }

    private void fail(Throwable error) {
        String message = error.getMessage() == null ? error.toString() : error.getMessage();
        setResult(PickerResults.Companion.RESULT_ERROR, new Intent().putExtra(PickerResults.Companion.EXTRA_ERROR, message));
        finish();
    }
}
