/*
 * Drives a send of recap views through the steps that CartProcessManager gives for a form type,
 * keeping one step state, one callback pair and one form type per ProcessManager key in EnumMaps.
 * A send enters through startRecapSend or startDirectSendProcess, which both call start; start
 * records the views, callbacks and type, asks the state for its first step and hands it to
 * processStep. Most steps either finish at once and recurse with state.nextStep(), or wait for a
 * dialog, mail or printer callback to do so. END reports success and cancelProcess reports failure
 * and rewinds the state; each callback is removed when used, so it fires at most once per start.
 * The last filled form is kept in formResult and copied into the states, so later sends show it
 * again.
 */
package actions

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import androidx.annotation.IdRes
import app.callbacks3.FormSentListener
import app.configurator.JobRegistry
import app.configurator2.AppController
import app.configurator2.ConfiguratorSettings
import app.deeplink.EmailSender
import app.deeplink.QuoteLabels
import app.deeplink.getActivityString
import app.dialog.ProcessingDialog
import app.dialog.SenderFormDialog
import app.fragments.BaseFragmentController
import app.print.WebViewPrinter
import app.project.callbacks.ProjectFormType
import app.search.ui.BaseView.NavigationEntry
import app.search.ui.RecapView
import cart.CartProcessManager
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.WebViewFormActivity
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.activities.fragments.WebViewCart
import com.talrerel.quadenix.core.controller.controllers.quote.QuoteController
import com.talrerel.quadenix.core.model.enums.cart.SenderFormField
import com.talrerel.quadenix.core.model.objects.runtime.SenderFormResult
import com.talrerel.quadenix.core.model.objects.runtime.price.ConfigurationPrices
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.json.ConfigurationSummary
import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView
import app.util.Pair2
import diagnostics2.ErrorReport
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.io.File
import java.net.URLEncoder
import java.util.EnumMap

/**
 * The sender screen: sends recap views (the cart, a project) through the steps the form type asks
 * for (form, mail, print, web cart, web form, quote connectors), one [CartProcessManager] per
 * [ProcessManager].
 */
class SenderControllerImpl(entry: NavigationEntry) : BaseFragmentController(entry), RecapView {

    /**
     * The tag joins the controller's prefixedKey with the constant's name, so FORM asks for the
     * key of "SenderControllerDialog-FORM".
     */
    enum class DialogTag {
        CONNECTOR,
        FORM;

        fun tag(controller: BaseFragmentController): String = controller.prefixedKey("SenderControllerDialog-$name")
    }

    /** The two ways a send starts; also the key its dialogs carry. */
    enum class ProcessManager {
        /** From a recap (cart, project recap), with the app's form type. */
        RECAP,

        /** With a given form type, without a recap. */
        DIRECT
    }

    /**
     * The sender's handlers for one started process; either may be null on a direct send, which
     * the ?.invoke calls allow for.
     */
    private class Callbacks(val onSuccess: (() -> Unit)?, val onError: (() -> Unit)?)

    /** The quote requests run here; SenderQuote files them by its own keys. */
    val requestScope = JobRegistry(CoroutineScope(SupervisorJob() + Dispatchers.Main))

    /** What is being sent. */
    var recapViews: List<ProjectRecapView>? = null
        private set

    /**
     * A state is created on demand by getStepState and lives as long as the controller, while
     * callbacks and formTypes are replaced on each start of their process.
     */
    private val states = EnumMap<ProcessManager, CartProcessManager>(ProcessManager::class.java)
    private val callbacks = EnumMap<ProcessManager, Callbacks>(ProcessManager::class.java)
    private val formTypes = EnumMap<ProcessManager, ProjectFormType>(ProcessManager::class.java)
    /**
     * One listener object serves the connector dialogs of both processes.
     */
    private val quoteListener = SenderQuote(this)
    /**
     * The last form filled in, set from the QUOTE_FORM dialog or by showFormResult, and handed to
     * each state at start.
     */
    private var formResult: SenderFormResult? = null

