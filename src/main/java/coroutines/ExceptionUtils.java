package coroutines;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import metrics.Metrics;
import texture.TextureData;

import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import metrics.Metrics;
import util.AppUtils;

/**
 * Shared helpers for errors, links, file names, display texts and report lines, and two
 * diagnostic switches.
 */
public final class ExceptionUtils {

    /** Logs how long model building steps take. */
    public static boolean timingEnabled;

    /** Shows rendering metrics on screen. */
    public static boolean metricsDisplayEnabled;

    /** Receives the metrics shown while metricsDisplayEnabled is on; set once at start. */
    public static Function1<? super Metrics, Unit> metricsReporter;

    /** Separator between the cells of a report line. */
    public static final String CELL_SEPARATOR = ";";

    /** Whether the device has the system feature (a PackageManager feature name). */
    public static boolean hasFeatureEnabled(final Activity activity, final String featureId) {
        return activity.getPackageManager().hasSystemFeature(featureId);
    }

    /** Builds the activity again, so it shows the current settings. */
    public static void handleActivity(final Activity activity) {
        activity.recreate();
    }

    /**
     * Writes the pixels to directory/fileName, as PNG or as JPEG (quality 90). Without
     * transparent, the image is stored opaque. Null when the format is not a colour one or the
     * file can't be written.
     */
    public static File saveImage(final TextureData.Pixels pixels, final File directory, final String fileName,
                                 final boolean asPng, final boolean transparent) {
        final int width = pixels.getWidth();
        final int height = pixels.getHeight();
        final ByteBuffer buffer = pixels.getPixels();
        buffer.rewind();
        final Bitmap bitmap;
        switch (pixels.getFormat()) {
            case RGBA8888:
                // Bitmap's ARGB_8888 is laid out in memory as R, G, B, A bytes, like the pixels.
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(buffer);
                break;
            case RGB888: {
                final int[] colors = new int[width * height];
                for (int i = 0; i < colors.length; i++) {
                    final int r = buffer.get() & 0xFF;
                    final int g = buffer.get() & 0xFF;
                    final int b = buffer.get() & 0xFF;
                    colors[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
                }
                bitmap = Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
                break;
            }
            case RGB565:
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                bitmap.copyPixelsFromBuffer(buffer);
                break;
            default:
                return null;
        }
        buffer.rewind();
        if (!transparent) {
            bitmap.setHasAlpha(false);
        }
        if (!directory.exists() && !directory.mkdirs()) {
            return null;
        }
        final File file = new File(directory, fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(asPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        } finally {
            bitmap.recycle();
        }
        return file;
    }

    public ExceptionUtils() {
    }

    /** The innermost cause of error. */
    public static Throwable unwrap(final Throwable error) {
        Throwable current = error;
        while (current.getCause() != null && current.getCause() != current) {
            current = current.getCause();
        }
        return current;
    }

    // ---- links

    /** Opens url in a browser; false when no app can show it. */
    public static boolean openUrl(final Context context, final String url) {
        return AppUtils.openUrl(context, url);
    }

    public static void openLink(final Context context, final String url) {
        AppUtils.openUrl(context, url);
    }

    public static boolean isValidUrl(final String url) {
        return URLUtil.isNetworkUrl(url) && Uri.parse(url).getHost() != null;
    }

    // ---- file names

    /** Index of the dot that starts the extension of the last path segment, or -1. */
    public static int findExtensionIndex(final String fileName) {
        final int dot = fileName.lastIndexOf('.');
        final int slash = fileName.lastIndexOf('/');
        return dot > slash + 1 ? dot : -1;
    }

    /** The extension without its dot, or "" when there is none. */
    public static String extensionOf(final String fileName) {
        final int index = findExtensionIndex(fileName);
        return index == -1 ? "" : fileName.substring(index + 1);
    }

    /** The last path segment of url, without query or fragment. */
    public static String fileNameFrom(final String url) {
        final String segment = Uri.parse(url).getLastPathSegment();
        return segment != null ? segment : url;
    }

    /** name with the characters file systems refuse (path separators, reserved and control characters) replaced by '_'. */
    public static String toFileSystemName(final String name) {
        final StringBuilder result = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            final char c = name.charAt(i);
            result.append(c < 0x20 || "\\/:*?\"<>|".indexOf(c) >= 0 ? '_' : c);
        }
        return result.toString();
    }

    /** The absolute path of the local file at path. */
    public static String resolvePath(final String path) {
        return new java.io.File(path).getAbsolutePath();
    }

    /** The path an image loader is given: a network url as is, a local file as its absolute path. */
    public static String displayPath(final String path) {
        return URLUtil.isNetworkUrl(path) ? path : resolvePath(path);
    }

    /** The file: URL of the local file at path. */
    public static String fileUrl(final String path) {
        return Uri.fromFile(new java.io.File(path)).toString();
    }

    // ---- display texts

    /** text with its first letter in upper case. */
    public static String toDisplayTitle(final String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    public static String toDisplayText(final String text) {
        return toDisplayTitle(text);
    }

    /** A title followed by a colon, to precede its value. */
    public static String formatTitle(final String title) {
        return title + " :";
    }

    /** A label followed by a colon, to precede its value. */
    public static String formatLabel(final String label) {
        return toDisplayTitle(label) + " :";
    }

    /** One report line: the cells separated by CELL_SEPARATOR, ended by a line break. */
    public static String joinToLine(final List<String> cells) {
        final StringBuilder line = new StringBuilder();
        for (int i = 0; i < cells.size(); i++) {
            if (i > 0) {
                line.append(CELL_SEPARATOR);
            }
            final String cell = cells.get(i);
            line.append(cell == null ? "" : cell.replace(CELL_SEPARATOR, ",").replace('\n', ' '));
        }
        return line.append('\n').toString();
    }

    // ---- the GLSL of the Lambert, Phong and Velvet shading models (app.shader.StandardShaderSource)

    public static String getVertexShaderSource() {
        return app.shader.StandardShaderSource.vertexShaderSource();
    }

    public static String getLowVertexShaderSource() {
        return app.shader.StandardShaderSource.lowVertexShaderSource();
    }

    /** The fragment shader with the model's helper functions and its specular block. */
    public static String buildFragmentShader(final String functions, final String specular) {
        return app.shader.StandardShaderSource.fragmentShader(functions, specular);
    }

    public static String buildLowFragmentShader(final String functions, final String specular) {
        return app.shader.StandardShaderSource.lowFragmentShader(functions, specular);
    }
}
