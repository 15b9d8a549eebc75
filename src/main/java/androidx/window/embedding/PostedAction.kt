/*
 * Runs one deferred action chosen by an integer code, using two untyped values captured at
 * construction. Each call to run reads the three fields and routes to a branch. Depending on the
 * code, a branch forwards an audio or video renderer event, starts the catalog screen, removes or
 * fades views, builds the AR loading help inside a waiting dialog, updates the drawing buttons,
 * wires listeners onto settings and search view holders, or fills a sectioned adapter. Any other
 * code clears two cached tables. The fields never change, so running the same instance again
 * repeats its action.
 */
package androidx.window.embedding

import app.fragments.actions.DetailedReportCheckedListener
import app.adapter.SectionedAdapter
import android.app.Activity
import android.graphics.SurfaceTexture
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.configurator.menu2.ButtonLayoutAnimator as ButtonManager
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.google.android.exoplayer2.audio.AudioRendererEventListener
import com.google.android.exoplayer2.decoder.DecoderCounters
import com.google.android.exoplayer2.video.VideoRendererEventListener
import com.google.android.exoplayer2.video.spherical.SphericalGLSurfaceView
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.CatalogActivity
import com.talrerel.quadenix.android.activities.fragments.projects.ProjectDetailsFragment
import com.talrerel.quadenix.android.activities.fragments.visualization.ShowVisualization3dFragment
import com.talrerel.quadenix.android.activities.fragments.visualization.VisualizationMainFragment
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.core.model.enums.api.ApiMode
import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItemBasic
import app.data.row.DataLayerRegistry
import app.configuration.DialogManager
import app.configurator2.AppController
import app.results.model.ResultAction as DrawingAction
import app.fragments.HomeController
import app.gallery.SearchItemAdapter
import gallery.SearchItemCheckedListener
import app.gallery.SettingsAdapter
import app.cache.listener.DecimalItem
import app.cache.listener.SliderItem
import app.cache.listener.SwitchItem
import com.bumptech.glide.request.RequestOptions
import app.settings.AppParameters
import app.cache.tables.FurnitureTable
import app.deeplink.AnimationMode
import app.deeplink.HelpStepLoader
import app.deeplink.Transition2 as Transition
import app.deeplink.ViewAnimator
import app.deeplink.ViewStyleHelper
import app.visualization.ar.ContextClickListener
import app.visualization.ar.ArScreen as VisualizationFragment
import app.visualization.ar.WaitingDialogHelper

/**
 * Deferred action selected by [code], applied to the captured [first] and [second].
 */
class PostedAction(@JvmField val first: Any?, @JvmField val second: Any?, @JvmField val code: Int) : Runnable {

