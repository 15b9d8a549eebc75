/*
 * Tracks the step sequence of a cart sending process. start maps a ProjectFormType to a fixed step
 * array and returns its first step. nextStep then advances through the array and returns END once
 * past the last step, resetting the index. The key strings are built from the controller key, so
 * each controller key gets distinct key names.
 */
package cart

import android.os.Bundle
import app.search.ui.BaseView.NavigationEntry
import app.project.callbacks.ProjectFormType
import com.talrerel.quadenix.core.model.objects.runtime.SenderFormResult
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.json.quote.QuoteResponse

class CartProcessManager(controllerKey: NavigationEntry) {

    var steps: Array<Step>? = null
    /**
     * Index into steps of the step last returned by start or nextStep.
     */
    var stepIndex: Int = 0
    var hasStarted = false
    var title: String? = null
    var senderFormResult: SenderFormResult? = null
    var quoteResponse: QuoteResponse? = null
    var senderData: Bundle? = null
    var quoteData: Bundle? = null

    val stepKey: String = controllerKey.toString() + "CartProcessManagerStep"
    val cartEmptyingKey: String = controllerKey.toString() + "CartProcessManagerCartEmptying"
    val formResultKey: String = controllerKey.toString() + "CartProcessManagerFormResult"
    val emailKey: String = controllerKey.toString() + "CartProcessManagerEmail"
    val quoteIdentifiedKey: String = controllerKey.toString() + "CartProcessManagerQuoteIdentified"

    fun nextStep(): Step {
        // Example: with quoteFormSteps, start returns QUOTE_FORM, the first nextStep returns
        // SEND_MAIL and the second returns END. With no steps set, every call returns END while
        // the index keeps growing.
        if (++this.stepIndex < steps?.size ?: 0)
            return steps!![this.stepIndex]

        // The index only wraps around when a step list is set
        if (steps != null)
            this.stepIndex = 0
        return Step.END
    }

    /**
     * Throws IllegalArgumentException for form types with no step list, leaving the previous steps
     * and index unchanged.
     */
    fun start(
        senderVersion: ProjectFormType,
        senderData: Bundle?,
        quoteData: Bundle?
    ): Step {
        steps = when (senderVersion) {
            ProjectFormType.PRINT -> printSteps

            ProjectFormType.WEBVIEW_JS_FORM,
            ProjectFormType.WEBVIEW_JS_FORM_WITH_PHOTO,
            ProjectFormType.WEBVIEW_JS_CART -> webviewCartSteps

            ProjectFormType.MAIL,
            ProjectFormType.MAIL_WITH_PDF -> mailSteps

            ProjectFormType.QUOTE_FORM,
            ProjectFormType.QUOTE_FORM_WITH_PDF -> quoteFormSteps

            ProjectFormType.WEBVIEW_URL_PARAMETERS_FORM -> webviewUrlSteps

            ProjectFormType.ECOLIX_QUOTE -> ecolixQuoteSteps
            ProjectFormType.EASY_ORDER_QUOTE -> genericConnectorSteps

            ProjectFormType.SPI_FORM -> spiFormSteps
            ProjectFormType.WIN_FORM -> winFormSteps
            else -> throw IllegalArgumentException("Unsuported sender version : " + senderVersion.name)
        }
        // Restarting resets the index, so a second start begins from the first step.
        stepIndex = 0
        this.senderData = senderData
        this.quoteData = quoteData
        return steps!![stepIndex]
    }

    /**
     * quoteAutoStart and quoteAutoValidate default to false, and only GENERIC_CONNECTOR and
     * SPI_CONNECTOR set them.
     */
    enum class Step (
        val quoteAutoStart: Boolean = false,
        val quoteAutoValidate: Boolean = false
    ) {
        ECOLIX_CONNECTOR,
        END,
        GENERIC_CONNECTOR(
            quoteAutoStart = true
        ),
        PASSWORD_POPUP,
        PRINT_MAIL,
        QUOTE_FORM,
        SEND_MAIL,
        SEND_TO_WEBVIEW_GET,
        SEND_TO_WEBVIEW_CART,
        SPI_CONNECTOR(
            quoteAutoStart = true,
            quoteAutoValidate = true
        ),
        ;
    }

    companion object {

        /**
         * Each array is a fixed order of steps. ECOLIX_QUOTE and EASY_ORDER_QUOTE both resolve to
         * a single GENERIC_CONNECTOR step.
         */
        private val genericConnectorSteps = arrayOf(
            Step.GENERIC_CONNECTOR
        )

        private val ecolixQuoteSteps = arrayOf(
            Step.GENERIC_CONNECTOR
        )

        private val mailSteps = arrayOf(
            Step.SEND_MAIL
        )

        private val printSteps = arrayOf(
            Step.PRINT_MAIL
        )

        private val quoteFormSteps = arrayOf(
            Step.QUOTE_FORM,
            Step.SEND_MAIL
        )

        private val webviewUrlSteps = arrayOf(
            Step.SEND_TO_WEBVIEW_GET
        )

        private val webviewCartSteps = arrayOf(
            Step.SEND_TO_WEBVIEW_CART
        )

        /**
         * The SPI and WIN forms both open with QUOTE_FORM before their connector step.
         */
        private val spiFormSteps = arrayOf(
            Step.QUOTE_FORM,
            Step.SPI_CONNECTOR
        )

        private val winFormSteps = arrayOf(
            Step.QUOTE_FORM,
            Step.GENERIC_CONNECTOR
        )
    }
}
