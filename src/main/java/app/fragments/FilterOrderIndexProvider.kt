/*
 * Finds the spinner position of the stored filter order by matching its integer, as text, against
 * the filter_order_values array.
 */
package app.fragments

import android.content.Context
import com.talrerel.quadenix.android.acova.R
import app.settings.AppParameters

class FilterOrderIndexProvider(private val host: SettingsController) : (Context) -> Int {
    override fun invoke(it: Context): Int {
        // Returns -1 when the stored value is not in the array.
        return host.getStringArrayResource(R.array.filter_order_values).asList()
            .indexOf(AppParameters.getCachedInt(it, "FILTER_ORDER").toString())
    }
}
