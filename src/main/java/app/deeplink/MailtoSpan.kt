package app.deeplink

import android.text.style.ClickableSpan
import android.view.View

/** A link of a text that writes an e-mail to the address when clicked. */
class MailtoSpan(private val mail: String) : ClickableSpan() {
    override fun onClick(widget: View) {
        EmailSender.sendEmail(widget.context, email = mail)
    }
}
