/*
 * Builds a SEND_MULTIPLE intent to compose an email and starts it through the given context. Each
 * optional argument that is null leaves its extra unset, and each attachment is turned into a URI
 * by TalrerelFileProvider. The result is reported through callbacks: onSuccess after startActivity
 * returns, and onError when no activity can handle the intent.
 */
package app.deeplink

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.talrerel.quadenix.android.util.TalrerelFileProvider
import java.io.File

object EmailSender {

    fun sendEmail(
        context: Context,
        subject: String? = null,
        text: CharSequence? = null,
        email: String? = null,
        cc: String? = null,
        attachments: Collection<File>? = null,
        onSuccess: (() -> Unit)? = null,
        onError: ((ActivityNotFoundException) -> Unit)? = null
    ) {
        try {
            val intent = Intent("android.intent.action.SEND_MULTIPLE",
                Uri.parse("mailto:"))

            intent.type = "text/html"

            if (subject != null) intent.putExtra("android.intent.extra.SUBJECT", subject)

            if (text != null) intent.putExtra("android.intent.extra.TEXT", text)

            // Recipient and CC are each wrapped in a one-element array because these extras take
            // string arrays.
            if (email != null) intent.putExtra("android.intent.extra.EMAIL", arrayOf(email))

            if (cc != null) intent.putExtra("android.intent.extra.CC", arrayOf(cc))

            if (attachments != null) {
                val uris = ArrayList<Uri>()
                attachments.forEach { uris.add(TalrerelFileProvider.getUri(context, it)) }
                // An empty attachment collection adds no STREAM extra at all.
                if (uris.isNotEmpty()) {
                    intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris)
                }
            }

            context.startActivity(intent)
            onSuccess?.invoke()

        } catch (e: ActivityNotFoundException) {
            // Only ActivityNotFoundException is caught here; any other exception, including one
            // from getUri, reaches the caller.
            onError?.invoke(e)
        }
    }
}
