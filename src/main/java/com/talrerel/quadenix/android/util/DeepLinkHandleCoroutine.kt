/*
 * Resolves a deep-link string into a configuration and opens it, packaged as a suspend function
 * value that takes a coroutine scope. The lookup runs on the caller's dispatcher, and opening the
 * configuration and reporting errors switch to the main dispatcher. Any failure is reported to the
 * manager as a displayable bad-project-code error.
 */
package com.talrerel.quadenix.android.util

import androidx.fragment.app.FragmentActivity
import app.caldaro.ProjectEditState
import app.configurator.ConfiguratorOpener
import app.configurator.MiniConfigGetter
import app.deeplink.getFlavorString
import errors.DisplayableException
import com.talrerel.quadenix.android.acova.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeepLinkHandleCoroutine(
    private val link: String,
    private val manager: AppOpeningManager,
    private val activity: FragmentActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val configuration = MiniConfigGetter.retrieveConfigurationFromMiniConfig(link)
            withContext(Dispatchers.Main) {
                // Opening errors go to manager::reportError through consumerGateway, the same
                // channel the catch block below uses.
                ConfiguratorOpener.openConfiguration(
                    switchingAdapter = manager.openerQueue,
                    configurationToLoad = configuration,
                    projectOperation = ProjectEditState.ProjectOperation.CLEAN_LOAD_CONFIG,
                    consumerGateway = manager::reportError
                )
            }
        } catch (throwable: Throwable) {
            // Throwable is caught, so an exception thrown by openConfiguration inside the first
            // withContext also ends up here as the same bad-code error.
            withContext(Dispatchers.Main) {
                val error = DisplayableException(activity.getFlavorString(R.string.error_bad_project_code), 0)
                manager.reportError(error)
            }
        }
    }
}
