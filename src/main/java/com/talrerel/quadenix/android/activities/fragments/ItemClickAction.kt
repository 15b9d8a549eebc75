/*
 * Acts on a selected settings entry against the settings view holder. A license entry with a text
 * resource opens the file panel and fills it from that raw resource. An about entry passes the
 * about link string to IntentUtils.openUrl. Other entry types do nothing.
 */
package com.talrerel.quadenix.android.activities.fragments

import androidx.fragment.app.FragmentActivity
import com.talrerel.quadenix.android.acova.R
import diagnostics2.ErrorReport
import diagnostics2.ReportHandler
import app.deeplink.TypefaceUtils
import coroutines.ExceptionUtils as IntentUtils
import app.cache.listener.TalrerelItem as AboutItem
import app.cache.listener.LicenseItem
import app.cache.listener.SettingItem
import java.io.IOException

internal class ItemClickAction(
    private val item: SettingItem,
    private val fragment: SettingsFragment,
) : (SettingsFragment.SettingsViewHolder) -> Unit {
    override fun invoke(holder: SettingsFragment.SettingsViewHolder) {
        when (item) {
            is LicenseItem -> {
                // A textRes of 0 means there is no text resource, so the panel is left as it is
                // and its text is cleared.
                if (item.textRes != 0) {
                    // Replace text.
                    holder.setFileVisible(true)
                    try {
                        TypefaceUtils.setTextFromRawResource(holder.fileText, item.textRes)
                    } catch (e: IOException) {
                        val handler: ReportHandler = fragment.messageDisplay!!
                        val errorReport = ErrorReport.from(e)
                        handler.handle(errorReport.state)
                        holder.setFileVisible(false)
                    }
                } else {
                    holder.fileText.setText("")
                }
            }
            is AboutItem -> {
                val activity: FragmentActivity = fragment.requireActivity()
                val address: String = fragment.getString(R.string.about_website_link)
                IntentUtils.openUrl(activity, address)
            }
        }
    }
}
