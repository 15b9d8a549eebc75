/*
 * Sends a cart's quote when a ProcessingDialog starts its connector step. The dialog tag selects
 * the QuoteController path or the SpiConnector path, which runs on the IO dispatcher and stores
 * the response on the CartProcessManager. The code then switches to the main thread and fills the
 * connector dialog with a result message, buttons and step transitions. Any failure goes to
 * handleError, which shows an error state or dismisses the dialog, cancels the process and reports
 * the error. Pausing the dialog cancels the connector job and the process.
 */
package actions

import analytics2.AnalyticsDelegate
import analytics2.AnalyticsHub
import app.api.calls.SpiConnector
import app.configurator2.AppController
import app.configurator2.ConfiguratorSettings
import app.deeplink.getActivityString
import app.deeplink.getFlavorString
import app.deeplink.getFragmentString
import app.dialog.ProcessingDialog
import app.project.callbacks.ProjectFormType
import app.quote.QuoteController
import cart.CartProcessManager
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.BaseActivity
import com.talrerel.quadenix.core.model.objects.runtime.SenderFormResult
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.json.quote.QuoteResponseAction
import coroutines.ExceptionUtils
import diagnostics2.ErrorReport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException

public class SenderQuote internal constructor(private val controller: SenderControllerImpl) : ProcessingDialog.ProcessingListener {
	/**
	 * Key under which the connector job is submitted, so that onProcessingPaused can cancel it
	 * with cancelJobs.
	 */
	private enum class FragmentTag {
		CONNECTOR
	}

	/**
	 * Throws if the controller no longer holds an activity, and every step here reads it.
	 */
	private val activity: BaseActivity get() = controller.activity!!

	/** Handle an error occurred while processing the current [CartProcessManager]. Process will stop here. */
	private fun handleError(process: SenderControllerImpl.ProcessManager, error: Throwable) {
		val dialog = activity.supportFragmentManager.findFragmentByTag(SenderControllerImpl.DialogTag.CONNECTOR.tag(controller)) as ProcessingDialog?
		if (null != dialog) {
			val errorString = activity.getFlavorString(R.string.sentence_quote_fail)
			// Only a resumed dialog is changed in place; otherwise it is dismissed with state loss
			// allowed, since a plain dismiss after the state is saved throws.
			if (dialog.isResumed) {
				dialog.state = ProcessingDialog.ProcessingState.ERROR
				dialog.resultMessage = errorString
				dialog.dismissButtonText = dialog.getFragmentString(R.string.close)
				dialog.requireActivity().runOnUiThread { dialog.setNextStateButton() }
			} else {
				dialog.dismissAllowingStateLoss()
			}
		}
		// The process is cancelled whether or not the dialog was found.
		controller.cancelProcess(process)
		activity.handle(ErrorReport.fromThrowable(error).state)
	}

	/** Requests the quote for the cart through the [QuoteController]. */
	@Throws(Exception::class)
	private suspend fun processGenericConnector(cart: CartProcessManager) {
		val quoteController = AppController.getQuoteOperations() as QuoteController
		// A missing form result becomes an empty SenderFormResult and missing recap views become
		// an empty list, so the request still goes out.
		cart.quoteResponse = quoteController.requestQuote(
			cart.senderFormResult ?: SenderFormResult(),
			controller.recapViews ?: listOf()
		)

		// The event is sent only after the request returns without throwing.
		AnalyticsHub.generalAnalytics.sendEvent(AnalyticsDelegate.EventAction.SEND_QUOTE)
	}

	/** Process the [SenderFormResult] using [SpiConnector]. */
	@Throws(Exception::class)
	private suspend fun processSpiConnector(cart: CartProcessManager) {
		val spi = SpiConnector
		// Unlike the generic path, null recap views throw here; the catch in onProcessingStarted
		// routes that to handleError.
		cart.quoteResponse = spi.sendProject(
			activity,
			controller.recapViews!!,
			cart.senderFormResult ?: SenderFormResult()
		)

		AnalyticsHub.generalAnalytics.sendEvent(AnalyticsDelegate.EventAction.SEND_QUOTE)
	}

