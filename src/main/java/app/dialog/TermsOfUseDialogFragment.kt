/*
 * Shows the terms text with two switches, one for analytics and one for crash reporting. The
 * switches are prefilled from the cached ANALYTICS_STATE and CRASH_REPORTING_STATE booleans, or
 * both turned on when the ForceEnable argument is true. The view holder made in configureBuilder
 * carries the switches to shouldDismissOnPositive. That method saves both values and refreshes the
 * analytics and reporting setup, and onDestroyView drops the holder.
 */
package app.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import app.analytics.AnalyticsTracker
import app.deeplink.getHolderString
import app.settings.AppParameters
import com.talrerel.quadenix.android.TalrerelApplication
import com.talrerel.quadenix.android.acova.R
import ui.widgets.ResourceAwareViewHolder

class TermsOfUseDialogFragment : BaseDialogFragment() {

    companion object {

    }

    private var holder: TermsViewHolder? = null

    @SuppressLint("InflateParams")
    override fun configureBuilder(builder: AlertDialog.Builder) {
        val content = LayoutInflater.from(activity).inflate(R.layout.dialog_terms_of_use, null, false)
        holder = TermsViewHolder(content)

        // ForceEnable defaults to false. requireArguments throws if the fragment has no arguments
        // bundle at all.
        val forceEnable = requireArguments().getBoolean("ForceEnable", false)
        val analyticsEnabled = if (forceEnable) true else AppParameters.getCachedBoolean(requireContext(), "ANALYTICS_STATE")
        val crashReportingEnabled = if (forceEnable) true else AppParameters.getCachedBoolean(requireContext(), "CRASH_REPORTING_STATE")

        holder?.apply {
            analyticsSwitch.isChecked = analyticsEnabled
            crashSwitch.isChecked = crashReportingEnabled
            termsText.text = getHolderString(R.string.cgu_text)
        }

        builder.setView(content)
    }

    /**
     * Both switch values are written before the two refresh calls run. If the view was already
     * destroyed, the holder is null and nothing is saved, but the dialog still dismisses.
     */
    override fun shouldDismissOnPositive(): Boolean {
        holder?.let { holder ->
            AppParameters.setBooleanParameter(holder.context, "ANALYTICS_STATE", holder.analyticsSwitch.isChecked)
            AppParameters.setBooleanParameter(holder.context, "CRASH_REPORTING_STATE", holder.crashSwitch.isChecked)
            AnalyticsTracker.updateAnalyticsState(holder.context.applicationContext)
            TalrerelApplication.refreshReporting(holder.context)
        }
        return true
    }

    override fun onDestroyView() {
        holder = null
        super.onDestroyView()
    }

    private class TermsViewHolder(view: View) : ResourceAwareViewHolder(view) {

        /**
         * Each view is looked up on first access and then kept, and the cast throws if the id
         * resolves to another widget type.
         */
        val termsText: TextView by lazy { findView(R.id.terms_of_use_dialog_text) as TextView }
        val analyticsSwitch: SwitchCompat by lazy { findView(R.id.terms_of_use_dialog_analytics_switch) as SwitchCompat }
        val crashSwitch: SwitchCompat by lazy { findView(R.id.terms_of_use_dialog_crash_switch) as SwitchCompat }

        override fun onCreate(savedInstanceState: Bundle?) {}

    }

}
