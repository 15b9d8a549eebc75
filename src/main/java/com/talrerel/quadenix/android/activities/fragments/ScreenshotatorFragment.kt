/*
 * Builds a settings-style screen of four card sections (photos, reports, export, tools), where
 * every action button gets a listener object that receives the fragment. onCreateView inflates the
 * layout, passes it to attachContent, then, inside withView, styles the cards, wires the listeners
 * and seeds the detailed-report switch. It finishes by calling updateToolsState, which posts
 * ToolsStateUpdater to the UI thread. ToolsStateUpdater enables the clear, download and share
 * buttons from the screenshotator state held by AppController. contentLauncher registers a
 * GetContent launcher when the fragment is constructed, and ActivityResultHandler handles its
 * result.
 */
package com.talrerel.quadenix.android.activities.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SwitchCompat
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.TalrerelTextView
import com.talrerel.quadenix.android.util.views.layouts.TalrerelConstraintLayout
import app.deeplink.ViewStyleHelper
import app.settings.AppParameters
import app.configurator2.AppController
import app.listeners.ActivityResultHandler
import app.fragments.actions.ExportAccessoriesAllClickListener
import app.fragments.actions.ExportAccessoriesCurrentClickListener
import app.fragments.actions.ExportFurnitureAllClickListener
import app.fragments.actions.ExportFurnitureCurrentClickListener
import app.fragments.actions.ReportPossibilitiesClickListener
import app.fragments.actions.ScreenshotReportClickListener
import app.fragments.actions.ExportModelsAllClickListener
import app.fragments.actions.ExportCurrentModelsClickListener
import app.fragments.actions.ExportJsonCurrentClickListener
import app.fragments.actions.ClearOutputClickListener
import app.fragments.actions.DownloadOutputClickListener
import app.fragments.actions.ShareOutputClickListener
import app.fragments.actions.PickFileClickListener
import app.fragments.actions.OpenToolsClickListener
import app.fragments.actions.OpenToolsTrackingClickListener
import app.fragments.actions.DetailedReportCheckedListener
import ui.widgets.ResourceAwareViewHolder

class ScreenshotatorFragment : BaseFragment<ResourceAwareViewHolder>() {

    /**
     * Stateless function object with one shared instance, so each updateToolsState call reuses it
     * instead of allocating a new lambda.
     */
    private class ToolsStateUpdater : (ScreenshotatorHolder) -> Unit {

        companion object {
            val instance: ToolsStateUpdater = ToolsStateUpdater()
        }

