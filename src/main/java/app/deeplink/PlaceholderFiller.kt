/*
 * Replaces bracketed tokens in a form URL with the current login and, when furniture is given, its
 * manufacturer, name and reference.
 */
package app.deeplink

import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.objects.server.Furniture

object PlaceholderFiller {
    fun fillPlaceholders(formUrl: String, furniture: Furniture? = null): String {
        var formUrl = formUrl
        // Matching is case-sensitive and every occurrence is replaced; a missing login becomes an
        // empty string, so "f?u=[LOGIN]" turns into "f?u=".
        if (formUrl.contains("[LOGIN]", false)) {
            val login: String? =
                Model.instance().text(Strings.CREDENTIALS_CURRENT_MAIL)
            formUrl = formUrl.replace("[LOGIN]", login ?: "", false)
        }
        // Without furniture, the manufacturer and product tokens stay in the URL as written.
        if (furniture != null) {
            if (formUrl.contains(
                    "[MANUFACTURER]",
                    false
                )
            ) {
                val providerName: String? = furniture.providerName()
                formUrl = formUrl.replace("[MANUFACTURER]", providerName ?: "", false)
            }
            if (formUrl.contains(
                    "[PRODUCT]",
                    false
                )
            ) {
                val name: String = furniture.name()
                formUrl = formUrl.replace("[PRODUCT]", name, false)
            }
            // This cannot clash with the [PRODUCT] step above: "[PRODUCT]" is not a substring of
            // "[PRODUCT_REF]" because the character after PRODUCT is "_", not "]".
            if (formUrl.contains(
                    "[PRODUCT_REF]",
                    false
                )
            ) {
                val reference: String = furniture.reference(false, true, false)
                formUrl = formUrl.replace("[PRODUCT_REF]", reference, false)
            }
        }
        return formUrl
    }
}
