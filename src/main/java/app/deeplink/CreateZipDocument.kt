/*
 * Asks the system to create a zip document and returns the input file paired with the chosen Uri.
 * pendingFile carries the file from createIntent to parseResult.
 */
package app.deeplink

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract
import java.io.File

class CreateZipDocument : ActivityResultContract<File, Pair<File, Uri>?>() {
    var pendingFile: File? = null

    override fun createIntent(context: Context, input: File): Intent {
        pendingFile = input
        return Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            // Drops the last extension, e.g. backup.zip becomes backup; a name with no dot stays
            // whole.
            putExtra(Intent.EXTRA_TITLE, input.name.substringBeforeLast("."))
            type = "application/zip"
        }
    }

    /**
     * Gives null if the result isn't RESULT_OK, no Uri came back, or no file is pending.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): Pair<File, Uri>? =
        intent
            ?.takeIf { resultCode == Activity.RESULT_OK }
            ?.data
            ?.let { data -> pendingFile?.let { file -> Pair(file, data) } }
}