    /**
     * Nothing is stored between calls; the only state is the three final fields, read fresh each
     * time.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Every branch casts first and second with "as", so a code paired with the wrong types throws at run
        // time. Non-null casts also throw when given null.
        when (code) {
            // 0, 1 and 8 were the window and ExoPlayer libraries' own callbacks: those libraries
            // run their own classes, so these codes never reach this one.
            0, 1, 8 -> throw IllegalStateException("Library callback $code is not run here")

            // Codes 2 to 4 go to the audio dispatcher, and the second value is the payload: a
            // decoder name, a counters object or an exception.
            2 -> (this.first as AudioRendererEventListener.EventDispatcher).decoderReleased(
                this.second as String
            )

            3 -> (this.first as AudioRendererEventListener.EventDispatcher).enabled(
                this.second as DecoderCounters
            )

            // The payload must be an Exception; any other Throwable fails the cast.
            4 -> (this.first as AudioRendererEventListener.EventDispatcher).audioSinkError(
                this.second as Exception
            )

            // Codes 5 to 7 follow the audio codes 3, 2 and 4 for the video dispatcher, with 7
            // reporting a codec error instead of a sink error.
            5 -> (this.first as VideoRendererEventListener.EventDispatcher).enabled(
                this.second as DecoderCounters
            )

            6 -> (this.first as VideoRendererEventListener.EventDispatcher).decoderReleased(
                this.second as String
            )

            7 -> (this.first as VideoRendererEventListener.EventDispatcher).videoCodecError(
                this.second as Exception
            )

            9 -> {
                val controller = this.first as HomeController
                val catalogItem = this.second as CatalogItem
                // The controller must still have an activity when this runs, because a null
                // activity throws at the !!.
                CatalogActivity.start(controller.activity!!, catalogItem)
            }

            // The cast allows null, so a null second value is handed to removeView unchanged.
            10 -> (this.first as ProjectDetailsFragment.DetailsViewHolder).tagsContainer.removeView(this.second as View?)

            11 -> {
                val container = this.first as ViewGroup
                val view = this.second as View
                // The container fades out, and Glide clears any request on the view so a pending
                // image load is cancelled and its resources are released.
                ViewAnimator.create(container, Transition.ALPHA_OUT).start()
                Glide.with(view.context).clear(view)
            }

            12 -> {
                val waitingDialogHelper = this.first as WaitingDialogHelper
                val context = this.second as Activity
                // If the dialog is no longer shown, or was hidden meanwhile, when this runs, nothing is built.
                if (waitingDialogHelper.waitingDialogShown && AppController.getChooserState().dialogManager.isArHelpAvailable) {
                    // Old content is removed first, so running this twice does not stack two help
                    // layouts in the container.
                    waitingDialogHelper.viewHolder.container!!.removeAllViews()
                    val view = LayoutInflater.from(context)
                        .inflate(R.layout.fragment_visualization_help_ar_loading, waitingDialogHelper.viewHolder.container, false)
                    val loadingImage = view.findViewById<TalrerelImageView>(R.id.fragment_visualization_help_ar_loadingimage)
                    view.findViewById<View>(R.id.fragment_visualization_help_ar_print_marker)
                        .setOnClickListener(ContextClickListener(context, 0))
                    val markerText = view.findViewById<View>(R.id.fragment_visualization_help_ar_print_marker_text) as TextView
                    // The marker text comes from the version of whichever data layer is current
                    // when this runs.
                    markerText.text = DataLayerRegistry.current().getVersion().displayedMarkerUrl
                    waitingDialogHelper.viewHolder.container!!.addView(view)
                    val request: RequestBuilder<Drawable> = Glide.with(context).load(R.drawable.tuto_ar)
                        .apply(RequestOptions().sizeMultiplier(0.75f).fitCenter())
                    loadingImage.set(request)
                    // This comes before the checkBox and buttonView lines, which dereference those
                    // fields with !!.
                    waitingDialogHelper.viewHolder.bindViews()
                    waitingDialogHelper.viewHolder.checkBox!!.isChecked =
                        AppParameters.getCachedBoolean(context, "CLOSE_BIG_LOADING")
                    waitingDialogHelper.viewHolder.checkBox!!.setOnCheckedChangeListener(DetailedReportCheckedListener(context, 1))
                    // The button closes the dialog through the same dialog manager whose AR help
                    // flag was checked above.
                    waitingDialogHelper.viewHolder.buttonView!!.setOnClickListener {
                        AppController.getChooserState().dialogManager.hideDialog(DialogManager.DialogType.LOADING_WITH_AR_HELP)
                    }
                    val viewAnimator = ViewAnimator.create(waitingDialogHelper.viewHolder.container!!, Transition.ALPHA_IN)
                    viewAnimator.setTiming(AnimationMode.INSTANT)
                    viewAnimator.start()
                }
            }

            13 -> (this.first as VisualizationMainFragment).hideStepHelp(
                this.second as HelpStepLoader.LoadedStep
            )

            14 -> {
                // A null bundle is accepted; under the Android convention it means a fresh start,
                // so the 3D child is added only then and not again when the fragment is restored.
                val savedInstanceState = this.first as Bundle?
                val fragment = this.second as VisualizationMainFragment
                if (savedInstanceState == null) {
                    fragment.childTransaction(ShowVisualization3dFragment)
                }
            }

            15 -> {
                val visualizationFragment = this.first as VisualizationFragment
                val occultationAnimation = this.second as Transition
                // Running animations are cancelled first, so the new transition does not compete
                // with an older one on the same view.
                ViewStyleHelper.cancelAnimations(visualizationFragment.occultationView)
                ViewAnimator.create(visualizationFragment.occultationView, occultationAnimation).start()
                ViewStyleHelper.cancelAnimations(visualizationFragment.touchInterceptView)
                // GONE takes the intercept view out of layout, so touches reach the views beneath
                // it.
                visualizationFragment.touchInterceptView.visibility = View.GONE
            }

            16 -> {
                val visualizationFragment = this.first as VisualizationFragment
                // The cast is unchecked; contains only compares elements, so wrong element types
                // disable the buttons without failing.
                val actions = this.second as List<DrawingAction>
                // Each button is enabled only when its action is in the list; for example, a list
                // holding just UNDO enables undo and disables clear and redo.
                visualizationFragment.buttonManager.setEnabled(ButtonManager.ButtonKey.DRAWING_CLEAR, actions.contains(DrawingAction.CLEAR_ALL))
                visualizationFragment.buttonManager.setEnabled(ButtonManager.ButtonKey.DRAWING_REDO, actions.contains(DrawingAction.REDO))
                visualizationFragment.buttonManager.setEnabled(ButtonManager.ButtonKey.DRAWING_UNDO, actions.contains(DrawingAction.UNDO))
            }

            17 -> {
                // Codes 17 to 19 move an item's listener onto the matching widget, which must
                // already be bound because of the !!.
                val holder = this.first as SettingsAdapter.SettingsViewHolder
                val decimalItem = this.second as DecimalItem
                holder.decimalEditText!!.listener = decimalItem.changeListener
            }

            18 -> {
                val holder = this.first as SettingsAdapter.SettingsViewHolder
                val sliderItem = this.second as SliderItem
                holder.slider!!.setOnSeekBarChangeListener(sliderItem.seekBarListener)
            }

            19 -> {
                val holder = this.first as SettingsAdapter.SettingsViewHolder
                val switchItem = this.second as SwitchItem
                holder.switchView!!.setOnCheckedChangeListener(switchItem.changeListener)
            }

            20 -> {
                val holder = this.first as SearchItemAdapter.SearchItemViewHolder
                val basicItem = this.second as SearchItemBasic
                // Changing isChecked calls any listener already set on the switch, so whether code
                // 21 has run on this holder decides if the change gets reported.
                holder.switchView!!.isChecked = basicItem.selected()
            }

            21 -> {
                val holder = this.first as SearchItemAdapter.SearchItemViewHolder
                val searchItemAdapter = this.second as SearchItemAdapter
                // The listener gets both the adapter and the holder.
                holder.switchView!!.setOnCheckedChangeListener(SearchItemCheckedListener(searchItemAdapter, holder))
            }

            // Both casts use star projections, and a null list passes straight to applyItems.
            22 -> (this.first as SectionedAdapter<*>).applyItems(
                this.second as List<*>?
            )

            else -> {
                // Any code not matched above lands here, so a bad code throws here instead of being
                // skipped.
                val apiMode = this.first as ApiMode
                val table = this.second as FurnitureTable
                // Drops the cached raw data when running against the HOME_BY_ME API
                if (apiMode == ApiMode.HOME_BY_ME) {
                    table.database.delete("TempRawData", null)
                    // With any other API mode, both tables are left as they are.
                    table.database.delete("structures", null)
                }
            }
        }
    }
}
