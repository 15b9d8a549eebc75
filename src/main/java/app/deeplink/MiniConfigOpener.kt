/*
 * Turns a mini-config text into a Configuration as an AsyncRequest, then opens it in the
 * configurator. execute performs the lookup and packs the result with a string resource for the
 * error message. deliverResult hands the configuration to ConfiguratorOpener as a clean load, with
 * errors routed through a SwitchedErrorConsumer built on the activity.
 */
package app.deeplink

import app.fragments.SwitchedErrorConsumer
import app.callbacks3.AsyncRequest
import app.callbacks3.AsyncRequest.AsyncResponse
import app.caldaro.ProjectEditState
import app.configurator.ConfiguratorOpener
import app.configurator.DisposableRegistry
import app.configurator.MiniConfigGetter
import app.error.MessageException
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.BaseActivity
import com.talrerel.quadenix.core.model.objects.runtime.Configuration

class MiniConfigOpener(
    private val activity: BaseActivity,
    private val subscriptions: DisposableRegistry
) : AsyncRequest<Configuration> {

    override suspend fun execute(text: String): AsyncResponse<Configuration> =
        try {
            // On success the response pairs the configuration with error_generic.
            AsyncResponse(
                MiniConfigGetter.retrieveConfigurationFromMiniConfig(text),
                R.string.error_generic
            )
        } catch (e: Throwable) {
            e.printStackTrace()
            // A MessageException maps to the no-network message, and any other failure maps to the
            // bad-project-code message.
            val errorCode =
                if (e is MessageException)
                    R.string.sentence_no_network
                else
                    R.string.error_bad_project_code
            AsyncResponse(
                null,
                errorCode
            )
        }

    /**
     * configuration is asserted non-null, so this must only be reached with a successful response;
     * a null throws NullPointerException.
     */
    override fun deliverResult(additional: Any, text: String, configuration: Configuration?) {
        ConfiguratorOpener.openConfiguration(
            subscriptions,
            configuration!!,
            ProjectEditState.ProjectOperation.CLEAN_LOAD_CONFIG,
            SwitchedErrorConsumer(
                ActivityErrorHandler(activity),
                activity,
                2
            )
        )
    }
}
