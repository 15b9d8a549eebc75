/*
 * Opens non-empty links in LinkActivity and marks the launch as internal through both a static
 * flag and an intent extra. The visibility state works as a one-shot gate: each launch disables
 * it, so repeat requests are dropped until onReturn or onResume enables it again. init marks the
 * controller ready in normal mode.
 */
package app.fragments

import android.content.Intent
import android.net.Uri
import app.search.ui.BaseView
import app.search.ui.ConfigurationView
import com.talrerel.quadenix.android.activities.LinkActivity
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.interfaces.controllers.BarcodesController

class LinkOpeningFragment(instanceKey: BaseView.NavigationEntry) :
    BaseFragmentController(instanceKey), BarcodesController {

    val linkOpeningState: ConfigurationView.VisibilityState =
        ConfigurationView.VisibilityState()

    override fun init() {
        openingMode = BaseFragment.OpeningMode.NORMAL
        ready = true
    }

    override fun openLink(link: String?) {
        // A null or empty link returns here without closing the gate, so the next valid link still
        // opens.
        if (!linkOpeningState.enabled || link == null || link.isEmpty()) return
        linkOpeningState.enabled = false
        val activity = activity!!
        // The static internal-opening flag is set and the extra marks this launch as
        // internal.
        LinkActivity.setInternalOpening(true)
        val intent = Intent(activity, LinkActivity::class.java)
        intent.putExtra("LinkInternalOpeningKey", true)
        intent.data = Uri.parse(link)
        activity.startActivity(intent)
    }

    override fun onReturn() {
        linkOpeningState.enabled = true
    }

    override fun onResume() {
        linkOpeningState.enabled = true
    }
}
