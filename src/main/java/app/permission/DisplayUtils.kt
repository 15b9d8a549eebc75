package app.permission

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.util.TypedValue
import androidx.annotation.FractionRes
import androidx.annotation.IntegerRes

/** Screen sizes, unit conversions and the app's integer and fraction settings. */
object DisplayUtils {

    /**
     * The value of [options] whose integer resource equals the integer of [resId]; [default] when
     * none does.
     */
    @JvmStatic
    fun <T> getIntegerResOrDefault(context: Context, @IntegerRes resId: Int, options: Map<Int, T>, default: T): T {
        val resources = context.resources
        val value = resources.getInteger(resId)
        for ((optionRes, option) in options) {
            if (resources.getInteger(optionRes) == value) return option
        }
        return default
    }

    /** A fraction resource as a plain float (the app's fractions hold plain floats; references resolved). */
    @JvmStatic
    fun getFloatRes(context: Context, @FractionRes resId: Int): Float =
        TypedValue().also { context.resources.getValue(resId, it, true) }.float

    /** [value] given in [unit] (a TypedValue.COMPLEX_UNIT_* constant), in pixels. */
    @JvmStatic
    fun convertDimension(context: Context, unit: Int, value: Number): Float =
        TypedValue.applyDimension(unit, value.toFloat(), context.resources.displayMetrics)

    /** [dp] density-independent pixels in whole pixels. */
    @JvmStatic
    fun dpToPx(context: Context, dp: Number): Int =
        convertDimension(context, TypedValue.COMPLEX_UNIT_DIP, dp).toInt()

    @JvmStatic
    fun dpToPixels(context: Context, dp: Number): Int = dpToPx(context, dp)

    /** The size of [activity]'s display in pixels. */
    @JvmStatic
    fun screenSize(activity: Activity): Point {
        val size = Point()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val bounds = activity.windowManager.currentWindowMetrics.bounds
            size.set(bounds.width(), bounds.height())
        } else {
            @Suppress("DEPRECATION")
            activity.windowManager.defaultDisplay.getSize(size)
        }
        return size
    }

    @JvmStatic
    fun getScreenSize(activity: Activity): Point = screenSize(activity)

    /** The rotation of [activity]'s display (its window's), a Surface.ROTATION_* constant. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getRotation(activity: Activity): Int = activity.windowManager.defaultDisplay.rotation
}