        override fun invoke(h: ScreenshotatorHolder) {
            // The state is read fresh on every call, and the clear button is enabled independently
            // of the export flag.
            h.toolsClear.isEnabled = AppController.getChooserState().getScreenshotator().canClear()
            // The flag is read once and applied to both download and share, so those two buttons
            // always end up with the same enabled state.
            val canExport: Boolean = AppController.getChooserState().getScreenshotator().canExport()
            h.toolsDownload.isEnabled = canExport
            h.toolsShare.isEnabled = canExport
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.fragment_visualization_screenshotator, container, false)
        // The inflated view goes to attachContent before withView configures the holder, and that
        // same view is returned at the end.
        attachContent(view, savedInstanceState)
        // with(this@ScreenshotatorFragment) makes the fragment the receiver, so every listener
        // below receives the fragment while h names the holder.
        withView<ScreenshotatorHolder> { with(this@ScreenshotatorFragment) {
            val h: ScreenshotatorHolder = this@withView
            // The dimension resource is resolved to whole pixels and then widened to Float for the
            // corner radii.
            val radius: Float =
                h.resources.getDimensionPixelOffset(R.dimen.button_rounded_radius).toFloat()
            // Photo Layout
            ViewStyleHelper.applyCornerRadiiKeepBackground(
                h.layoutPhotos, radius, true, true,
                h.rounded, h.rounded,
            )
            // Across the cards, the flag arguments follow a pattern. The photo card's first two
            // flags are always true and its last two follow h.rounded. The report and export cards
            // follow h.rounded on all four. The tools card follows h.rounded on the first two and
            // is always true on the last two. The titles never set the last two flags.
            ViewStyleHelper.applyCornerRadiiKeepBackground(
                h.photoTitle, radius, true, true, false, false,
            )
            h.photoAccessoriesAll.setOnClickListener(
                ExportAccessoriesAllClickListener(this),
            )
            h.photoAccessoriesCurrent.setOnClickListener(
                ExportAccessoriesCurrentClickListener(this),
            )
            h.photoFurnitureAll.setOnClickListener(
                ExportFurnitureAllClickListener(this),
            )
            h.photoFurnitureCurrent.setOnClickListener(
                ExportFurnitureCurrentClickListener(this),
            )
            // Report Layout
            ViewStyleHelper.applyCornerRadiiKeepBackground(
                h.layoutReports, radius, h.rounded, h.rounded,
                h.rounded, h.rounded,
            )
            ViewStyleHelper.applyCornerRadiiKeepBackground(
                h.reportTitle, radius, h.rounded, h.rounded, false, false,
            )
            // The switch is set from the cached key before its listener is attached at the next
            // step, so restoring the saved value does not fire DetailedReportCheckedListener.
            h.getDetailedSwitch().isChecked =
                AppParameters.getCachedBoolean(
                    h.root.context,
                    "CONFIGURATOR_SCRIPTS_DETAILED_REPORTS",
                )
            // The listener receives the holder rather than the fragment.
            h.getDetailedSwitch().setOnCheckedChangeListener(
                DetailedReportCheckedListener(h, 0),
            )
            h.reportPossibilitiesAll.setOnClickListener(
                ReportPossibilitiesClickListener(this),
            )
            h.possibilitiesCurrent.setOnClickListener(
                ScreenshotReportClickListener(this),
            )
            // Export Layout
            ViewStyleHelper.applyCornerRadiiKeepBackground(
                h.layoutExport, radius, h.rounded, h.rounded,
                h.rounded, h.rounded,
            )
            ViewStyleHelper.applyCornerRadiiKeepBackground(
                h.exportTitle, radius, h.rounded, h.rounded, false, false,
            )
            h.exportModelsAll.setOnClickListener(
                ExportModelsAllClickListener(this),
            )
            h.exportModelsCurrent.setOnClickListener(
                ExportCurrentModelsClickListener(this),
            )
            h.exportProjectCurrent.setOnClickListener(
                ExportJsonCurrentClickListener(this),
            )
            // Tools Layout
            ViewStyleHelper.applyCornerRadiiKeepBackground(
                h.layoutTools, radius, h.rounded, h.rounded, true, true,
            )
            ViewStyleHelper.applyCornerRadiiKeepBackground(
                h.toolsTitle, radius, h.rounded, h.rounded, false, false,
            )
            // Unlike the other actions, the clear listener is given the holder as well as the
            // fragment.
            h.toolsClear.setOnClickListener(
                ClearOutputClickListener(this, h, this),
            )
            h.toolsDownload.setOnClickListener(
                DownloadOutputClickListener(this),
            )
            h.toolsShare.setOnClickListener(
                ShareOutputClickListener(this),
            )
            h.toolsFromFile.setOnClickListener(
                PickFileClickListener(this, this),
            )
            // A tap anywhere on the root view opens the tools; the close button uses a separate
            // listener class, OpenToolsTrackingClickListener.
            h.root.setOnClickListener(
                OpenToolsClickListener(this),
            )
            h.toolsClose.setOnClickListener(
                OpenToolsTrackingClickListener(this),
            )
            // The initial enabled state is computed only after all listeners are attached. Later
            // changes to the screenshotator state show up only when updateToolsState is called
            // again.
            updateToolsState()
        } }

        return view
    }

    /**
     * withView<ScreenshotatorHolder> in onCreateView expects the holder built here to be a
     * ScreenshotatorHolder.
     */
    override fun createViewHolder(root: View): ResourceAwareViewHolder = ScreenshotatorHolder(root)

    /**
     * Public and routed through withViewOnUiThread, so other code can refresh the tool buttons
     * after the screenshotator state changes.
     */
    fun updateToolsState() {
        withViewOnUiThread(ToolsStateUpdater.instance)
    }


    /**
     * Registration happens in a property initializer, that is, during construction, which
     * satisfies the AndroidX rule that launchers be registered before the fragment starts.
     * GetContent takes a MIME type string as input and yields a nullable Uri.
     */
    val contentLauncher: ActivityResultLauncher<String> = this.registerForActivityResult(
        ActivityResultContracts.GetContent(),
        ActivityResultHandler(this, 1) as ActivityResultCallback<Uri?>,
    )

