/*
 * Routes clicks through one listener: the constructor fixes a target object and an integer kind,
 * and onClick picks the action by kind, casting the target to the type that kind expects. Callers
 * must pair each kind with a target of the matching type, because a mismatched pair throws a
 * ClassCastException at click time. Kinds that unwrap a controller with !! also need that
 * controller set by the time of the click. Any kind outside 0 to 24 falls to the last branch,
 * which treats the target as an EditText.
 */
package app.listeners

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import app.cache.listener.SliderItem
import app.configurator2.AppController
import app.deeplink.getFragmentString
import app.deeplink.ViewStyleHelper.hideKeyboard
import app.dialog.RatingClickListener
import app.dialog.RatingDeclineListener
import app.dialog.RatingDialogFragment
import app.ui.callback.ActionDispatcher
import app.gallery.SettingsAdapter
import popup.PopupArrows
import ui.widgets.Showcase
import app.videoplayer.VideoController
import app.visualization.ar.ActionClickListener as ArOverlay
import analytics2.AnalyticsHub
import analytics2.ScreenshotSharedJob
import app.splashscreen.SplashFragment
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.BaseActivity
import com.talrerel.quadenix.android.activities.WebViewClassicActivity
import com.talrerel.quadenix.android.activities.fragments.CartFragment
import com.talrerel.quadenix.android.activities.fragments.WebViewCart
import com.talrerel.quadenix.android.activities.fragments.WebViewSimple
import com.talrerel.quadenix.android.activities.fragments.CartGoBackAction
import com.talrerel.quadenix.android.activities.fragments.WebViewGoBackAction
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogContactFormFragment
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogParametricBaseFragment
import com.talrerel.quadenix.android.activities.fragments.datasheet.FurnitureAlbumFragment
import com.talrerel.quadenix.android.activities.fragments.projects.ProjectFragment
import com.talrerel.quadenix.android.activities.fragments.visualization.ToolAlbumFullscreen
import com.talrerel.quadenix.android.activities.fragments.visualization.ToolRecap
import com.talrerel.quadenix.android.activities.fragments.visualization.VisualizationMainFragment
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.Chooser_Container
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigation_Base
import com.talrerel.quadenix.android.util.TalrerelFileProvider
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem

/**
 * Holds no state besides the target and kind, and keeps a strong reference to the target for as
 * long as the listener stays attached to a view.
 */
