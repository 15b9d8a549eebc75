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
import com.bumptech.glide.request.RequestOptions as GlideOptions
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
 * Deferred action selected by [q], applied to the captured [r] and [s].
 */
class d_2(@JvmField val r: Any?, @JvmField val s: Any?, @JvmField val q: Int) : Runnable {

    /**
     * The List casts are unchecked. A wrong element type only fails when an element is read.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Every branch casts r and s with "as", so a q paired with the wrong types throws at run
        // time. Non-null casts also throw when given null.
        when (q) {
            // 0, 1 and 8 were the window and ExoPlayer libraries' own callbacks: those libraries
            // run their own classes, so these codes never reach this one.
            0, 1, 8 -> throw IllegalStateException("Library callback $q is not run here")

            2 -> (this.r as AudioRendererEventListener.EventDispatcher).decoderReleased(
                this.s as String
            )

            3 -> (this.r as AudioRendererEventListener.EventDispatcher).enabled(
                this.s as DecoderCounters
            )

            4 -> (this.r as AudioRendererEventListener.EventDispatcher).audioSinkError(
                this.s as Exception
            )

            5 -> (this.r as VideoRendererEventListener.EventDispatcher).enabled(
                this.s as DecoderCounters
            )

            6 -> (this.r as VideoRendererEventListener.EventDispatcher).decoderReleased(
                this.s as String
            )

            7 -> (this.r as VideoRendererEventListener.EventDispatcher).videoCodecError(
                this.s as Exception
            )

            9 -> {
                val controller = this.r as HomeController
                val catalogItem = this.s as CatalogItem
                // The !! throws if the controller has no activity when this runs.
                CatalogActivity.start(controller.activity!!, catalogItem)
            }

            10 -> (this.r as ProjectDetailsFragment.DetailsViewHolder).tagsContainer.removeView(this.s as View?)

            11 -> {
                val container = this.r as ViewGroup
                val view = this.s as View
                // The container fades out, and the Glide request on the view is cleared so a
                // pending load does not land on it.
                ViewAnimator.create(container, Transition.ALPHA_OUT).start()
                Glide.with(view.context).clear(view)
            }

            12 -> {
                val waitingDialogHelper = this.r as WaitingDialogHelper
                val context = this.s as Activity
                // If the dialog is no longer shown, or was hidden meanwhile, when this runs, nothing is built.
                if (waitingDialogHelper.waitingDialogShown && AppController.getChooserState().dialogManager.isArHelpAvailable) {
                    // Clearing first keeps repeated runs from stacking copies of the loading
                    // layout.
                    waitingDialogHelper.viewHolder.container!!.removeAllViews()
                    val view = LayoutInflater.from(context)
                        .inflate(R.layout.fragment_visualization_help_ar_loading, waitingDialogHelper.viewHolder.container, false)
                    val loadingImage = view.findViewById<TalrerelImageView>(R.id.fragment_visualization_help_ar_loadingimage)
                    view.findViewById<View>(R.id.fragment_visualization_help_ar_print_marker)
                        .setOnClickListener(ContextClickListener(context, 0))
                    val markerText = view.findViewById<View>(R.id.fragment_visualization_help_ar_print_marker_text) as TextView
                    markerText.text = DataLayerRegistry.current().getVersion().displayedMarkerUrl
                    waitingDialogHelper.viewHolder.container!!.addView(view)
                    val request: RequestBuilder<Drawable> = Glide.with(context).load(R.drawable.tuto_ar)
                        .apply(GlideOptions().sizeMultiplier(0.75f).fitCenter())
                    loadingImage.set(request)
                    waitingDialogHelper.viewHolder.bindViews()
                    // The !! on checkBox and closeButton throw if bind() left them null.
                    waitingDialogHelper.viewHolder.checkBox!!.isChecked =
                        AppParameters.getCachedBoolean(context, "CLOSE_BIG_LOADING")
                    waitingDialogHelper.viewHolder.checkBox!!.setOnCheckedChangeListener(DetailedReportCheckedListener(context, 1))
                    waitingDialogHelper.viewHolder.buttonView!!.setOnClickListener {
                        AppController.getChooserState().dialogManager.hideDialog(DialogManager.DialogType.LOADING_WITH_AR_HELP)
                    }
                    val viewAnimator = ViewAnimator.create(waitingDialogHelper.viewHolder.container!!, Transition.ALPHA_IN)
                    // INSTANT timing makes the layout visible at once instead of fading in.
                    viewAnimator.setTiming(AnimationMode.INSTANT)
                    viewAnimator.start()
                }
            }

            13 -> (this.r as VisualizationMainFragment).hideStepHelp(
                this.s as HelpStepLoader.LoadedStep
            )

            14 -> {
                val savedInstanceState = this.r as Bundle?
                val fragment = this.s as VisualizationMainFragment
                // A non-null bundle means the fragment is being restored, so the 3D view is not
                // started again.
                if (savedInstanceState == null) {
                    fragment.childTransaction(ShowVisualization3dFragment)
                }
            }

            15 -> {
                val visualizationFragment = this.r as VisualizationFragment
                val occultationAnimation = this.s as Transition
                // Any running animation is cancelled first so it cannot conflict with the new one.
                ViewStyleHelper.cancelAnimations(visualizationFragment.occultationView)
                ViewAnimator.create(visualizationFragment.occultationView, occultationAnimation).start()
                ViewStyleHelper.cancelAnimations(visualizationFragment.touchInterceptView)
                // Hiding the intercept view lets touches reach the views beneath it.
                visualizationFragment.touchInterceptView.visibility = View.GONE
            }

            16 -> {
                val visualizationFragment = this.r as VisualizationFragment
                val actions = this.s as List<DrawingAction>
                // Each button is enabled only if its action is in the list. An empty list disables
                // all three.
                visualizationFragment.buttonManager.setEnabled(ButtonManager.ButtonKey.DRAWING_CLEAR, actions.contains(DrawingAction.CLEAR_ALL))
                visualizationFragment.buttonManager.setEnabled(ButtonManager.ButtonKey.DRAWING_REDO, actions.contains(DrawingAction.REDO))
                visualizationFragment.buttonManager.setEnabled(ButtonManager.ButtonKey.DRAWING_UNDO, actions.contains(DrawingAction.UNDO))
            }

            17 -> {
                val holder = this.r as SettingsAdapter.SettingsViewHolder
                val decimalItem = this.s as DecimalItem
                // The !! throws if this holder was built without a decimal field.
                holder.decimalEditText!!.listener = decimalItem.changeListener
            }

            18 -> {
                val holder = this.r as SettingsAdapter.SettingsViewHolder
                val sliderItem = this.s as SliderItem
                holder.slider!!.setOnSeekBarChangeListener(sliderItem.seekBarListener)
            }

            19 -> {
                val holder = this.r as SettingsAdapter.SettingsViewHolder
                val switchItem = this.s as SwitchItem
                holder.switchView!!.setOnCheckedChangeListener(switchItem.changeListener)
            }

            20 -> {
                val holder = this.r as SearchItemAdapter.SearchItemViewHolder
                val basicItem = this.s as SearchItemBasic
                // This sets the switch state only. The listener is attached separately, by code
                // 21.
                holder.switchView!!.isChecked = basicItem.selected()
            }

            21 -> {
                val holder = this.r as SearchItemAdapter.SearchItemViewHolder
                val searchItemAdapter = this.s as SearchItemAdapter
                holder.switchView!!.setOnCheckedChangeListener(SearchItemCheckedListener(searchItemAdapter, holder))
            }

            22 -> (this.r as SectionedAdapter<*>).applyItems(
                this.s as List<*>?
            )

            else -> {
                // Any q not matched above lands here, so a bad code throws here instead of being
                // skipped.
                val apiMode = this.r as ApiMode
                val table = this.s as FurnitureTable
                // Drops the cached raw data when running against the HOME_BY_ME API
                if (apiMode == ApiMode.HOME_BY_ME) {
                    // Both keys are cleared together. Any other ApiMode leaves the cache
                    // unchanged.
                    table.database.updateRow("TempRawData", null)
                    table.database.updateRow("structures", null)
                }
            }
        }
    }
}