    /**
     * Set by openFragment; while it is NO_ID the web cart goes into the activity's overlay
     * container.
     */
    @IdRes
    private var containerId: Int = View.NO_ID

    /**
     * The state is built with the controller's instanceKey on first use, so start, cancelProcess
     * and unbind all work on the same object for a process.
     */
    fun getStepState(process: ProcessManager): CartProcessManager =
        states.getOrPut(process) { CartProcessManager(instanceKey) }

    /**
     * A recap send takes the session's form type, where a direct send is given its own.
     */
    override fun startRecapSend(projects: MutableList<ProjectRecapView>, onSuccess: () -> Unit, onError: () -> Unit) =
        start(ProcessManager.RECAP, projects, AppController.session, onSuccess, onError)

    override fun startDirectSendProcess(
        projects: MutableList<ProjectRecapView>,
        type: ProjectFormType,
        onSuccess: (() -> Unit)?,
        onError: (() -> Unit)?
    ) = start(ProcessManager.DIRECT, projects, type, onSuccess, onError)

    private fun start(
        process: ProcessManager,
        projects: List<ProjectRecapView>,
        type: ProjectFormType,
        onSuccess: (() -> Unit)?,
        onError: (() -> Unit)?
    ) {
        recapViews = projects
        // Callbacks and type are stored before the state starts, so a failing state.start reaches
        // this start's onError through cancelProcess.
        callbacks[process] = Callbacks(onSuccess, onError)
        formTypes[process] = type
        val state = getStepState(process)
        state.title = getSenderTitle()
        // A form filled in the recap is reused, so the form step shows it again.
        state.senderFormResult = formResult
        state.hasStarted = true
        // state.start returns the first step the form type asks for.
        val firstStep = try {
            state.start(type, null, null)
        } catch (e: IllegalArgumentException) {
            // A form type without sending steps (the cart one) is reported, not sent.
            cancelProcess(process)
            activity?.handle(ErrorReport.fromThrowable(e).state)
            return
        }
        processStep(firstStep, process)
    }

