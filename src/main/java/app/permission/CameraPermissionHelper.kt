package app.permission

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.lang.ref.SoftReference

/**
 * The camera permission: asks for it, and keeps what is to run once it is granted under the
 * request's code until the result comes back ([handleResult]).
 */
object CameraPermissionHelper {

    const val REQUEST_CODE = 1563

    /** What runs when the request of a code is granted, by the request's code. */
    @JvmField
    val CALLBACKS = HashMap<Int, SoftReference<() -> Unit>>()

    @JvmStatic
    fun hasCameraPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    /**
     * True when the permission is granted already; else asks for it and false, and [onGranted]
     * runs once it is granted.
     */
    @JvmStatic
    fun requestCameraPermission(activity: Activity, onGranted: (() -> Unit)?): Boolean {
        CALLBACKS.remove(REQUEST_CODE)
        if (hasCameraPermission(activity)) return true
        if (onGranted != null) CALLBACKS[REQUEST_CODE] = SoftReference(onGranted)
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), REQUEST_CODE)
        return false
    }

    @JvmStatic
    fun ensurePermission(activity: Activity, onGranted: (() -> Unit)?): Boolean =
        requestCameraPermission(activity, onGranted)

    /**
     * The result of one of this helper's requests: runs what waited for it when granted, then tells
     * [onResult] (granted, what waited). False for another request's code.
     */
    @JvmStatic
    fun handleResult(
        activity: Activity,
        requestCode: Int,
        grantResults: IntArray,
        onResult: (Boolean, (() -> Unit)?) -> Unit
    ): Boolean {
        if (requestCode != REQUEST_CODE) return false
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        val callback = CALLBACKS.remove(requestCode)?.get()
        if (granted && !activity.isFinishing) callback?.invoke()
        onResult(granted, callback)
        return true
    }
}
