/*
 * Builds and drives a settings screen as a list of SettingItem rows that a ModelView host draws
 * and is notified about through a ModelListener. buildSettingsItems fills that list section by
 * section from resources, AppParameters and model flags. Items whose values can change outside
 * their own widget also go into toolItems so refreshItems can re-read them. Dialogs are shown and
 * found again by SettingsDialog tags: onStart re-attaches their callbacks, onPause detaches them,
 * and the `ready` flag set in refresh gates every action that touches the activity. The controller
 * also serves as the password validator for the input dialogs, through execute.
 */
package app.fragments

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.annotation.StringRes
import app.cache.listener.DecimalItem
import app.cache.listener.DecimalItem.DecimalRange
import app.cache.listener.DualButtonItem
import app.cache.listener.EmptyItem
import app.cache.listener.TalrerelItem as FooterItem
import app.cache.listener.LabeledButtonItem
import app.cache.listener.LicenseItem
import app.cache.listener.SeparatorItem
import app.cache.listener.SettingItem
import app.cache.listener.SliderItem
import app.cache.listener.SpinnerItem
import app.cache.listener.SubtitleItem
import app.cache.listener.SwitchItem
import app.cache.listener.TextValueItem
import app.cache.listener.TitleItem
import app.callbacks3.AsyncRequest
import app.configurator3.ConfiguratorView.PanelState
import app.configurator.DisposableRegistry
import app.configurator2.AppController
import app.configurator2.ConfiguratorSettings.ConfiguratorPanel
import app.data.row.DataLayerRegistry
import app.dialog.BaseDialogFragment
import app.dialog.ConfirmDialog
import app.dialog.InputTextDialog
import app.deeplink.DecimalDefaults
import app.deeplink.DocumentFormatter
import app.deeplink.PriceConstants
import app.deeplink.getActivityString
import app.deeplink.GlideUtils
import app.listeners.CellClickListener
import app.listeners.NeutralButtonListener
import app.search.ui.BaseView.NavigationEntry
import app.search.ui.ModelView
import app.search.ui.ModelView.ViewMode
import app.settings.AppParameters
import app.storemode.StoreModeManager
import com.google.common.collect.Lists
import com.talrerel.quadenix.android.TalrerelApplication
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.quadenix.android.util.videoplayer.VideoPlayer
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import util.DateFormatter
import coroutines.ExceptionUtils
import java.math.BigDecimal
import java.text.ParseException
import java.util.Date

/**
 * {@link SettingsController} for setting fragment which provide elements to configure application settings.
 */