    companion object

    /**
     * Every view is looked up lazily: findView runs on first access and the result is cached for
     * the holder's lifetime. The casts require the layout to use those exact classes for those
     * ids.
     */
    class ScreenshotatorHolder(root: View) : ResourceAwareViewHolder(root) {

        /** The sections are rounded cards above the bottom menu. */
        val rounded: Boolean = menuBottomUi

        /**
         * The four layout cards are typed TalrerelConstraintLayout and the titles
         * TalrerelTextView, because onCreateView passes them to ViewStyleHelper for corner
         * styling.
         */
        val layoutPhotos: TalrerelConstraintLayout by lazy {
            findView(R.id.screenshotator_layout_photos) as TalrerelConstraintLayout
        }
        val photoTitle: TalrerelTextView by lazy {
            findView(R.id.screenshotator_photo_title) as TalrerelTextView
        }
        val photoAccessoriesAll: View by lazy {
            findView(R.id.screenshotator_photo_accessories_all)
        }
        val photoAccessoriesCurrent: View by lazy {
            findView(R.id.screenshotator_photo_accessories_current)
        }
        val photoFurnitureAll: View by lazy {
            findView(R.id.screenshotator_photo_furniture_all)
        }
        val photoFurnitureCurrent: View by lazy {
            findView(R.id.screenshotator_photo_furniture_current)
        }
        val layoutReports: TalrerelConstraintLayout by lazy {
            findView(R.id.screenshotator_layout_reports) as TalrerelConstraintLayout
        }
        val reportTitle: TalrerelTextView by lazy {
            findView(R.id.screenshotator_report_title) as TalrerelTextView
        }
        /**
         * onCreateView reaches this switch through getDetailedSwitch rather than directly.
         */
        val reportDetailedSwitch: SwitchCompat by lazy {
            findView(R.id.screenshotator_report_detailed) as SwitchCompat
        }
        val reportPossibilitiesAll: View by lazy {
            findView(R.id.screenshotator_report_possibilities_all)
        }
        val possibilitiesCurrent: View by lazy {
            findView(R.id.screenshotator_possibilities_current)
        }
        val layoutExport: TalrerelConstraintLayout by lazy {
            findView(R.id.screenshotator_layout_export) as TalrerelConstraintLayout
        }
        val exportTitle: TalrerelTextView by lazy {
            findView(R.id.screenshotator_export_title) as TalrerelTextView
        }
        val exportModelsAll: View by lazy {
            findView(R.id.screenshotator_export_models_all)
        }
        val exportModelsCurrent: View by lazy {
            findView(R.id.screenshotator_export_models_current)
        }
        val exportProjectCurrent: View by lazy {
            findView(R.id.screenshotator_export_project_current)
        }
        val layoutTools: TalrerelConstraintLayout by lazy {
            findView(R.id.screenshotator_layout_tools) as TalrerelConstraintLayout
        }
        val toolsTitle: TalrerelTextView by lazy {
            findView(R.id.screenshotator_tools_title) as TalrerelTextView
        }
        /**
         * The tool buttons other than toolsFromFile and toolsClose are the ones ToolsStateUpdater
         * enables and disables.
         */
        val toolsFromFile: View by lazy {
            findView(R.id.screenshotator_tools_from_file)
        }
        val toolsClear: View by lazy {
            findView(R.id.screenshotator_tools_clear)
        }
        val toolsDownload: View by lazy {
            findView(R.id.screenshotator_tools_download)
        }
        val toolsShare: View by lazy {
            findView(R.id.screenshotator_tools_share)
        }
        val toolsClose: View by lazy {
            findView(R.id.screenshotator_tools_close)
        }


        /**
         * The holder does nothing on these lifecycle callbacks; its views are resolved only
         * through the lazy properties.
         */
        override fun onCreate(savedInstanceState: Bundle?) {}
        override fun onDestroy() {}

        /**
         * Returns the same lazily cached instance as reportDetailedSwitch, so both paths reach one
         * switch.
         */
        fun getDetailedSwitch(): SwitchCompat = this.reportDetailedSwitch
    }
}
