/*
 * Contract for a view that reports through ReportHandler and shows messages, titles, loading state
 * and options, manages action bar listeners and builds a BaseView for each navigation entry.
 */
package app.ui.contract

import app.configurator2.ConfiguratorSettings
import app.search.ui.BaseView
import com.talrerel.quadenix.android.activities.BaseActivity
import diagnostics2.ReportHandler

interface MessageDisplay : ReportHandler {
    fun setOptions(vararg options: ConfiguratorSettings.ConfiguratorPanel)
    fun setLoading(loading: Boolean)
    fun setCancelable(cancelable: Boolean)
    /**
     * Only message is required; code defaults to 0, title and action to null, and cancelable to
     * false.
     */
    fun displayMessage(
        message: String,
        code: Int = 0,
        title: String? = null,
        action: (() -> Unit)? = null,
        cancelable: Boolean = false
    )

    fun setSubtitle(subtitle: CharSequence)
    fun setTitle(title: CharSequence)
    fun setValue(value: Any)
    val color: Int
    fun addListener(listener: BaseActivity.ActionBarBehavior?)

    val layoutId: Int
    fun removeListener(listener: BaseActivity.ActionBarBehavior?)
    fun hasItem(item: Any?): Boolean
    fun createAdapter(entry: BaseView.NavigationEntry): BaseView?
    fun select(item: Any)
}