class SettingsController(
        navigation: NavigationEntry
) : BaseFragmentController(navigation), ModelView, AsyncRequest<String> {

    /**
     * Rows handed to the host by getItems. buildSettingsItems clears and refills it, and each
     * row's position number equals its index in this list.
     */
    private val settingsItems = mutableListOf<SettingItem>()
    /**
     * Opened as the in-activity settings entry, the view reports FULL_MODE; opened from any other
     * navigation entry, it reports LIVE_MODE.
     */
    private val mode = if (navigation == NavigationEntry.SETTINGS_IN_ACTIVITY)  ViewMode.FULL_MODE else ViewMode.LIVE_MODE

    /**
     * Subset of settingsItems that refreshItems re-reads. It is cleared and refilled together with
     * settingsItems, so it never holds rows from an earlier build.
     */
    private val toolItems = ArrayList<SettingItem>(10)
    /**
     * Registry whose entries are all disposed in onPause.
     */
    val subscriptions = DisposableRegistry()
    /**
     * Positive-button handler for the logout confirmation, re-attached by tag in onStart. It does
     * nothing until refresh has set `ready`, and it relies on `activity` being non-null, because
     * `!!` throws otherwise.
     */
    val logoutListener = { _: DialogInterface, which: Int ->
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (ready) {
                val intent = Intent(activity!!, SplashScreenActivity::class.java)
                // Starts the splash screen as a fresh task and clears the current one, so the user
                // cannot navigate back into the logged-in screens.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                // The extra key is built from the package name, so the splash activity must read
                // the same package-prefixed key to enter logout mode.
                intent.putExtra("${activity!!.packageName}LOGOUT_MODE", true)
                activity!!.startActivity(intent)
                activity!!.finish()
            }
        }
    }
    /**
     * Positive-button handler for the forced catalog update dialog. Only after `ready` does it
     * restart the splash screen in FORCE_UPDATE download mode.
     */
    val updateListener = { _: DialogInterface, which: Int ->
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (ready) {
                SplashScreenActivity.start(activity!!, SplashScreenActivity.SplashscreenDownloadMode.FORCE_UPDATE)
            }
        }
    }
    /**
     * Positive-button handler for the download-all dialog. Only after `ready` does it restart the
     * splash screen in OFFLINE_MODE.
     */
    val downloadListener = { _: DialogInterface, which: Int ->
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (ready) {
                SplashScreenActivity.start(activity!!, SplashScreenActivity.SplashscreenDownloadMode.OFFLINE_MODE)
            }
        }
    }
    /**
     * Attached to the store-mode unlock prompt. Only the negative button acts, leaving the screen
     * through onBackPressed, so declining the password never exposes the settings list.
     */
    private val unlockListener = { _: DialogInterface, which: Int ->
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            if (ready) {
                activity!!.onBackPressed()
            }
        }
    }
    /**
     * Negative-button handler for the store-mode password prompt. The property is copied into a
     * local so the null check can smart-cast it.
     */
    val storeModeListener = { _: DialogInterface, which: Int ->
        val callback = callback
        if (which == DialogInterface.BUTTON_NEGATIVE && callback != null) {
            // Asks the host to redraw, so the store-mode switch shows its stored state again after
            // the prompt is dismissed.
            callback.notifyItemsChanged()
        }
    }

    /**
     * Set through setListener. It stays null until the host registers, and both refreshItems and
     * storeModeListener skip notifying while it is null.
     */
    var callback: ModelView.ModelListener? = null

    /**
     * Validator used by the password dialogs. It compares the typed text with the stored password.
     * On a mismatch the response carries a null value; on a match it carries the input itself.
     */
    override suspend fun execute(input: String): AsyncRequest.AsyncResponse<String> {
        // A missing stored password is treated as an empty string.
        val password = AppParameters.getPassword().orEmpty()
        return if (password != input) {
            AsyncRequest.AsyncResponse(null, R.string.sentence_fail_login)
        } else {
            AsyncRequest.AsyncResponse(input, R.string.sentence_fail_login)
        }
    }

    /**
     * Entry point when the screen is (re)shown. In store mode the item list is built empty and a
     * password prompt is shown; deliverResult then rebuilds it. Outside store mode the full list
     * is built at once.
     */
    override fun reset() {
        val storeModeEnabled = Model.controller().isStoreModeEnabled
        if (storeModeEnabled) {
            // The prompt is only created when no dialog with this tag exists yet. This avoids
            // stacking a second prompt when the fragment manager has kept one, for example across
            // recreation.
            val unlockDialog = activity!!.supportFragmentManager.findFragmentByTag(SettingsDialog.PASSWORD_UNLOCK.tag(this)) as InputTextDialog<String>?
            if (unlockDialog == null) {
                val inputPasswordDialog = InputTextDialog.create<String>(
                        getActivityString(R.string.unlock_setting),
                        getActivityString(R.string.unlock),
                        ExceptionUtils.toDisplayText(getActivityString(R.string.password)),
                        getActivityString(R.string.please_enter_password),
                        SettingsDialog.PASSWORD_UNLOCK)
                // Back and outside touches cannot dismiss the prompt, so the only ways out are a
                // correct password or the negative button handled by unlockListener.
                inputPasswordDialog.isCancelable = false
                inputPasswordDialog.show(activity!!.supportFragmentManager, SettingsDialog.PASSWORD_UNLOCK.tag(this))
                // Callbacks are attached to the new instance here. For an instance the fragment
                // manager restores, onStart attaches them instead.
                inputPasswordDialog.positiveCallback = unlockListener
                inputPasswordDialog.validator = this
            }
        }
        // Store mode passes false, which leaves settingsItems and toolItems empty until the unlock
        // succeeds.
        buildSettingsItems(!storeModeEnabled)
    }

    /**
     * Called with the dialog key once input passes validation. A correct unlock password rebuilds
     * the full list; a correct store-mode password starts store mode. Other keys are ignored.
     */
    override fun deliverResult(dialog: Any, inputText: String, result: String?) {
        // The dialog key must be a SettingsDialog; any other type throws ClassCastException.
        val settingDialog = dialog as SettingsDialog
        when (settingDialog) {
            SettingsDialog.PASSWORD_UNLOCK -> buildSettingsItems(true)
            // Unlike startStoreMode, this path always starts store mode enabled.
            SettingsDialog.PASSWORD_STORE_MODE -> StoreModeStarterAction(this, true).invoke()
            else -> {}
        }
    }

    /**
     * Detaches the callbacks and validators from every SettingsDialog still present, so a dialog
     * outliving this pause no longer calls into the controller. onStart attaches them again.
     */
    override fun onPause() {
        val supportFragmentManager = activity!!.supportFragmentManager
        for (settingsDialog in SettingsDialog.values()) {
            val baseDialogFragment = supportFragmentManager.findFragmentByTag(settingsDialog.tag(this)) as BaseDialogFragment?
            if (baseDialogFragment != null) {
                baseDialogFragment.positiveCallback = null
                if (baseDialogFragment is InputTextDialog<*>) {
                    @Suppress("UNCHECKED_CAST")
                    (baseDialogFragment as InputTextDialog<String>).validator = null
                }
            }
        }
        // Disposes everything registered during this visible period.
        subscriptions.disposeAll()
    }

    /**
     * Marks the controller usable. Until this runs, the dialog listeners, refreshItems and the
     * options update in buildSettingsItems do nothing.
     */
    override fun refresh() {
        openingMode = BaseFragment.OpeningMode.NORMAL
        ready = true
    }

    /**
     * Method to create a Spinner with choices.
     *
     * @param position Position of the [SettingItem].
     * @param title Title of the [SettingItem].
     * @param key [AppParameters.setIntParameter] key.
     * @param titleIds Resource ids of the values to display in the spinner.
     * @return [SpinnerItem] object to be displayed in the form.
     */
    fun createSpinnerItem(position: Int, title: String, key: String, @StringRes vararg titleIds: Int): SpinnerItem {
        val adapter = ArrayAdapter<String>(activity!!, android.R.layout.simple_spinner_item)
        // Entries appear in vararg order, and the stored int is the selected position. With low,
        // medium, high, picking "high" stores 2.
        adapter.addAll(titleIds.map { ExceptionUtils.toDisplayText(getActivityString(it)) })
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // The current selection is read back from the cached int under the same key, so reads and
        // writes stay paired.
        val valueProvider = { context: Context -> AppParameters.getCachedInt(context, key) }
        val selectionListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, i: Int, l: Long) {
                // Every selection event writes straight away; there is no save step.
                AppParameters.setIntParameter(parent.context, key, i)
            }

            override fun onNothingSelected(parent: AdapterView<*>) { /* Unused */
            }
        }
        // `activity` must be attached here, otherwise `!!` throws.
        return SpinnerItem(activity!!, position, title, valueProvider, adapter, selectionListener)
    }


    //--------------------------------------------------------------------------------
    // Methods
    //--------------------------------------------------------------------------------
    fun deactivateChooser() {
        // Stops the chooser only when it is active, so calling this twice is harmless.
        if (AppController.getChooserState().isActive) {
            AppController.getChooserState().stop()
        }
    }

    fun startStoreMode(enabled: Boolean) {
        // Both enabling and disabling go through the same action; the flag picks the direction.
        StoreModeStarterAction(this, enabled).invoke()
    }

    /**
     * Does nothing before refresh has run. Once it has, it re-reads the registered items and then
     * notifies the host once, after all of them are updated.
     */
    fun refreshItems() {
        if (ready) {
            // Only items registered in toolItems are re-read. These are the sliders, filter fields
            // and price and store-mode switches whose values can change outside their own widget.
            for (item in toolItems) {
                item.refresh(activity!!)
            }
            callback?.notifyItemsChanged()
        }
    }

    /**
     * Rebuilds the whole list from scratch, so it can be called repeatedly without duplicating
     * rows. With loggedIn false the list ends up empty. Sections are added in a fixed order, and
     * most are gated by resource flags, model flags or the public-app flag.
     */
    fun buildSettingsItems(loggedIn: Boolean) {
        // Both lists are cleared together, so refreshItems never touches rows that are no longer
        // displayed.
        settingsItems.clear()
        toolItems.clear()
        if (loggedIn) {
            // Each section numbers its items from the current list size
            var i: Int
            // The public-app flag hides the user, cache date, screenshot, rendering, filters,
            // pricing and advanced sections.
            val isPublicApp = getBooleanResource(R.bool.is_public_app)

            if (!isPublicApp) {
                val login = getActivityString(R.string.default_login)
                val password = getActivityString(R.string.default_password)
                // The user information block only appears when the default login or default
                // password resource is blank.
                if (login.isBlank() || password.isBlank()) {
                    // Each section starts from size - 1 and increments before adding, so the first
                    // row number equals the current size. On an empty list, i becomes -1 and then
                    // 0.
                    i = settingsItems.size - 1
                    i++
                    settingsItems.add(EmptyItem(i))

                    // "User information" section
                    i++
                    settingsItems.add(TitleItem(i, getActivityString(R.string.user_information)))
                    i++
                    settingsItems.add(TextValueItem(i, getActivityString(R.string.email), AppParameters.getLogin().orEmpty()))
                    // Uses i + 1 without advancing i. The next section recomputes i from the list
                    // size, so no number is reused.
                    settingsItems.add(DualButtonItem(i + 1, getActivityString(R.string.log_out), ActionClickListener(this, 0)))
                }
            }

            // "Content management" section
            i = settingsItems.size - 1
            i++
            settingsItems.add(EmptyItem(i))
            i++
            settingsItems.add(TitleItem(i, getActivityString(R.string.content_management)))
            if (!isPublicApp) {
                val preferences = AppParameters.preferences
                // The last cache update is kept as a string and parsed for display.
                val stringDate = preferences.getString("LAST_CACHE_UPDATE", null)
                var date: Date? = null
                if (stringDate != null) {
                    try {
                        date = DateFormatter.parse(stringDate)
                    } catch (e: ParseException) {
                        // An unparsable stored date is cleared, and the row shows "-", the same as
                        // when no date is stored.
                        AppParameters.setLastCacheUpdate(null)
                    }

                }
                i++
                settingsItems.add(TextValueItem(i, ExceptionUtils.toDisplayTitle(getActivityString(R.string.sentence_catalog_last_update)), if (date != null) DateFormatter.format(date) else "-"))
            }
            i++
            val isUpdatingCatalog = activity!!.isUpdatingCatalog
            // The label text is only filled while a catalog update is running; otherwise it is
            // empty and only the button text shows.
            settingsItems.add(LabeledButtonItem(i, if (isUpdatingCatalog) getActivityString(R.string.update_catalog) else "", getActivityString(R.string.update_catalog), DialogClickListener(this, 1)))

            // If the catalog selection is enabled
            if (Model.controller().isCatalogAccessChooserEnabled) {
                // Display catalog selection section
                i++
                settingsItems.add(LabeledButtonItem(i, if (isUpdatingCatalog) getActivityString(R.string.catalog_change) else "", getActivityString(R.string.catalog_change), ActionClickListener(this, 3)))
            }

            // If we are on a device where we should display offline mode / connected mode
            if (GlideUtils.isOfflineModeAllowed(activity!!.resources, true)) {
                val state = AppController.getChooserState().panelState
                // A HIDDEN panel state drops the download row entirely. ENABLED shows the
                // connection-required text with an orange colour; any other state shows the
                // usable-offline text with green.
                if (state != PanelState.HIDDEN) {
                    val enabled = state == PanelState.ENABLED
                    i++
                    val description = getActivityString(if (enabled) R.string.connection_required else R.string.usable_without_connection)
                    // Despite its name, this value is a colour resource passed to the button row.
                    val buttonLabelId = if (enabled) R.color.orange_700 else R.color.light_green_700
                    settingsItems.add(LabeledButtonItem(i, description, getActivityString(R.string.download_all), DialogClickListener(this, 2),
                        enabled, buttonLabelId))
                }
            }

            // "Utility" section
            i++
            settingsItems.add(SwitchItem(activity!!, i, getActivityString(R.string.general_help), GeneralHelpGetter, GeneralHelpSetter))
            // The replay row is only added when a video URL exists. It takes i + 1 without
            // advancing i, which is safe because every later section recomputes i.
            val videoPlayerUrl = VideoPlayer.getVideoUrl(activity!!)
            if (videoPlayerUrl != null) {
                settingsItems.add(LabeledButtonItem(i + 1, getActivityString(R.string.introducing_video), getActivityString(R.string.replay),
                    CellClickListener(this, videoPlayerUrl, 1)))
            }

            if (!isPublicApp) {
                // "Screenshot" section
                if (ModelConfiguration.isScreenshotGenerator) {
                    // Screenshot tuning rows read and write through paired getter and setter
                    // objects. None of them goes into toolItems, so refreshItems does not re-read
                    // them.
                    i = settingsItems.size - 1
                    i++
                    settingsItems.add(EmptyItem(i))
                    i++
                    settingsItems.add(DecimalItem(activity!!, i, getActivityString(R.string.tools_screenshot_view_angle_horizontal), ReadAngleHorizontal, WriteAngleHorizontal, DecimalRange(0, 3, BigDecimal(360), BigDecimal.ZERO)))
                    i++
                    settingsItems.add(DecimalItem(activity!!, i, getActivityString(R.string.tools_screenshot_view_angle_vertical), ScreenshotViewAngleVerticalGetter, ScreenshotViewAngleVerticalSetter, DecimalRange(0, 3, BigDecimal(360), BigDecimal.ZERO)))
                    i++
                    settingsItems.add(DecimalItem(activity!!, i, getActivityString(R.string.tools_screenshot_distance), ConfiguratorInitialZoomGetter, ConfiguratorInitialZoomSetter, DecimalRange(1, 1, BigDecimal(2), BigDecimal(0.5))))
                    i++
                    settingsItems.add(DecimalItem(activity!!, i, getActivityString(R.string.tools_screenshot_fov_factor), ScreenshotFovFactorGetter, ScreenshotFovFactorSetter, DecimalRange(1, 1, BigDecimal(6), BigDecimal(1))))
                    i++
                    settingsItems.add(DecimalItem(activity!!, i, getActivityString(R.string.tools_screenshot_resolution_x), ScreenshotOutputWidthGetter, ScreenshotWidthWriter, DecimalRange(0, 4, BigDecimal(9999), BigDecimal.ZERO)))
                    i++
                    settingsItems.add(DecimalItem(activity!!, i, getActivityString(R.string.tools_screenshot_resolution_y), ScreenshotHeightReader, SetScreenshotHeight, DecimalRange(0, 4, BigDecimal(9999), BigDecimal.ZERO)))
                    i++
                    settingsItems.add(SwitchItem(activity!!, i,
                            getActivityString(R.string.tools_screenshot_transparent), ReadTransparentFlag, WriteTransparentToggle))
                    i++
                    val overlaySpinnerAdapter = ArrayAdapter<String>(activity!!, android.R.layout.simple_spinner_item)
                    // Spinner entries come straight from a string-array resource; the position in
                    // that array is what the getter and listener work with.
                    overlaySpinnerAdapter.addAll(listOf(*getStringArrayResource(R.array.tools_screenshot_overlay_values)))
                    overlaySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    settingsItems.add(SpinnerItem(activity!!, i, getActivityString(R.string.tools_screenshot_overlay), ContextTranslationGetter, overlaySpinnerAdapter, TabSelectionListener(this)))
                    i++
                    val dimensionSpinnerAdapter = ArrayAdapter<String>(activity!!, android.R.layout.simple_spinner_item)
                    dimensionSpinnerAdapter.addAll(listOf(*getStringArrayResource(R.array.tools_screenshot_dimensions_values)))
                    dimensionSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    settingsItems.add(SpinnerItem(activity!!, i, getActivityString(R.string.tools_screenshot_dimensions), ContextSettingsGetter, dimensionSpinnerAdapter, SpinnerItemSelectionListener(this)))
                }

                // "Rendering" section
                if (DataLayerRegistry.versionData.getVersion().displayAdvancedSettings || TalrerelApplication.isAvailable(activity!!)) {
                    // Shown when the version data enables advanced settings or the application
                    // check passes.
                    i = settingsItems.size - 1
                    i++
                    settingsItems.add(EmptyItem(i))
                    i++
                    settingsItems.add(TitleItem(i, getActivityString(R.string.tools_rendering_filters)))
                    i++
                    val luminositySlider = SliderItem(activity!!, i, ExceptionUtils.toDisplayTitle(getActivityString(R.string.tools_luminosity)), -0.3, 1.0,
                        LuminosityReader, LuminositySliderChange(this))
                    settingsItems.add(luminositySlider)
                    // The rendering sliders are registered in toolItems so refreshItems can
                    // re-read them after their values change elsewhere, for example through the
                    // default-rendering button.
                    toolItems.add(luminositySlider)
                    i++
                    val contrastSlider = SliderItem(activity!!, i, ExceptionUtils.toDisplayTitle(getActivityString(R.string.tools_contrast)), 0.0, 5.0, ReadContrastValue, ContrastSliderChange(this))
                    settingsItems.add(contrastSlider)
                    toolItems.add(contrastSlider)
                    i++
                    val saturationSlider = SliderItem(activity!!, i, ExceptionUtils.toDisplayTitle(getActivityString(R.string.tools_saturation)), 0.0, 10.0, SaturationReader, SaturationSliderHandler(this))
                    settingsItems.add(saturationSlider)
                    toolItems.add(saturationSlider)
                    // The reset button takes i + 1 without advancing i; the next section
                    // recomputes i from the list size.
                    settingsItems.add(DualButtonItem(i + 1, ExceptionUtils.toDisplayText(getActivityString(R.string.tools_default_rendering)),
                        ActionClickListener(this, 1)))
                }

                // "Filters" section
                if (getBooleanResource(R.bool.enable_rd_functionnalities)) {
                    // Filter rows are gated by a resource flag. The order spinner and all six
                    // filter fields go into toolItems.
                    i = settingsItems.size - 1
                    i++
                    settingsItems.add(EmptyItem(i))
                    i++
                    settingsItems.add(TitleItem(i, getActivityString(R.string.filters)))
                    i++
                    settingsItems.add(DualButtonItem(i, getActivityString(R.string.default_values), DialogClickListener(this, 0)))
                    val filterOrderAdapter = ArrayAdapter<String>(activity!!, android.R.layout.simple_spinner_item)
                    filterOrderAdapter.addAll(listOf(*getStringArrayResource(R.array.filter_order_values)))
                    filterOrderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    i++
                    val orderSpinnerItem = SpinnerItem(activity!!, i, getActivityString(R.string.tools_filter_order), FilterOrderIndexProvider(this), filterOrderAdapter, FilterOrderSpinnerListener(this))
                    settingsItems.add(orderSpinnerItem)
                    // The order spinner reads its index through a provider bound to this
                    // controller, so refreshItems can show an order changed by the default-values
                    // dialog.
                    toolItems.add(orderSpinnerItem)

                    // "Rotation" sub section
                    i++
                    settingsItems.add(SubtitleItem(i, getActivityString(R.string.tools_rotation)))
                    i++
                    val rotation_cutoff = DecimalItem(activity!!, i, getActivityString(R.string.tools_filter_Fcutoffmin), RotationCutoffProvider, RotationFilterSetter(this), DecimalRange(3, 3, PriceConstants.HUNDRED, PriceConstants.CENT))
                    settingsItems.add(rotation_cutoff)
                    toolItems.add(rotation_cutoff)
                    i++
                    val rotation_beta = DecimalItem(activity!!, i, getActivityString(R.string.tools_filter_beta), RotationFilterBetaReader, BetaFilterSaver(this), DecimalRange(3, 3, PriceConstants.FIVE_HUNDRED, PriceConstants.ZERO))
                    settingsItems.add(rotation_beta)
                    toolItems.add(rotation_beta)
                    i++
                    val rotation_dcutoff = DecimalItem(activity!!, i, getActivityString(R.string.tools_filter_dcutoff), RotationFilterCutoffReader, RotationFilterChange(this), DecimalRange(3, 2, PriceConstants.TEN, PriceConstants.MILLI))
                    settingsItems.add(rotation_dcutoff)
                    toolItems.add(rotation_dcutoff)

                    // "Translation" sub section
                    i++
                    settingsItems.add(SubtitleItem(i, getActivityString(R.string.tools_translation)))
                    i++
                    val translation_cutoff = DecimalItem(activity!!, i, getActivityString(R.string.tools_filter_Fcutoffmin), ReadTranslationFilterMinCutoff, TranslationFilterChange(this), DecimalRange(3, 3, PriceConstants.HUNDRED_VALUE, PriceConstants.MILLI_LOW))
                    settingsItems.add(translation_cutoff)
                    toolItems.add(translation_cutoff)
                    i++
                    val translation_beta = DecimalItem(activity!!, i, getActivityString(R.string.tools_filter_beta), TranslationFilterBetaGetter, BetaFilterSetter(this), DecimalRange(3, 3, PriceConstants.FIVE_HUNDRED_VALUE, PriceConstants.ZERO_VALUE))
                    settingsItems.add(translation_beta)
                    toolItems.add(translation_beta)
                    // Last translation row; it takes i + 1 without advancing i.
                    val translation_dcutoff = DecimalItem(activity!!, i + 1, getActivityString(R.string.tools_filter_dcutoff), DcutoffFilterGetter, DcutoffFilterSetter(this), DecimalRange(3, 2, PriceConstants.TEN_VALUE, PriceConstants.MILLI_HIGH))
                    settingsItems.add(translation_dcutoff)
                    toolItems.add(translation_dcutoff)
                }

                // "Pricing" section
                if (DataLayerRegistry.versionData.getVersion().enableProApp && ModelConfiguration.arePricesEnabled) {
                    // Pricing needs both the pro-app version flag and enabled prices.
                    i = settingsItems.size - 1
                    i++
                    settingsItems.add(EmptyItem(i))
                    i++
                    settingsItems.add(TitleItem(i, getActivityString(R.string.prices_management)))
                    val catalogs = DataLayerRegistry.catalogData.listCatalogs(false)
                    // Catalog subtitles are only added when more than one catalog is listed. With
                    // a single catalog its rows follow the title directly.
                    val tooManyCatalog = catalogs.size > 1
                    i++
                    settingsItems.add(DualButtonItem(i, getActivityString(R.string.default_values), NeutralButtonListener(catalogs, this, 1)))
                    for (catalog in catalogs) {
                        // Each catalog adds, in order: an optional subtitle, a display-prices
                        // switch, an optional default-currency switch and an optional coefficient
                        // field.
                        if (tooManyCatalog) {
                            i++
                            settingsItems.add(SubtitleItem(i, catalog.name))
                        }
                        i++
                        val catalogSwitchItem = SwitchItem(activity!!, i, getActivityString(R.string.display_prices), CatalogLabelProvider(catalog), CatalogCheckedListener(this, catalog))
                        toolItems.add(catalogSwitchItem)
                        settingsItems.add(catalogSwitchItem)
                        // The always-display-in-default-currency switch needs the resource flag
                        // and is skipped for catalogs already in the default currency.
                        if (getBooleanResource(R.bool.enable_always_display_prices_in)) {
                            val catalogCurrency = catalog.safeCurrency()
                            if (catalogCurrency != AppParameters.defaultCurrency) {
                                val currencyText = StringBuilder(getActivityString(R.string.always_display_prices_in)).append(" ").append(AppParameters.defaultCurrency)
                                i++
                                val catalogCurrencySwitchItem = SwitchItem(activity!!, i, currencyText.toString(), CatalogDefaultCurrencyProvider(catalog),
                                    CatalogToggleListener(this, catalog))
                                toolItems.add(catalogCurrencySwitchItem)
                                settingsItems.add(catalogCurrencySwitchItem)
                            }
                        }
                        // The coefficient field is shown unless the hide resource flag is set.
                        if (!getBooleanResource(R.bool.hide_price_coefficient)) {
                            i++
                            val coefficient_spinner = DecimalItem(activity!!, i, getActivityString(R.string.catalog_coefficient), CorrectedPriceCoefficientGetter(catalog), CatalogPriceUpdater(catalog),
                                DecimalRange(2, 3, DecimalDefaults.HUNDRED, DecimalDefaults.ZERO))
                            toolItems.add(coefficient_spinner)
                            settingsItems.add(coefficient_spinner)
                        }
                    }
                }
            }

            if (!isPublicApp) {
                // "Advanced Settings" section
                i = settingsItems.size - 1
                i++
                settingsItems.add(EmptyItem(i))
                i++
                settingsItems.add(TitleItem(i, getActivityString(R.string.advanced_settings)))
                i++
                settingsItems.add(createSpinnerItem(i, getActivityString(R.string.rendering_quality), "RENDERER_QUALITY", R.string.low, R.string.medium, R.string.high))
                i++
                settingsItems.add(createSpinnerItem(i, getActivityString(R.string.renderer_sensibility), "RENDERER_CAMERA_SENSIBILITY", R.string.low, R.string.medium, R.string.high))

                // If the viewer mode settings should be displayed
                val availableModes = AppParameters.getAvailableModes(activity!!)
                // The mode spinner only appears when AR is among the available modes, AR is
                // enabled, and the application check fails.
                if (availableModes.contains(Mode3d.AR) && DocumentFormatter.isArEnabled) {
                    if (!TalrerelApplication.isAvailable(activity!!)) {
                        i++
                        val adapter = ArrayAdapter<String>(activity!!, android.R.layout.simple_spinner_item)
                        val modes: MutableList<String> = Lists.newArrayList(listOf(*getStringArrayResource(R.array.tools_catalog_view_mode)))
                        val displayAndroidARButton = AppParameters.getAvailableModes(activity!!).contains(Mode3d.AR)
                        if (!displayAndroidARButton) {
                            // Removing index 1 shifts every later entry down by one. Both the
                            // index function and the listener receive the same flag so they can
                            // work with the shortened list.
                            modes.removeAt(1)
                        }
                        adapter.addAll(modes)
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        settingsItems.add(SpinnerItem(activity!!, i, getActivityString(R.string.tools_visualization_mode), ViewerModeIndexFunction(displayAndroidARButton), adapter, ViewModeSelectionListener(displayAndroidARButton, this)))
                    }
                }

                // A maximum furniture count field appears only when the version data enables it.
                if (DataLayerRegistry.versionData.isMultimeubleEnabled()) {
                    i++
                    settingsItems.add(DecimalItem(activity!!, i, getActivityString(R.string.maximum_furniture_composition), ReadMaxCount, WriteMaxCount, DecimalRange(0, 2, BigDecimal(99), BigDecimal.ONE)))
                }

                // If the store mode settings should be displayed
                val resolveMode = StoreModeManager.resolveStoreMode(activity!!)
                // The store-mode switch is in toolItems, so refreshItems and the store-mode prompt
                // flow can bring it back to the stored state. It takes i + 1 without advancing i.
                if (resolveMode.isAvailable) {
                    val storeModeItem = SwitchItem(activity!!, i + 1, getActivityString(R.string.store_mode), StoreModeCheck, PasswordStoreModeToggle(this))
                    toolItems.add(storeModeItem)
                    settingsItems.add(storeModeItem)
                }
            }

            // "About" section
            i = settingsItems.size - 1
            i++
            settingsItems.add(EmptyItem(i))
            i++
            settingsItems.add(TitleItem(i, getActivityString(R.string.about)))
            // Display the CGU only if a compagny name is defined
            if (getActivityString(R.string.terms_of_use_company_name).length > 0) {
                // The terms-of-use row is only added when the company-name string resource is
                // non-empty.
                i++
                settingsItems.add(LabeledButtonItem(i, getActivityString(R.string.display_cgu), getActivityString(R.string.display_cgu), ActionClickListener(this, 2)))
            }
            // The version row shows a fixed prefix followed by "cached" or "direct", depending on
            // whether cached JSON is enabled.
            i++
            settingsItems.add(TextValueItem(i, getActivityString(R.string.software_version), "11353-" + if (Model.controller().isCachedJsonEnabled) "cached" else "direct"))
            i++
            settingsItems.add(EmptyItem(i))

            // "Licenses" section
            i++
            settingsItems.add(TitleItem(i, getActivityString(R.string.licenses)))
            // Each license row is followed by a separator, except the last one, which is followed
            // by the footer.
            i++
            settingsItems.add(LicenseItem(i, "Apache Commons IO", R.raw.apache_2_license))
            i++
            settingsItems.add(SeparatorItem(i))
            i++
            settingsItems.add(LicenseItem(i, "Efficient Java Matrix Library", R.raw.apache_2_license))
            i++
            settingsItems.add(SeparatorItem(i))
            i++
            settingsItems.add(LicenseItem(i, "ExoPlayer", R.raw.apache_2_license))
            i++
            settingsItems.add(SeparatorItem(i))
            i++
            settingsItems.add(LicenseItem(i, "Flexible Adapter", R.raw.apache_2_license))
            i++
            settingsItems.add(SeparatorItem(i))
            i++
            settingsItems.add(LicenseItem(i, "Glide", R.raw.glide_license))
            i++
            settingsItems.add(SeparatorItem(i))
            i++
            settingsItems.add(LicenseItem(i, "Guava", R.raw.apache_2_license))
            i++
            settingsItems.add(SeparatorItem(i))
            i++
            settingsItems.add(LicenseItem(i, "libGDX", R.raw.apache_2_license))
            i++
            settingsItems.add(SeparatorItem(i))
            i++
            settingsItems.add(LicenseItem(i, "OkHttp", R.raw.apache_2_license))
            i++
            settingsItems.add(SeparatorItem(i))
            i++
            settingsItems.add(LicenseItem(i, getActivityString(R.string.font_licenses), R.raw.fonts))
            i++
            settingsItems.add(SeparatorItem(i))
            i++
            settingsItems.add(LicenseItem(i, "Retrofit", R.raw.apache_2_license))
            i++
            settingsItems.add(SeparatorItem(i))
            i++
            settingsItems.add(LicenseItem(i, "RxAndroid", R.raw.apache_2_license))
            // The footer takes this number and the trailing empty row the next one, which matches
            // the list size at each add.
            i++

            // Footer
            settingsItems.add(FooterItem(i))
            // Ends the list with a spacer after the footer.
            settingsItems.add(EmptyItem(i + 1))
        }

        // The options panel is switched to SETTINGS only once `ready` is set, so builds triggered
        // before refresh leave it untouched.
        if (ready) {
            activity!!.setOptions(ConfiguratorPanel.SETTINGS)
        }
    }

    //--------------------------------------------------------------------------------
    // Lifecycle Management
    //--------------------------------------------------------------------------------
    override fun onStart() {
        // Restore dialog callbacks
        val password = activity!!.supportFragmentManager.findFragmentByTag(SettingsDialog.LOGOUT.tag(this)) as ConfirmDialog?
        password?.positiveCallback = logoutListener
        // Each dialog is looked up by the same tag used when it was shown. Dialogs that do not
        // exist are skipped through the safe calls.
        val cacheupdate = activity!!.supportFragmentManager.findFragmentByTag(SettingsDialog.UPDATE.tag(this)) as ConfirmDialog?
        cacheupdate?.positiveCallback = updateListener
        val download = activity!!.supportFragmentManager.findFragmentByTag(SettingsDialog.DOWNLOAD_ALL.tag(this)) as ConfirmDialog?
        download?.positiveCallback = downloadListener
        // The validator is re-attached alongside the callback, because onPause cleared both.
        // Without it the restored prompt could not check the password.
        val passwordUnlock = activity!!.supportFragmentManager.findFragmentByTag(SettingsDialog.PASSWORD_UNLOCK.tag(this)) as InputTextDialog<String>?
        passwordUnlock?.positiveCallback = unlockListener
        passwordUnlock?.validator = this
        val passwordStore = activity!!.supportFragmentManager.findFragmentByTag(SettingsDialog.PASSWORD_STORE_MODE.tag(this)) as InputTextDialog<String>?
        passwordStore?.positiveCallback = storeModeListener
        passwordStore?.validator = this
    }

    /**
     * Fixed at construction from the navigation entry.
     */
    override fun getMode(): ViewMode {
        return mode
    }

    /**
     * Returns the live list, which changes whenever buildSettingsItems runs; hosts should re-read
     * it after a change notification.
     */
    override fun getItems(): List<SettingItem> {
        return settingsItems
    }

    /**
     * Passing null stops the change notifications sent from refreshItems and storeModeListener.
     */
    override fun setListener(listener: ModelView.ModelListener?) {
        callback = listener
    }

    // Dialog
    enum class SettingsDialog {
        /**
         * The current action is to download all catalogs.
         */
        DOWNLOAD_ALL,
        /**
         * The current action is to log out.
         */
        LOGOUT,
        /**
         * Password for store mode.
         */
        PASSWORD_STORE_MODE,
        /**
         * Password for unlock settings.
         */
        PASSWORD_UNLOCK,
        /**
         * The current action is to force catalog update.
         */
        UPDATE;

        /**
         * Builds the fragment tag from the enum name. The same value gives the same input to
         * prefixedKey, which is what reset, onStart and onPause rely on to find a dialog that is
         * already showing.
         */
        fun tag(controller: BaseFragmentController): String {
            return controller.prefixedKey("SettingsControllerDialog-$name")
        }
    }


    //--------------------------------------------------------------------------------
    // Constants
    //--------------------------------------------------------------------------------
    companion object {
        const val NO_RESULT = 0
    }
}