class OnClickDispatcher(
        private val target: Any,
        private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            // Finishes this activity and the activities below it in the same task that share its
            // affinity.
            0 -> (target as BaseActivity).finishAffinity()
            1 -> (target as BaseActivity.DismissCallback).onThemeUpdatedAfterDelay()
            2 -> (target as WebViewClassicActivity).webView?.goBack()
            3 -> (target as CartFragment).cartController!!.reload()
            4 -> (target as WebViewCart).onRecycler(CartGoBackAction)
            5 -> (target as WebViewSimple).onRecycler(WebViewGoBackAction)
            6 -> (target as CatalogContactFormFragment).onValidate()
            7 -> with(target as CatalogParametricBaseFragment<*>) {
                // Content loads only when the controller reports isReady2 and refreshAndCheckEmpty
                // returns true; the keyboard of the focused view is hidden before loading.
                if (controller!!.isReady2 && refreshAndCheckEmpty()) {
                    hideKeyboard(requireActivity().currentFocus)
                    loadContent()
                }
            }
            8 -> (target as FurnitureAlbumFragment).controller!!.save()
            9 -> with(target as RatingDialogFragment) {
                // Records acceptance of the first rating question, then turns the same dialog into
                // the follow-up question: new message and button labels, the choices view hidden,
                // and each button given its new listener.
                AppController.getInstance().dispatch(ActionDispatcher.Action.RATING_TEST_ACCEPT)
                beginTransition()
                setMessage(R.string.sentence_rating_real)
                setPositiveText(R.string.yes)
                setNegativeText(R.string.no)
                setLaterText(R.string.next_time)
                choicesView?.visibility = View.GONE
                positiveButton?.setOnClickListener(RatingClickListener.POSITIVE)
                negativeButton?.setOnClickListener(RatingDeclineListener.NEGATIVE)
                laterButton?.setOnClickListener(RatingClickListener.LATER)
            }
            10 -> (target as ProjectFragment).controller?.showDeleteAllDialog()
            11 -> (target as ToolAlbumFullscreen).controller?.isLoaded()
            12 -> (target as ToolRecap).recapController!!.resetToList()
            13 -> (target as ConfigurationViewCategoryChooser).let {
                AppController.getInstance().configurator().presenter.showShadeCategory(it.firstCategory())
            }
            14 -> {
                with(target as VisualizationMainFragment.PendingAction) {
                    // With a screenshot file the branch reports the share and opens a chooser;
                    // runIfPending runs only when there is no file, because the inner chain ends
                    // in Unit and so never hands null to the elvis operator.
                    AppController.getInstance().configurator().screenshot().screenshotFile?.let { imageFile ->
                        // Reports the shared screenshot before opening the share chooser
                        val shareJob = ScreenshotSharedJob(AnalyticsHub.generalAnalytics)
                        // The job is invoked with the job manager and is skipped when either the
                        // app instance or its manager is null.
                        AppController.instanceOrNull()?.jobManager?.let(shareJob)
                        Intent().apply {
                            action = Intent.ACTION_SEND
                            // Lets the app picked in the chooser read the file-provider URI placed
                            // in EXTRA_STREAM.
                            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                            putExtra(
                                    Intent.EXTRA_STREAM,
                                    TalrerelFileProvider.getUri(
                                            fragment.requireActivity(),
                                            imageFile
                                    )
                            )
                            // The recipient and subject extras are added only for non-blank
                            // strings, so a blank resource adds no extra.
                            fragment.getFragmentString(R.string.screenshot_default_email)
                                    .let {
                                        if (!it.isBlank()) putExtra(Intent.EXTRA_EMAIL, arrayOf(it))
                                    }
                            fragment.getFragmentString(R.string.screenshot_mail_subject)
                                    .let {
                                        if (!it.isBlank()) putExtra(Intent.EXTRA_SUBJECT, it)
                                    }
                            type = "image/*"
                        }.let {
                            fragment.startActivity(
                                    Intent.createChooser(it, fragment.getFragmentString(R.string.share))
                            )
                        }
                    } ?: runIfPending()
                }
            }
            15 -> (target as ArOverlay).action.invoke()
            16 -> (target as Chooser_Container.ViewHolder).run {
                // Toggles the tool panel: the opposite of its current open flag.
                setToolsOpen(
                        !toolsOpenFlag
                )
            }
            17 -> (target as ChooserNavigation_Base).postRefreshWithFlags(
                    false,
                    false
            )
            18 -> (target as SplashFragment).show()
            19 -> (target as ConfigurationViewItem).let {
                AppController.getInstance().configurator().presenter.showConfiguration(it)
            }
            20 -> with(target as SliderItem) {
                // Steps down and clamps at minValue: with currentValue 3, step 5 and minValue 0
                // the result is max(0, -2) = 0; the listener is called even when the value was
                // already at the minimum.
                currentValue = Math.max(minValue, currentValue - step)
                changeListener.invoke(this, currentValue)
            }
            21 -> (target as SettingsAdapter.SettingsViewHolder).switchView!!.toggle()
            // Flips playWhenReady to toggle between play and pause; nothing happens when no player
            // is set.
            22 -> (target as VideoController).player?.let { it.setPlayWhenReady(!it.getPlayWhenReady()) }
            23 -> (target as PopupArrows.IconsListener).onShown()
            24 -> (target as Showcase).run {
                // Dismisses first when configured to, then passes the clicked view to the button's
                // own callback if one is set.
                if (buttons.dismissOnClick) dismiss()
                buttons.onClick?.invoke(view)
            }
            else -> (target as EditText).run {
                requestFocus()
                (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(
                        this,
                        1
                )
            }
        }
    }
}
