/*
 * Holds the lifecycle state every screen controller shares: the activity it is bound to, a ready
 * flag and an opening mode, which bind sets and unbind clears. Saved state goes into a Bundle
 * under keys prefixed with the instance key, so several controllers can share one Bundle. Restore
 * reads each key only when it is present. The resource helpers and isBottomUiEnabled need a bound
 * activity and throw a NullPointerException otherwise.
 */
package app.fragments

import android.os.Bundle
import androidx.annotation.ArrayRes
import androidx.annotation.BoolRes
import app.search.ui.BaseView
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.BaseActivity
import com.talrerel.quadenix.android.activities.fragments.BaseFragment

abstract class BaseFragmentController constructor(
    val instanceKey: BaseView.NavigationEntry
) : BaseView {

    @JvmField
    var activity: BaseActivity? = null

    @JvmField
    var ready: Boolean = false

    var openingMode = BaseFragment.OpeningMode.NORMAL

    override val isReady2: Boolean
        get() = ready

    /**
     * This is open so subclasses can react to changes; both restore and unbind go through it.
     */
    open fun setReady(ready: Boolean) { this.ready = ready }

    /**
     * The instance key's toString is joined directly to the tag, with no separator.
     */
    fun prefixedKey(tag: String): String {
        return instanceKey.toString() + tag
    }

    override fun bind(activity: BaseActivity) {
        this.activity = activity
    }

    override fun onStart() {

    }

    override fun onPause() {

    }

    override fun onResume() {

    }

    override fun onReturn() {

    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable(prefixedKey("FRAGMENT_OPENING_MODE"), openingMode)
        outState.putBoolean(prefixedKey("FRAGMENT_READYNESS"), isReady2)
    }


    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) return
        if (savedInstanceState.containsKey(prefixedKey("FRAGMENT_OPENING_MODE"))) {
            // The cast throws a ClassCastException if the stored value is not an OpeningMode.
            openingMode = savedInstanceState.getSerializable(
                prefixedKey("FRAGMENT_OPENING_MODE")
            ) as BaseFragment.OpeningMode
        }
        if (savedInstanceState.containsKey(prefixedKey("FRAGMENT_READYNESS"))) {
            setReady(savedInstanceState.getBoolean(prefixedKey("FRAGMENT_READYNESS")))
        }
    }

    override fun unbind() {
        // The ready flag is reset through setReady while the activity is still set, so overrides
        // can still reach it.
        setReady(false)
        activity = null
    }

    fun getBooleanResource(@BoolRes keyId: Int): Boolean {
        return activity!!.resources.getBoolean(keyId)
    }

    fun getStringArrayResource(@ArrayRes keyId: Int): Array<String> {
        return activity!!.resources.getStringArray(keyId)
    }

    val isBottomUiEnabled: Boolean
        get() {
            val activity = activity!!
            // The value is cached on the activity, so it is resolved once per activity and shared
            // by every controller bound to it.
            if (activity.bottomMenuUi == null) {
                activity.bottomMenuUi = activity.resources.getBoolean(R.bool.configurator_menu_bottom_ui)
            }
            return activity.bottomMenuUi!!
        }

    companion object
}
