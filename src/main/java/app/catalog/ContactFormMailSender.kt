package app.catalog

import app.deeplink.EmailSender
import app.deeplink.getFlavorString
import app.settings.AppParameters
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogContactFormFragment
import java.io.File

/**
 * Sends the catalog's contact form by mail: the filled fields between the flavour's opening and
 * closing sentences, the wish, and the chosen photos attached. The contact fields are kept, so the
 * next form starts from them.
 */
class ContactFormMailSender(
    private val fragment: CatalogContactFormFragment,
) : (CatalogContactFormFragment.ContactFormViewHolder) -> Unit {
    override fun invoke(holder: CatalogContactFormFragment.ContactFormViewHolder) {
        val context = fragment.requireContext()
        // The same keys the form is prefilled from.
        val fields = listOf(
            Triple(R.string.company, "LAST_COMPANY", holder.companyEditText),
            Triple(R.string.firstname, "LAST_FIRST_NAME", holder.firstNameEditText),
            Triple(R.string.name, "LAST_LAST_NAME", holder.lastNameEditText),
            Triple(R.string.email, "LAST_EMAIL", holder.emailEditText),
            Triple(R.string.street, "LAST_ADDRESS_STREET", holder.streetEditText),
            Triple(R.string.postal_code, "LAST_ADDRESS_ZIPCODE", holder.zipcodeEditText),
            Triple(R.string.city, "LAST_ADDRESS_CITY", holder.cityEditText),
        )
        val text = StringBuilder(context.getFlavorString(R.string.sentence_contact_form_mail_start)).append("\n\n")
        for ((label, key, editText) in fields) {
            val value = editText.text?.toString().orEmpty().trim()
            AppParameters.setStringParameter(context, key, value)
            if (value.isNotEmpty()) text.append(context.getFlavorString(label)).append(" : ").append(value).append('\n')
        }
        text.append('\n').append(holder.wishEditText.text?.toString().orEmpty().trim()).append("\n\n")
            .append(context.getFlavorString(R.string.sentence_contact_form_mail_end))

        // The picked photos are content uris: each is copied to the cache so the mail can attach it.
        val photos = fragment.photoUris.withIndex().mapNotNull { (index, uri) ->
            uri ?: return@mapNotNull null
            val file = File(context.cacheDir, "contact_form_photo_${index + 1}.jpg")
            context.contentResolver.openInputStream(uri)?.use { input ->
                file.outputStream().use { input.copyTo(it) }
                file
            }
        }
        EmailSender.sendEmail(
            context,
            subject = context.getFlavorString(R.string.contact_form),
            text = text.toString(),
            attachments = photos,
            // Once the mail app has the form, the catalog goes back to where the form was opened.
            onSuccess = { fragment.controller.data().items?.goBack() },
        )
    }
}
