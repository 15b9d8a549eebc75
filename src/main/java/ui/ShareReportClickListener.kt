package ui

import android.app.Activity
import android.content.Intent
import app.deeplink.DocumentFormatter
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.TalrerelFileProvider

/** Shares the tools' report of the documents that the download could not get (the start screen's snackbar action). */
class ShareReportClickListener(private val activity: Activity) : () -> Unit {
    override fun invoke() {
        val file = DocumentFormatter.getFailedDocumentsFile()
        if (!file.exists()) return
        val intent = Intent(Intent.ACTION_SEND).apply {
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            putExtra(Intent.EXTRA_STREAM, TalrerelFileProvider.getUri(activity, file))
            type = "text/html"
        }
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.tools_share_report)))
    }
}
