/*
 * Maps a project form type and a label key to a string resource for the quote screens, and decides
 * whether a quote can be sent in the current session. getQuoteLabelResId branches first on the key
 * and, for BUTTON, on the global direct-send setting; getQuoteLabel resolves the chosen id through
 * getFlavorString. isQuoteSendable reads the session's form type from AppController and, for cart
 * and quote-style forms, asks the session's QuoteController about a cart URL or required fields.
 */
package app.deeplink

import android.content.Context
import androidx.annotation.StringRes
import app.configurator2.AppController
import app.project.callbacks.ProjectFormType
import app.quote.QuoteController
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.json.quote.QuoteStyle

object QuoteLabels {
    @StringRes
    fun getQuoteLabelResId(version: ProjectFormType, key: LabelKey): Int {
        // Fallback when no branch below assigns a value, e.g. BUTTON with direct send on and
        // ordinal 1, or WIN_FORM with direct send off.
        var result: Int = R.string.quote
        when (key) {
            LabelKey.BUTTON -> if (ModelConfiguration.isDirectSendWithoutRecapEnabled) {
                // Direct-send labels are picked by the form type's position in its enum
                when (version.ordinal) {
                    0 -> result = R.string.cart
                    3 -> result = R.string.website
                    4, 5, 8 -> result = R.string.email
                    6 -> result = R.string.print
                    10 -> result = R.string.buy
                }
            } else {
                when (version) {
                    ProjectFormType.WEBVIEW_JS_CART -> result = R.string.buy
                    ProjectFormType.PRINT -> result = R.string.print
                    // WIN_FORM keeps the R.string.quote default instead of the send label that the
                    // other unlisted types get.
                    ProjectFormType.WIN_FORM -> {}
                    else -> result = R.string.gamepad_send
                }
            }

            // SEND yields the action verb for the form type, and types not listed here fall back
            // to generate_quote.
            LabelKey.SEND -> when (version) {
                ProjectFormType.PRINT -> result = R.string.print
                ProjectFormType.CART -> result = R.string.add_to_cart
                ProjectFormType.FURNITURE_LINK -> result = R.string.see_on_website
                ProjectFormType.WEBVIEW_JS_CART -> result = R.string.buy
                ProjectFormType.WEBVIEW_JS_FORM, ProjectFormType.WEBVIEW_JS_FORM_WITH_PHOTO, ProjectFormType.SPI_FORM, ProjectFormType.WEBVIEW_URL_PARAMETERS_FORM -> result =
                    R.string.request_quote

                ProjectFormType.MAIL, ProjectFormType.MAIL_WITH_PDF, ProjectFormType.QUOTE_FORM, ProjectFormType.QUOTE_FORM_WITH_PDF -> result =
                    R.string.send_by_mail

                else -> result = R.string.generate_quote
            }

            // Only WIN_FORM and SPI_FORM use the quote-failure sentence as the offline title;
            // every other type asks for a connection.
            LabelKey.NO_NETOWRK_TITLE -> when (version) {
                ProjectFormType.WIN_FORM, ProjectFormType.SPI_FORM -> result =
                    R.string.sentence_quote_fail

                else -> result = R.string.connection_required
            }
        }
        return result
    }

    fun getQuoteLabel(context: Context, version: ProjectFormType, key: LabelKey): String {
        return context.getFlavorString(getQuoteLabelResId(version, key))
    }

    fun isQuoteSendable(context: Context): Boolean {
        // A null session matches no case and falls through to return true.
        val version: ProjectFormType? = AppController.getSession()
        when (version) {
            ProjectFormType.WEBVIEW_JS_CART -> {
                val pdfController: QuoteController =
                    AppController.getQuoteOperations() as QuoteController
                return pdfController.getCartUrl() != null
            }

            ProjectFormType.EASY_ORDER_QUOTE, ProjectFormType.WIN_FORM, ProjectFormType.ECOLIX_QUOTE -> {
                val pdfController: QuoteController =
                    AppController.getQuoteOperations() as QuoteController
                val style: QuoteStyle? = pdfController.quoteStyle()
                // Without a quote style there is nothing to check, so the quote counts as
                // sendable.
                if (style == null) return true
                when (style) {
                    // Checks grow with the style: EASY_ORDER also sets the first flag, and WIN
                    // sets the third as well (styles in their enum's order).
                    QuoteStyle.ECOLIX -> return pdfController.hasRequiredFields(
                        false,
                        true,
                        false,
                        true
                    )

                    QuoteStyle.EASY_ORDER -> return pdfController.hasRequiredFields(
                        true,
                        true,
                        false,
                        true
                    )

                    QuoteStyle.WIN -> return pdfController.hasRequiredFields(
                        true,
                        true,
                        true,
                        true
                    )
                }
            }

            // Web-form types are sendable only when the flavor supplies a non-empty JS link
            // string.
            ProjectFormType.WEBVIEW_JS_FORM, ProjectFormType.WEBVIEW_JS_FORM_WITH_PHOTO -> return !context.getFlavorString(R.string.web_form_js_link).isEmpty()
            else -> {}
        }
        // Types not handled above, such as PRINT, are always sendable.
        return true
    }

    enum class LabelKey {
        BUTTON,
        NO_NETOWRK_TITLE,
        SEND
    }
}
