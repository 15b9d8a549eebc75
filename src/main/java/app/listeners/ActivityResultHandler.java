/*
 * Routes one activity result callback to one of three handlers, chosen by kind; each handler casts
 * target and the result to the types it expects. Kind 0 copies a local file into a document the
 * user picked. Kind 1 reads a picked document as text and shows it as a message. Any other kind
 * handles a photo picker result on a contact form. Streams are closed through closeWithSuppressed
 * along with any failure seen so far, and every throwable, checked or not, leaves through
 * rethrowUnchecked.
 */
package app.listeners;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.common.io.Files;
import com.talrerel.quadenix.android.activities.BaseActivity;
import com.talrerel.quadenix.android.activities.fragments.ScreenshotatorFragment;
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogContactFormFragment;
import com.talrerel.quadenix.android.activities.fragments.catalog.PhotoPickedHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Objects;

import app.configurator2.AppController;
import charsets.CharsetConstants;
import diagnostics2.ErrorReport;
import diagnostics2.ReportHandler;
import picker.PickerResults;
import configurator.scripts.ScriptCallbacks;
import kotlin.io.ByteStreamsKt;
import app.util.Pair2;
import util.AppUtils;

public final class ActivityResultHandler implements ActivityResultCallback  {
    /**
     * Object the callback acts on; its class must match the branch kind selects, otherwise the
     * cast fails with ClassCastException when the result arrives.
     */
    public final Object target;
    /**
     * Branch selector: 0 and 1 are fixed branches, and every other value takes the photo picker
     * branch.
     */
    public final int kind;

    @Override
    public void onActivityResult(Object result) {
        try {
            switch (this.kind) {
            case 0:
                BaseActivity activity = (BaseActivity)this.target;
                Pair2 pair = (Pair2)result;
                AppUtils.checkNotNullParam(activity, "this$0");
                // A null pair means no destination was chosen, so nothing is written.
                if (pair != null) {
                    File file = (File)pair.first;
                    Uri uri = (Uri)pair.second;
                    OutputStream destination = activity.getContentResolver().openOutputStream(uri);
                    // openOutputStream can return null, so that case becomes an explicit failure
                    // instead of a NullPointerException inside the copy.
                    if (destination == null) {
                        throw new IllegalArgumentException("Cannot create the selected file".toString());
                    }
                    Throwable writeFailure = null;
                    try {
                        Files.copy(file, destination);
                    } catch (Throwable t) {
                        // Recorded before rethrowing so the finally block can attach a close
                        // failure to it instead of replacing it.
                        writeFailure = t;
                        throw t;
                    } finally {
                        AppUtils.closeWithSuppressed(destination, writeFailure);
                    }
                }

                return;
            case 1:
                ScreenshotatorFragment fragment = (ScreenshotatorFragment)this.target;
                Uri pickedUri = (Uri)result;
                AppUtils.checkNotNullParam(fragment, "this$0");
                Context context;
                ContentResolver contentResolver;
                InputStream stream;
                // A null Uri, a detached fragment with no context, or no resolver each leave
                // stream null, which ends in the exception below.
                if (pickedUri != null && (context = fragment.getContext()) != null && (contentResolver = context.getContentResolver()) != null) {
                    stream = contentResolver.openInputStream(pickedUri);
                } else {
                    stream = null;
                }

                if (stream == null) {
                    throw new IllegalArgumentException("Cannot open the selected file".toString());
                }

                Throwable readFailure = null;
                try {
                    ScriptCallbacks scriptCallbacks = AppController.Companion.getChooserState().getSummaryView();
                    // Initial capacity is 8192 bytes, or the stream's own estimate if that is
                    // larger; for example, 20000 available gives a 20000-byte buffer. The copy
                    // then reads in 8 KiB chunks until end of stream.
                    int bufferSize = Math.max(8192, stream.available());
                    ByteArrayOutputStream bufferStream = new ByteArrayOutputStream(bufferSize);
                    ByteStreamsKt.copyTo(stream, bufferStream, 8 * 1024);
                    byte[] bytes = bufferStream.toByteArray();
                    AppUtils.checkNotNullExpressionValue(bytes, "buffer.toByteArray()");
                    Charset charset = CharsetConstants.DEFAULT;
                    scriptCallbacks.showMessage(new String(bytes, charset));
                } catch (Throwable t) {
                    readFailure = t;
                    throw t;
                } finally {
                    AppUtils.closeWithSuppressed(stream, readFailure);
                }

                return;
            default:
                CatalogContactFormFragment contactFragment = (CatalogContactFormFragment)this.target;
                ActivityResult activityResult = (ActivityResult)result;
                AppUtils.checkNotNullParam(contactFragment, "this$0");
                AppUtils.checkNotNullParam(activityResult, "result");
                int resultCode = activityResult.getResultCode();
                Intent data = activityResult.getData();
                // -1 is Activity.RESULT_OK and hands the returned intent to PhotoPickedHandler,
                // and 64 is handled as an error. Any other code, such as a cancel, is ignored.
                switch (resultCode) {
                case -1:
                    contactFragment.onRecycler(new PhotoPickedHandler(data, contactFragment));
                    return;
                case 64:
                    ReportHandler reportHandler = contactFragment.getMessageDisplay();
                    AppUtils.checkNotNullNoMessage(reportHandler);
                    ErrorReport.Writer writer = ErrorReport.writer;
                    Objects.requireNonNull(PickerResults.Companion);
                    String error = null;
                    if (data != null) {
                        error = data.getStringExtra("extra.error");
                    }
                    // Uses the picker's error extra when present and a fixed text otherwise, then
                    // shows the wrapped exception through the fragment's message display.
                    String message = error == null ? "Unknown Error!" : error;
                    reportHandler.handle(writer.displayed(new IllegalStateException(message)).getState());
                    return;
                default:
                    return;
                }
            }
        } catch (Throwable undeclared) {
            // Lets IOException and other checked exceptions from the stream calls escape
            // onActivityResult, whose signature declares none.
            throw rethrowUnchecked(undeclared);
        }

    }


    public ActivityResultHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased and never checked, so the original throwable is thrown
        // unchanged. The RuntimeException return type only lets callers write throw before the
        // call.
        throw (T) thrown;
    }
}
