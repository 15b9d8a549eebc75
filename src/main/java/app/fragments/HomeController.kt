/*
 * Drives the home screen's state. The primary and secondary catalog buttons are bound once, while
 * the inherited ready flag is false. Trends and then home pages stream into homeData.slides, and
 * each newly added slide is announced to the registered BoundSlideView listeners. A single photo
 * point is shared among the attached PhotoPointCallback images. Home page shortcut clicks open
 * categories, furniture, the scanner or the configurator. Nearly every public method returns early
 * until initCatalogButtons or init has set ready, and onPause disposes every load registered in
 * subscriptions.
 */
package app.fragments

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import android.content.Context
import android.os.Bundle
import androidx.core.app.ActivityCompat
import app.caldaro.ProjectEditState
import app.analytics.AnalyticsTracker
import app.configurator.ConfigurationHelper
import app.configurator.ConfiguratorOpener
import app.configurator.DisposableRegistry
import app.data.row.DataLayerRegistry
import app.database.StorageHolder
import app.deeplink.CategoryTitleResolver
import app.deeplink.ConfigurationConsumer
import app.deeplink.LoadConfigAction
import app.deeplink.getActivityString
import app.deeplink.getFlavorString
import app.settings.AppParameters
import app.permission.CameraPermissionHelper
import app.permission.DisplayUtils
import app.search.ui.BoundSlideView
import app.search.ui.HomeSlideView
import app.search.ui.HomeSlideView.BindingType
import app.search.ui.HomeSlideView.HomeState
import app.search.ui.HomeSlideView.HomeTheme
import app.search.ui.HomeSlideView.SlideBinding
import app.search.ui.BaseView.NavigationEntry
import app.util.Pair2
import analytics2.AnalyticsHub
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.BarcodeLauncher
import com.talrerel.quadenix.android.activities.CatalogActivity
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.activities.fragments.home.HomeSlideGridFragment
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CategoryByReferenceLoader
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.Category
import com.talrerel.quadenix.core.model.objects.server.Company
import com.talrerel.quadenix.core.model.objects.server.Furniture
import com.talrerel.quadenix.core.model.objects.server.HomePageShortcut
import com.talrerel.quadenix.core.model.objects.server.HomeSlide
import com.talrerel.quadenix.core.model.objects.server.PhotoPointOfInformation
import diagnostics2.ErrorReport
import ui.widgets.PhotoPointCallback
import java.lang.ref.SoftReference
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single