	override fun onProcessingStarted(attached: Any, tag: String?) {
		val process = attached as SenderControllerImpl.ProcessManager
		val cart = controller.getStepState(process)

		// Any Throwable from the request, from the response handling or from the UI updates
		// reaches the catch below and is handled on the main thread.
		controller.requestScope.submitJob(FragmentTag.CONNECTOR, Dispatchers.IO) {
			try {
				// Tags other than the two connector steps return without touching the dialog or
				// the process.
				if (tag == CartProcessManager.Step.GENERIC_CONNECTOR.toString()) processGenericConnector(cart)
				else if (tag == CartProcessManager.Step.SPI_CONNECTOR.toString()) processSpiConnector(cart)
				else return@submitJob

				withContext(Dispatchers.Main) {
					activity.setOptions(ConfiguratorSettings.ConfiguratorPanel.CART)
					val dialog = activity.supportFragmentManager.findFragmentByTag(SenderControllerImpl.DialogTag.CONNECTOR.tag(controller)) as ProcessingDialog?
					val quoteResult = cart.quoteResponse
					// A request that returns no response is treated as a failure.
					if (quoteResult == null) {
						handleError(process, NullPointerException("The quote result was not correctly generated."))
					} else {
						val successMessageId = when (AppController.getSession()) {
							ProjectFormType.ECOLIX_QUOTE -> R.string.sentence_quote_ecolix_generated
							else -> R.string.sentence_quote_generated
						}
						var text = activity.getFlavorString(successMessageId)
						// The text becomes the success message, a blank line, the quote number
						// label, then the identifier wrapped in bold tags.
						if (quoteResult.displayQuoteId) {
							text = StringBuilder(text)
								.append("\n").append("\n")
								.append(activity.getFlavorString(R.string.quote_number))
								.append("<b> ").append(quoteResult.quoteIdentifier).append("</b>")
								.toString()
						}
						val buttons: Int?
						val nextStep: (() -> Unit)?
						val dismissText: Int
						when (quoteResult.action) {
							// This exception is caught below, so the dialog ends in the error
							// state.
							QuoteResponseAction.OPEN_APP -> throw IllegalArgumentException("App opening is not yet supported")
							QuoteResponseAction.OPEN_URL -> {
								buttons = R.string.open_quote
								// If the URL cannot be opened, a generic error is reported with
								// the URL attached as its text.
								nextStep = {
									val urlToOpen = quoteResult.urlToOpen
									if (!ExceptionUtils.openUrl(activity, urlToOpen)) {
										val report = ErrorReport.fromException(
											IOException(
												activity.getFlavorString(R.string.error_generic)
											)
										)
										report.withText(urlToOpen)
										activity.handle(report.state)
									}
								}
								dismissText = R.string.close
							}
							QuoteResponseAction.DISPLAY_MESSAGE -> {
								buttons = null
								nextStep = null
								dismissText = R.string.ok
							}
						}

						// If the dialog is not found, nothing is shown and the process is not
						// advanced.
						dialog?.run {
							val confirmText: String? = buttons?.let { controller.getActivityString(it) }
							// Confirm moves the process to the step after its current one, then
							// runs the action-specific follow-up; dismiss jumps straight to END.
							val confirmAction: () -> Unit = {
								controller.processStep(controller.getStepState(process).nextStep(), process)
								nextStep?.invoke()
							}

							val dismissString = controller.getActivityString(dismissText)
							val dismissAction: () -> Unit = { controller.processStep(CartProcessManager.Step.END, process) }
							if (isResumed) {
								confirmButtonText = confirmText
								onConfirmed = confirmAction
								dismissButtonText = dismissString
								onDismissed = dismissAction
								resultMessage = text
								state = ProcessingDialog.ProcessingState.RESULTS
								// With autoValidate the dialog confirms and closes itself without
								// waiting for the user.
								if (autoValidate) {
									//simulate a confirm button click.
									if (state != ProcessingDialog.ProcessingState.ERROR) onConfirmed?.invoke()
									dismiss()
								} else requireActivity().runOnUiThread { setNextStateButton() }
							} else dismissAllowingStateLoss()
						}
					}
				}
			} catch (error: Throwable) {
				withContext(Dispatchers.Main) {
					handleError(process, error)
				}
			}
		}
	}

	override fun onProcessingPaused(attached: Any, tag: String?) {
		// Only connector steps cancel the running job, but the process is cancelled for any tag.
		if (tag == CartProcessManager.Step.GENERIC_CONNECTOR.toString() || tag == CartProcessManager.Step.SPI_CONNECTOR.toString()) {
			controller.requestScope.cancelJobs(FragmentTag.CONNECTOR)
		}

		controller.cancelProcess(attached as SenderControllerImpl.ProcessManager)
	}
}
