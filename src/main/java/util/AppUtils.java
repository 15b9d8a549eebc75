package util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.CancellationException;

import app.callbacks.MessageCallback;
import app.math.vector.Vector32;
import core.Config2;
import core.GsonFactories;
import diagnostics2.ErrorReport;

/**
 * Shared helpers: null checks in the form the compiled Kotlin code calls them, the app's service
 * provider and device information, and small numeric, hashing and resource helpers.
 * An instance serves as a plain lock object.
 */
public class AppUtils {

    /** True while the scene shows a snapshot state: selection, camera moves and dimensions wait. */
    public static boolean initialized;

    /** The main service provider, installed before the 3D view starts. */
    public static GsonFactories factory;

    /** Offset read once from the configurator settings, then reused. */
    public static Vector32 point3;

    /** Shows messages to the user; installed at start-up. */
    public static MessageCallback messageCallback;

    /**
     * Compound drawable attributes, in resource id order: bottom, end, start, top (indices 0 to 3
     * of the typed array).
     */
    public static final int[] compoundDrawableStyleable = {
        androidx.appcompat.R.attr.drawableBottomCompat,
        androidx.appcompat.R.attr.drawableEndCompat,
        androidx.appcompat.R.attr.drawableStartCompat,
        androidx.appcompat.R.attr.drawableTopCompat
    };

    /** The shape attributes of the tintable buttons (R.styleable.ShapeView, read by index). */
    public static final int[] shapeViewStyleable = com.talrerel.quadenix.android.acova.R.styleable.ShapeView;

    // ---- null checks

    public static void checkNotNullParam(final Object value, final String paramName) {
        if (value == null) {
            throw parameterIsNull(paramName);
        }
    }

    public static void checkNotNullParameter(final Object value, final String paramName) {
        if (value == null) {
            throw parameterIsNull(paramName);
        }
    }

    public static void checkNotNull(final Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static void checkNotNullNoMessage(final Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static void checkNotNull(final Object value, final String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    public static void checkNotNullExpressionValue(final Object value, final String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    public static void throwUninitializedProperty(final String propertyName) {
        throw new IllegalStateException("lateinit property " + propertyName + " has not been initialized");
    }

    private static NullPointerException parameterIsNull(final String paramName) {
        // Frames: getStackTrace, parameterIsNull, the check, then the method whose parameter it is.
        final StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        final String caller = stack.length > 3
            ? stack[3].getClassName() + "." + stack[3].getMethodName()
            : "<unknown>";
        return new NullPointerException(
            "Parameter specified as non-null is null: method " + caller + ", parameter " + paramName);
    }

    // ---- equality and hashing

    public static boolean areEqual(final Object first, final Object second) {
        return first == null ? second == null : first.equals(second);
    }

    public static boolean equalsNullable(final Object first, final Object second) {
        return areEqual(first, second);
    }

    public static int combineHash(final int hash, final int value) {
        return 31 * hash + value;
    }

    public static int combineHash(final int hash, final Object value) {
        return combineHash(hash, value == null ? 0 : value.hashCode());
    }

    // ---- services and device

    /** A new instance of type from the registered provider. */
    public static <T> T createInstance(final Class<T> type) {
        return factory.create(type);
    }

    public static Config2 getConfig() {
        return factory.getConfig();
    }

    public static Config2 current() {
        return factory.getConfig();
    }

    public static Config2 getDeviceInfo() {
        return factory.getConfig();
    }

    public static Config2 getInstance() {
        return factory.getConfig();
    }

    public static Config2 getWindow() {
        return factory.getConfig();
    }

    public static Config2 getTimer() {
        return factory.getConfig();
    }

    public static void log(final String message) {
        if (factory != null) {
            factory.log(message);
        } else {
            Log.i("AppUtils", message);
        }
    }

    public static void logError(final String message) {
        Log.e("AppUtils", message);
    }

    // ---- numbers

    public static boolean isCloseTo(final float value, final float target, final float tolerance) {
        return Math.abs(value - target) <= tolerance;
    }

    /** True when no component is NaN or infinite. */
    public static boolean isFiniteVector(final Vector32 vector) {
        return Float.isFinite(vector.x) && Float.isFinite(vector.y) && Float.isFinite(vector.z);
    }

    public static boolean isZeroVector(final Vector32 vector) {
        return vector.isZero();
    }

    /**
     * Whether value lies between from and until. A missing bound leaves that side open; when
     * both are missing the answer is whenUnbounded.
     */
    public static boolean isLongInRange(final Long from, final Long until, final boolean whenUnbounded,
                                        final long value) {
        if (from == null && until == null) {
            return whenUnbounded;
        }
        return (from == null || value >= from) && (until == null || value <= until);
    }

    /** Sorts the first size elements. */
    public static <T> void sortRange(final T[] elements, final int size, final Comparator<? super T> comparator) {
        Arrays.sort(elements, 0, size, comparator);
    }

    /** Stable sort of the first size elements. */
    public static <T> void mergeSort(final T[] elements, final int size, final Comparator<? super T> comparator) {
        Arrays.sort(elements, 0, size, comparator);
    }

    // ---- errors and resources

    public static void closeWithSuppressed(final AutoCloseable closeable, final Throwable cause) {
        closeFinally(closeable, cause);
    }

    /** Closes closeable; a failure while closing is added to cause when there is one. */
    public static void closeFinally(final AutoCloseable closeable, final Throwable cause) {
        if (closeable == null) {
            return;
        }
        if (cause == null) {
            try {
                closeable.close();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            try {
                closeable.close();
            } catch (Throwable closeFailure) {
                cause.addSuppressed(closeFailure);
            }
        }
    }

    /** The cause of a RuntimeException that only wraps another throwable. */
    public static Throwable unwrapRuntimeException(final Throwable throwable) {
        if (throwable != null && throwable.getClass() == RuntimeException.class && throwable.getCause() != null) {
            return throwable.getCause();
        }
        return throwable;
    }

    /** A message for throwable that can be shown to the user. */
    public static String errorMessage(final Throwable throwable, final Context context) {
        final Throwable cause = unwrapRuntimeException(throwable);
        final String message = cause.getLocalizedMessage();
        return message != null ? message : cause.getClass().getSimpleName();
    }

    /** A displayed error report for throwable, carrying the message from errorMessage. */
    public static ErrorReport.ReportState resolveErrorMessage(final Throwable throwable, final Context context) {
        final ErrorReport.ReportState state = ErrorReport.writer.displayed(throwable).getState();
        state.setMessage(errorMessage(throwable, context));
        return state;
    }

    public static CancellationException newCancellation(final String message, final Throwable cause) {
        final CancellationException exception = new CancellationException(message);
        exception.initCause(cause);
        return exception;
    }

    public static boolean isMediaStoreUri(final Uri uri) {
        return uri != null
            && "content".equals(uri.getScheme())
            && "media".equals(uri.getAuthority());
    }

    /** Opens url in a browser; false when no app can show it. */
    public static boolean openUrl(final Context context, final String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    // ---- the GLSL of the Lambert, Phong and Velvet shading models (app.shader.StandardShaderSource)

    public static String getVertexShaderSource() {
        return app.shader.StandardShaderSource.vertexShaderSource();
    }

    /** The fragment shader with the model's helper functions and its specular block. */
    public static String buildFragmentShader(final String functions, final String specular) {
        return app.shader.StandardShaderSource.fragmentShader(functions, specular);
    }
}