class HomeController(navigationEntry: NavigationEntry) :
    BaseFragmentController(navigationEntry), HomeSlideView {
    /**
     * Home slide loading and shortcut loads are registered here under a HomeLoadType key through
     * replaceWith; disposeAll in onPause drops them all together.
     */
    private val subscriptions = DisposableRegistry()
    /**
     * Holds the primary and secondary button bindings, the loaded slide list and the selected
     * slide; data() hands this same instance to callers.
     */
    val homeData = HomeState()
    /**
     * A set, so registering the same view twice keeps one entry; its members are told about slide
     * refreshes, selection, resets and completed loads.
     */
    private val listeners = HashSet<BoundSlideView>()
    private val images = HashSet<PhotoPointCallback>()
    /**
     * Last point given to requestPhotoPoint while ready, or null when none is shown;
     * attachCallback replays it to each newly attached image.
     */
    private var photoPoint: PhotoPointOfInformation? = null
    /**
     * Cached result of the theme getter; null until the first read.
     */
    private var homepageStyle: HomeTheme? = null

    /**
     * Keys under which loads are registered in subscriptions.
     */
    enum class HomeLoadType {
        TRENDS,
        SHORTCUT
    }

    class HomeBindingHelper {
        /**
         * The binding is cleared first, so when the version flag or the allow_home_primary_button
         * resource disables the button, it stays empty. Example: a non-null catalog, no
         * springboard, no primary binding and a single-catalog version give MAIN_CATEGORIES with
         * that catalog, its company and the catalog title.
         */
        fun bindPrimaryButton(binding: SlideBinding, context: Context, catalog: Catalog?) {
            binding.clear()
            if (!DataLayerRegistry.versionData.getVersion().displayPrimaryButton ||
                !context.resources.getBoolean(R.bool.allow_home_primary_button)
            ) {
                return
            }
            if (catalog == null) {
                binding.bindingType = BindingType.CATALOGS
                binding.title = getFlavorString(context, R.string.catalog)
            } else {
                // Springboard mode always yields SPRINGBOARD. The target is the bound category
                // when the catalog has one, otherwise the catalog itself.
                if (CatalogItem.shouldUseSpringboardForTopLevel(context)) {
                    binding.bindingType = BindingType.SPRINGBOARD
                    if (catalog.hasPrimaryBinding()) {
                        bindCategoryButton(context, binding, catalog.primaryBinding())
                    } else {
                        binding.catalog = catalog
                        binding.company = StorageHolder.companyCache.findCompanyByCatalog(catalog)
                        binding.title = getFlavorString(context, R.string.catalog)
                    }
                } else if (catalog.hasPrimaryBinding()) {
                    binding.bindingType = BindingType.BOUND_CATEGORY
                    bindCategoryButton(context, binding, catalog.primaryBinding())
                } else if (DataLayerRegistry.versionData.isSingleCatalog()) {
                    binding.bindingType = BindingType.MAIN_CATEGORIES
                    binding.catalog = catalog
                    binding.company = StorageHolder.companyCache.findCompanyByCatalog(catalog)
                    binding.title = getFlavorString(context, R.string.catalog)
                } else {
                    binding.bindingType = BindingType.CATALOGS
                    binding.title = getFlavorString(context, R.string.catalog)
                }
            }
        }

        /**
         * Cleared first, like the primary button. A null catalog or one without a secondary
         * binding falls back to SLIDES titled with the trends string; otherwise the button is
         * bound to the catalog's secondary category.
         */
        fun bindSecondaryButton(binding: SlideBinding, context: Context, catalog: Catalog?) {
            binding.clear()
            if (!DataLayerRegistry.versionData.getVersion().displaySecondaryButton ||
                !context.resources.getBoolean(R.bool.allow_home_secondary_button)
            ) {
                return
            }
            if (catalog == null || !catalog.hasSecondaryBinding()) {
                binding.bindingType = BindingType.SLIDES
                binding.title = getFlavorString(context, R.string.trends)
            } else {
                binding.bindingType = BindingType.BOUND_CATEGORY
                bindCategoryButton(context, binding, catalog.secondaryBinding())
            }
        }

        /**
         * Throws IllegalArgumentException when the id matches no category. The company comes from
         * the first row of the foreign-key query, with column 0 as the int id and column 1 as the
         * name, and is null when there are no rows. use closes the cursor even if reading fails.
         */
        fun bindCategoryButton(context: Context, binding: SlideBinding, categoryID: Long) {
            val category: Category = DataLayerRegistry.categoryData.findCategoryById(categoryID)
                ?: throw IllegalArgumentException("Bound category cannot be retrieved : $categoryID")
            binding.category = category
            binding.catalog = DataLayerRegistry.catalogData.findById(category.id())
            StorageHolder.companyCache.buildForeignKeyQuery(Pair2("categories", category.id()))
                .use { cursor -> binding.company = if (cursor.moveToNext()) Company(cursor.getInt(0), cursor.getString(1)) else null }
            binding.title = CategoryTitleResolver.titleOf(context, category)
        }
    }

    override fun data(): HomeState {
        return homeData
    }

    /**
     * Bindings are computed only on the first call, from the primary catalog looked up with true.
     * Later calls just register the listener, and a null listener registers nothing. activity!!
     * throws if the controller has no activity at that time.
     */
    override fun initCatalogButtons(listener: BoundSlideView?) {
        if (!ready) {
            openingMode = BaseFragment.OpeningMode.NORMAL
            val catalog = DataLayerRegistry.catalogData.findPrimaryCatalog(true)
            BINDING_HELPER.bindPrimaryButton(homeData.primary, activity!!, catalog)
            BINDING_HELPER.bindSecondaryButton(homeData.secondary, activity!!, catalog)
            ready = true
        }
        listener?.let { listeners.add(it) }
    }

    /**
     * Same as initCatalogButtons without registering a listener.
     */
    override fun init() {
        initCatalogButtons(null)
    }

    /**
     * Does nothing before ready. It loads only while the slide list is empty, so slides already
     * loaded are not fetched again when the screen restarts.
     */
    override fun onStart() {
        if (!ready) return
        if (homeData.slides.size <= 0) {
            subscriptions.replaceWith(HomeLoadType.TRENDS) {
                val databaseAccessor = StorageHolder
                // Trend rows are read on the io scheduler. concatWith starts the home page source
                // only after the trends complete, so all trends come before any home page. Every
                // item is cast to HomeSlide, and results are delivered on the main thread.
                Flowable.create<Any>({ emitter ->
                    // Trends in row order until cancelled; rows that read as null are skipped.
                    try {
                        databaseAccessor.trendCache.queryTrendIds().use { cursor ->
                            while (!emitter.isCancelled && cursor.moveToNext()) {
                                databaseAccessor.trendCache.readTrend(cursor)?.let { emitter.onNext(it) }
                            }
                        }
                        if (!emitter.isCancelled) emitter.onComplete()
                    } catch (e: Exception) {
                        emitter.onError(e)
                    }
                }, BackpressureStrategy.BUFFER)
                    .subscribeOn(Schedulers.io())
                    .onBackpressureBuffer()
                    .cast(HomeSlide::class.java)
                    .concatWith(
                        Flowable.create<Any>({ emitter ->
                            // Every home page, emission stopping once cancelled.
                            try {
                                for (homePage in databaseAccessor.homepageCache.findHomePages()) {
                                    if (emitter.isCancelled) break
                                    emitter.onNext(homePage)
                                }
                                if (!emitter.isCancelled) emitter.onComplete()
                            } catch (e: Exception) {
                                emitter.onError(e)
                            }
                        }, BackpressureStrategy.BUFFER)
                            .cast(HomeSlide::class.java)
                    )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { slide: HomeSlide ->
                            val slides = homeData.slides
                            // Slides already in the list, judged by equals, are skipped without
                            // notifying anyone. Each new slide makes every listener refresh.
                            if (!slides.contains(slide)) {
                                slides.add(slide)
                                for (listener in listeners) {
                                    listener.onHomeSlidesRefresh()
                                }
                            }
                        },
                        { error: Throwable -> ShowNetworkErrorFromHome(this@HomeController).invoke(error) },
                        { notifyListenersReady(this@HomeController) }
                    )
            }
        }
    }

    /**
     * Only removes the image from photo point updates; listeners are unaffected.
     */
    override fun detachCallback(image: PhotoPointCallback) {
        images.remove(image)
    }

    /**
     * Pushes the current photo point, which may be null, right away so a newly attached image
     * matches the others.
     */
    override fun attachCallback(image: PhotoPointCallback) {
        images.add(image)
        image.onPhotoPoint(photoPoint)
    }

    /**
     * Ignored before ready. The point is stored, then sent to every attached image except the one
     * that asked for it. With a null callback all images are notified; requestPhotoPoint(null,
     * null) clears the point everywhere.
     */
    override fun requestPhotoPoint(callback: PhotoPointCallback?, point: PhotoPointOfInformation?) {
        if (!ready) return
        photoPoint = point
        for (image in images) {
            if (null == callback || image != callback) {
                image.onPhotoPoint(point)
            }
        }
    }

    /**
     * On the first read, the style resource values are mapped to themes and resolved through
     * getIntegerResOrDefault with homepage_style_value, falling back to CLASSIC. The result is
     * cached in homepageStyle, so later reads skip the lookup and need no activity.
     */
    override val theme: HomeTheme
        get() {
            if (homepageStyle == null) {
                val homemaps = LinkedHashMap<Int, HomeTheme>()
                val classic = HomeTheme.CLASSIC
                homemaps[R.integer.homepage_style_classic] = classic
                homemaps[R.integer.homepage_style_bobochic] = HomeTheme.BOBOCHIC
                homemaps[R.integer.homepage_style_cuircenter] = HomeTheme.CUIR_CENTER
                homemaps[R.integer.homepage_style_gautier] = HomeTheme.GAUTIER
                homemaps[R.integer.homepage_style_highpoint] = HomeTheme.HIGHPOINT
                homemaps[R.integer.homepage_style_lesjardins] = HomeTheme.LES_JARDINS
                homemaps[R.integer.homepage_style_luissilva] = HomeTheme.LUIS_SILVA
                homemaps[R.integer.homepage_style_maisonsdumonde] = HomeTheme.MAISONS_DU_MONDE
                homemaps[R.integer.homepage_style_mecazza] = HomeTheme.MECAZZA
                homemaps[R.integer.homepage_style_poldemnoeme] = HomeTheme.POLDEM_NOEME
                homemaps[R.integer.homepage_style_rochebobois] = HomeTheme.ROCHE_BOBOIS
                homemaps[R.integer.homepage_style_story] = HomeTheme.STORY
                homemaps[R.integer.homepage_style_stressless] = HomeTheme.STRESSLESS
                homepageStyle = DisplayUtils.getIntegerResOrDefault(
                    activity!!,
                    R.integer.homepage_style_value,
                    homemaps,
                    classic
                )
            }
            return homepageStyle!!
        }

    /**
     * Ignored before ready. One error handler builds an ErrorReport carrying the furniture and
     * passes its state to the activity. It serves both LoadConfigAction and the reading error
     * callback, and the consumer ends with the VISUALIZE action.
     */
    override fun loadFurnitureConfig(furniture: Furniture) {
        if (!ready) return
        val currentActivity = activity!!
        val id = furniture.id()
        val onError: (Throwable) -> Unit = { throwable ->
            val report = ErrorReport.writer.fromThrowable(throwable)
            report.withFurniture(furniture)
            activity!!.handle(report.state)
        }
        ConfigurationHelper.subscribeConfigurationReading(
            id,
            null,
            subscriptions,
            ConfigurationConsumer<Configuration>(
                currentActivity,
                CatalogItem.EndAction.VISUALIZE,
                LoadConfigAction(subscriptions, onError),
                null,
                0
            ),
            { throwable: Throwable -> onError(throwable) }
        )
    }

    /**
     * Handles a click on a home page shortcut; a null shortcut clears the photo point.
     */
    override fun onShortcutClicked(shortcut: HomePageShortcut?) {
        if (!ready) return
        when (shortcut) {
            // A null shortcut clears the photo point on every attached image.
            null -> requestPhotoPoint(null as PhotoPointCallback?, null)
            else -> when (shortcut.type()) {
                HomePageShortcut.ShortcutType.AR -> {
                    // Opens the configurator in AR when the model configuration reports AR as
                    // available, otherwise in the 3D viewer, with a clean project load that keeps
                    // transformations.
                    val displayMode =
                        if (ModelConfiguration.isARAvailable) Mode3d.AR else Mode3d.VIEWER
                    val state = ProjectEditState()
                    state.operation = ProjectEditState.ProjectOperation.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS
                    state.displayMode = displayMode
                    ConfiguratorOpener.loadState(state)
                }

                // Only asks listeners to refresh their slides; no data is loaded here.
                HomePageShortcut.ShortcutType.NEXT_PAGE -> for (listener in listeners) {
                    listener.onHomeSlidesRefresh()
                }

                HomePageShortcut.ShortcutType.QR_CODES -> {
                    // Opens the scanner right away when the camera permission is granted,
                    // otherwise requests it and keeps the launcher for the permission result.
                    val currentActivity = activity!!
                    val launcher: () -> Unit = BarcodeLauncher(currentActivity)
                    val callbacks = CameraPermissionHelper.CALLBACKS
                    // Any launcher left under request code 1563 by an earlier request is removed
                    // first. A new one is stored under that same code only when permission has to
                    // be asked for, so the permission result can find it.
                    callbacks.remove(1563)
                    var granted = true
                    if (!CameraPermissionHelper.hasCameraPermission(currentActivity)) {
                        callbacks.put(1563, SoftReference(launcher))
                        ActivityCompat.requestPermissions(
                            currentActivity,
                            arrayOf("android.permission.CAMERA"),
                            1563
                        )
                        granted = false
                    }
                    if (granted) {
                        launcher.invoke()
                    }
                }

                // Logs the selection, then replaces any pending SHORTCUT load with one that
                // records a category view and opens CatalogActivity for the category with the
                // target id. Errors go to the activity's onError.
                HomePageShortcut.ShortcutType.CATEGORY -> {
                    AnalyticsTracker.logShortcutSelected(shortcut)
                    subscriptions.replaceWith(HomeLoadType.SHORTCUT) {
                        AnalyticsHub.categoryAnalytics.sendCategoryView(shortcut.targetId())
                        CatalogItem.observeCategoryById(
                            activity!!,
                            shortcut.targetId(),
                            CatalogItem.Mode.HOME_SHORTCUT
                        )
                            .subscribe(
                                { catalogItem: CatalogItem? ->
                                    CatalogActivity.start(activity!!, catalogItem!!)
                                }
                            ) { t: Throwable? -> activity!!.onError(t) }
                    }
                }

                // Same flow as CATEGORY, except that the category is resolved from the shortcut's
                // target reference by CategoryByReferenceLoader inside the Single's map.
                HomePageShortcut.ShortcutType.EXTERNAL_CATEGORY -> {
                    AnalyticsTracker.logShortcutSelected(shortcut)
                    subscriptions.replaceWith(HomeLoadType.SHORTCUT) {
                        val reference = shortcut.targetReference()
                        val category = Single.just(reference)
                            .map(CategoryByReferenceLoader(reference)::invoke)
                        CatalogItem.observeCategory(
                            activity!!,
                            category,
                            CatalogItem.Mode.HOME_SHORTCUT
                        )
                            .subscribe(
                                { catalogItem: CatalogItem? ->
                                    CatalogActivity.start(activity!!, catalogItem!!)
                                },
                                { t: Throwable? -> activity!!.onError(t) }
                            )
                    }
                }

                // Opens the configuration with the target id as a clean configuration load,
                // registered in subscriptions; errors reach the activity's onError.
                HomePageShortcut.ShortcutType.FURNITURE -> ConfiguratorOpener.openConfigurationById(
                    subscriptions,
                    shortcut.targetId(),
                    ProjectEditState.ProjectOperation.CLEAN_LOAD_CONFIG
                ) { throwable: Throwable? -> activity!!.onError(throwable) }

                // When the enable_whitepage resource is false, the click does nothing.
                HomePageShortcut.ShortcutType.WHITEPAGE ->
                    if (getBooleanResource(R.bool.enable_whitepage)) {
                        val state = ProjectEditState()
                        state.operation = ProjectEditState.ProjectOperation.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS
                        state.displayMode = Mode3d.WHITEPAGE_CAMERA
                        ConfiguratorOpener.loadState(state)
                    }

                else -> throw IllegalArgumentException("Unsupported shortcut type : " + shortcut.type())
            }
        }
    }

    /**
     * Ignored before ready. The slide, which may be null, becomes the selection. Every listener
     * except the caller is told to select it with the given mode, and a shown photo point is
     * cleared.
     */
    override fun selectSlide(
        listener: BoundSlideView?,
        slide: HomeSlide?,
        type: HomeSlideGridFragment.UpdateMode
    ) {
        if (!ready) return
        homeData.selectedSlide = slide
        for (other in listeners) {
            if (other != listener) {
                other.selectCurrentSlide(type)
            }
        }
        if (photoPoint != null) {
            requestPhotoPoint(null, null)
        }
    }

    /**
     * Removes the view from both sets, since one object may be registered both as a listener and
     * as a photo point image.
     */
    override fun removeListener(listener: BoundSlideView) {
        listeners.remove(listener)
        images.remove(listener)
    }

    /**
     * Ignored before ready; opens the furniture's datasheet in CatalogActivity with the activity's
     * home string.
     */
    override fun openFurniture(furniture: Furniture) {
        if (!ready) return
        CatalogActivity.Companion.start(
            activity!!, CatalogItem.createDatasheet(
                furniture,
                getActivityString(R.string.home)
            )
        )
    }

    /**
     * Both bindings are saved under keys passed through prefixedKey, and onRestoreInstanceState
     * reads them back with the same keys.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(
            prefixedKey("PRIMARY_BINDING_KEY"),
            homeData.primary
        )
        outState.putSerializable(
            prefixedKey("SECONDARY_BINDING_KEY"),
            homeData.secondary
        )
    }

    /**
     * A null bundle leaves the bindings untouched. Saved values are copied into the existing
     * homeData bindings instead of replacing them.
     */
    override fun onRestoreInstanceState(bundle: Bundle?) {
        super.onRestoreInstanceState(bundle)
        if (bundle == null) return
        val primaryBinding = bundle.getSerializable(
            prefixedKey("PRIMARY_BINDING_KEY")
        ) as SlideBinding
        homeData.primary.copyFrom(primaryBinding)
        val secondaryBinding = bundle.getSerializable(
            prefixedKey("SECONDARY_BINDING_KEY")
        ) as SlideBinding
        homeData.secondary.copyFrom(secondaryBinding)
    }

    /**
     * Ignored before ready; clears the photo point on every image, then asks each listener to
     * reset.
     */
    override fun refreshListeners() {
        if (!ready) return
        requestPhotoPoint(null, null)
        for (listener in listeners) {
            listener.onHomeReset()
        }
    }

    /**
     * Opens the video screen when enabled; if it cannot be opened it is disabled and the
     * check runs again. Otherwise opens the catalog screen when enabled.
     */
    override fun restoreVideoScreen() {
        if (!ready) return
        if (AppParameters.helpers.isScreenEnabled(activity!!, "HOME_SCREEN_VIDEO_ID")) {
            if (!activity!!.showScreen("HOME_SCREEN_VIDEO_ID")) {
                AppParameters.helpers.disableScreen(activity!!, "HOME_SCREEN_VIDEO_ID")
                // The recursive call checks both screen flags again after the video screen has
                // been disabled.
                restoreVideoScreen()
            }
        } else if (AppParameters.helpers.isScreenEnabled(activity!!, "HOME_SCREEN_CATALOG_ID")) {
            activity!!.showScreen("HOME_SCREEN_CATALOG_ID")
        }
    }

    /**
     * Cancels the slide stream and any shortcut load in flight. Because a cancelled stream never
     * completes, onStart reloads only if no slide was added before the pause.
     */
    override fun onPause() {
        subscriptions.disposeAll()
    }

    companion object {
        /**
         * A single helper instance shared by every controller; it holds no state of its own.
         */
        val BINDING_HELPER: HomeBindingHelper = HomeBindingHelper()

        /**
         * Skipped when the controller is not ready; otherwise every listener is asked to populate
         * its slides.
         */
        fun notifyListenersReady(state: HomeController) {
            if (!state.ready) return
            for (listener in state.listeners) {
                listener.populateSlides()
            }
        }
    }
}