    /** Runs [step] of [process]; each step moves to the next one when it is done. */
    fun processStep(step: CartProcessManager.Step, process: ProcessManager) {
        // Without an activity the step is dropped and the process stays started, its callbacks
        // pending until cancelProcess or unbind.
        val activity = activity ?: return
        val state = getStepState(process)
        when (step) {
            CartProcessManager.Step.QUOTE_FORM -> {
                val dialog = SenderFormDialog.newInstance(process, state.title, getActivityString(R.string.validate))
                dialog.listener = object : FormSentListener {
                    override fun onFormSent(sender: Any, formResult: SenderFormResult) {
                        state.senderFormResult = formResult
                        // Kept on the controller too, so the next start of either process shows
                        // this form again.
                        this@SenderControllerImpl.formResult = formResult
                        processStep(state.nextStep(), process)
                    }
                }
                dialog.show(activity.supportFragmentManager, DialogTag.FORM.tag(this))
            }
            CartProcessManager.Step.SEND_MAIL -> {
                // The session type is the fallback when no form type was recorded for the process.
                val type = formTypes[process] ?: AppController.session
                // Only these two form types attach the recap as a PDF.
                val withPdf = type == ProjectFormType.MAIL_WITH_PDF || type == ProjectFormType.QUOTE_FORM_WITH_PDF
                // The mail body is the recap's HTML turned into styled text; a sent mail moves to
                // the next step and a failed one cancels the process.
                val sendMail: (File?) -> Unit = { pdf ->
                    EmailSender.sendEmail(
                        activity,
                        subject = state.title,
                        text = Html.fromHtml(buildHtml(state), Html.FROM_HTML_MODE_LEGACY),
                        email = state.senderFormResult?.stringValueOf(SenderFormField.EMAIL),
                        attachments = pdf?.let { listOf(it) },
                        onSuccess = { processStep(state.nextStep(), process) },
                        onError = { cancelProcess(process) }
                    )
                }
                if (withPdf) {
                    // The PDF goes into the cache directory named after the title, or "recap.pdf"
                    // without one, and the printer's callback passes its result to sendMail.
                    val pdf = File(activity.cacheDir, "${state.title ?: "recap"}.pdf")
                    WebViewPrinter(activity, false, pdf).loadHtml(buildHtml(state)) { sendMail(it) }
                } else {
                    sendMail(null)
                }
            }
            CartProcessManager.Step.PRINT_MAIL -> {
                // Printing is not waited for: the next step starts right after loadHtml is called.
                WebViewPrinter(activity).loadHtml(buildHtml(state))
                processStep(state.nextStep(), process)
            }
            CartProcessManager.Step.SEND_TO_WEBVIEW_CART -> {
                // The container is made visible before the web cart fragment replaces its content.
                val container = if (containerId != View.NO_ID) containerId else activity.overlayContainer.id
                activity.findViewById<View>(container)?.visibility = View.VISIBLE
                val fragment = WebViewCart().apply {
                    arguments = Bundle().also { BaseFragment.putArguments(it, openingMode, instanceKey) }
                }
                activity.supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_from_bottom, R.anim.slide_to_bottom)
                    .replace(container, fragment, "webview_cart_fragment_tag")
                    .commit()
                // The process moves on as soon as the transaction is committed, not when the cart
                // is closed.
                processStep(state.nextStep(), process)
            }
            CartProcessManager.Step.SEND_TO_WEBVIEW_GET -> {
                // Title, first project's name and the form as url parameters; missing values
                // become empty strings.
                val parameters = QuoteController.WebFormParameters(
                    state.title ?: "",
                    recapViews?.firstOrNull()?.project()?.name() ?: "",
                    formParameters(state.senderFormResult)
                )
                activity.startActivity(
                    Intent(activity, WebViewFormActivity::class.java).putExtra("WebFormParametersKey", parameters)
                )
                processStep(state.nextStep(), process)
            }
            CartProcessManager.Step.GENERIC_CONNECTOR,
            CartProcessManager.Step.SPI_CONNECTOR,
            CartProcessManager.Step.ECOLIX_CONNECTOR -> {
                // The dialog learns which process it serves (DialogKey), the step's name and its
                // auto start and auto validate flags.
                val dialog = ProcessingDialog()
                dialog.arguments = Bundle().apply {
                    putSerializable("DialogKey", process)
                    putString("ProcessingIdentifierKey", step.toString())
                    putBoolean("AutoStartKey", step.quoteAutoStart)
                    putBoolean("AutoValidateKey", step.quoteAutoValidate)
                    putString("TitleKey", state.title)
                    putString("ConfirmationMessageKey", getActivityString(R.string.generate_quote))
                    putString("ConfirmationPositiveKey", getActivityString(R.string.validate))
                    putString("ConfirmationNegativeKey", getActivityString(android.R.string.cancel))
                    putString("WaitingMessageKey", getActivityString(R.string.please_wait))
                }
                dialog.listener = quoteListener
                // However the dialog is closed, the process jumps to END, skipping any later steps
                // and calling onSuccess.
                dialog.onDismissed = { processStep(CartProcessManager.Step.END, process) }
                dialog.show(activity.supportFragmentManager, DialogTag.CONNECTOR.tag(this))
            }
            // This step shows nothing here and is passed over.
            CartProcessManager.Step.PASSWORD_POPUP -> processStep(state.nextStep(), process)
            // The success callback is removed as it is called, so a second END for the same start
            // calls nothing.
            CartProcessManager.Step.END -> {
                state.hasStarted = false
                callbacks.remove(process)?.onSuccess?.invoke()
                activity.setOptions(ConfiguratorSettings.ConfiguratorPanel.CART)
            }
        }
    }

    /** Stops [process]: its steps start over next time and its sender is told of the failure. */
    fun cancelProcess(process: ProcessManager) {
        // Rewinding to step 0 and dropping the quote response makes the next start begin from
        // scratch; a second cancel finds no callbacks and calls nothing.
        val state = getStepState(process)
        state.hasStarted = false
        state.stepIndex = 0
        state.quoteResponse = null
        callbacks.remove(process)?.onError?.invoke()
    }

    /**
     * Every state created so far gets the result, not only the running ones.
     */
    override fun showFormResult(result: SenderFormResult?) {
        formResult = result
        states.values.forEach { it.senderFormResult = result }
    }

    /**
     * Nothing is shown here: the mode and container are stored for the web cart step, which reads
     * them.
     */
    override fun openFragment(mode: BaseFragment.OpeningMode, @IdRes containerId: Int) {
        openingMode = mode
        this.containerId = containerId
        ready = true
    }

    override fun getSenderTitle(): String {
        // Without an activity the title is empty.
        val activity = activity ?: return ""
        return QuoteLabels.getQuoteLabel(activity, AppController.session, QuoteLabels.LabelKey.SEND)
    }

    /** The recap's products with their quantities, as the summary JSON the web cart reads. */
    override fun buildContent(): String {
        // Each recap view adds its (configuration, quantity) pair; with no recap views the summary
        // lists no configurations.
        val parameters = ConfigurationSummary.SummaryParameters()
        recapViews.orEmpty().forEach { parameters.configurationsWithQuantity.add(Pair(it.configuration, it.quantity)) }
        return ConfigurationSummary.summaryOf(parameters).toString()
    }

    /** The recap as HTML: each project with its products and quantities, then the total. */
    private fun buildHtml(state: CartProcessManager): String = buildString {
        // For a project "Kitchen" holding 2 of a furniture "Table" the body gets
        // <h3>Kitchen</h3><ul><li>2 x Table</li></ul>; names and title are HTML-encoded, so a "<"
        // in a name stays text.
        append("<html><body>")
        state.title?.let { append("<h2>").append(TextUtils.htmlEncode(it)).append("</h2>") }
        val views = recapViews.orEmpty()
        ProjectRecapView.sortByProject(views).forEach { group ->
            append("<h3>").append(TextUtils.htmlEncode(group.project().name() ?: "")).append("</h3><ul>")
            group.items().forEach { view ->
                append("<li>").append(view.quantity).append(" x ")
                    .append(TextUtils.htmlEncode(view.configuration.furniture().name() ?: ""))
                    .append("</li>")
            }
            append("</ul>")
        }
        // The total covers all views at once, not each project.
        val total = ConfigurationPrices.priceForCartTotal(views.map { Pair2(it.quantity, it.configuration) })
        // The cart total's text holds its own "Total" label.
        append("<p><b>").append(TextUtils.htmlEncode(total)).append("</b></p>")
        append("</body></html>")
    }

    /** The form's fields as url parameters, under the names the quote request uses. */
    private fun formParameters(form: SenderFormResult?): String {
        // No form gives an empty string, without the "?" prefix.
        form ?: return ""
        // A linked map keeps the fields in this order in the query.
        val fields = linkedMapOf(
            SenderFormField.FIRST_NAME to "first_name",
            SenderFormField.LAST_NAME to "last_name",
            SenderFormField.EMAIL to "email",
            SenderFormField.PHONE to "phone",
            SenderFormField.STREET to "street",
            SenderFormField.ZIPCODE to "zipcode",
            SenderFormField.CITY to "city"
        )
        // Fields whose value is null are left out; with only email "a b@x" and city "Lyon" set
        // this gives "?email=a+b%40x&city=Lyon".
        return fields.mapNotNull { (field, key) ->
            form.stringValueOf(field)?.let { key + "=" + URLEncoder.encode(it, "UTF-8") }
        }.joinToString("&", prefix = "?")
    }

    override fun onPause() {
        // A quote request does not outlive the screen: its dialog restarts it when shown again.
        requestScope.cancelAll()
    }

    override fun unbind() {
        // Only processes still marked started are cancelled, so their senders get onError before
        // the controller is unbound.
        states.keys.toList().forEach { process -> if (getStepState(process).hasStarted) cancelProcess(process) }
        super.unbind()
    }
}
