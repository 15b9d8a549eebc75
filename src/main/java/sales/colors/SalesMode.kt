package sales.colors

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import androidx.annotation.ColorInt
import app.permission.DisplayUtils
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import java.math.BigDecimal

/**
 * The app's procedure for tinting or not items is to :
 *    * get sales value;
 *    * if null, return null;
 *    * get integer value from resID `sales_coefficient_value`;
 *      * for sales_coefficient_none, return null;
 *      * for sales_coefficient_tousalon, pick a color from the range the value falls in
 */
internal enum class SalesMode {

  NONE, TOUSALON;

  companion object {

    /**
     * Cached for the whole process after the first call, so a later change to the resource value
     * is ignored.
     */
    private var currentMode: SalesMode? = null

    private val RED = -0x10000

    private val ORANGE = -0x4000

    private val YELLOW = -0x100

    private val GREEN = -0x6d2fb0

    private val BLUE = -0xff4f10

    /**
     * Get color, applied to _drawable_ item, or `null` to make it invisible.
     */
    fun colorForSales(context: Context, salesCoefficient: BigDecimal?): Int? {
      // A null result makes applyTint hide the view.
      if (salesCoefficient == null) return null

      val salesValue = salesCoefficient.toDouble()

      // The mode is read from resources once, then cached.
      val salesMode = currentMode ?: DisplayUtils.getIntegerResOrDefault(
          context,
          R.integer.sales_coefficient_value,
          mapOf(
              R.integer.sales_coefficient_none to NONE,
              R.integer.sales_coefficient_tousalon to TOUSALON
          ),
          NONE
      ).also { currentMode = it }

      return when (salesMode) {

        // Do not filter/tint anything.
        NONE -> null

        // Tint according to the range of the coefficient.
        TOUSALON -> {
          // Bounds are shared, so the first matching branch wins: 3.0 gives BLUE and 3.2 gives
          // GREEN. Zero, negatives and NaN give null.
          when (salesValue) {
            in (Double.MIN_VALUE .. 3.000) -> BLUE
            in (3.000 .. 3.200) -> GREEN
            in (3.200 .. 3.350) -> YELLOW
            in (3.350 .. 3.400) -> ORANGE
            in (3.400 .. Double.MAX_VALUE) -> RED
            else -> null
          }
        }

      }

    }

    fun applyTint(view: TalrerelImageView?, @ColorInt integer: Int?) {
      // A null view is ignored. Otherwise a null color hides the view (GONE) and any color shows
      // it.
      view ?: return
      when (integer) {
        null -> view.visibility = View.GONE
        else -> {
          view.visibility = View.VISIBLE
          view.setBackgroundTint(ColorStateList.valueOf(integer))
        }
      }
    }

  }

}
