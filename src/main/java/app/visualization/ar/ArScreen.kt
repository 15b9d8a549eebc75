/*
 * Drives the AR visualization screen: it binds the screen's buttons, containers and top banner,
 * and owns a CenterView for tutorial and feedback panels and a ScreenshotView for the capture
 * overlay. onCreate must run first, because it assigns every lateinit view and wires the side
 * button layouts so their counts feed CenterView's horizontal margins. updateButtons reads the
 * chooser's project edit state and sets the visibility and activation of toolbar buttons through
 * buttonManager, which keeps the MenuItem2 and ButtonGroup maps keyed by ButtonKey. showCapture
 * and animateScreenshotOut handle the capture image and the screenshot panel, and onDestroy tears
 * down the child holders and empties buttonManager's maps.
 */
package app.visualization.ar

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.window.embedding.PostedAction
import app.caldaro.ButtonState
import app.caldaro.OrderType
import app.caldaro.ProjectEditState
import app.configurator.menu2.ButtonGroup
import app.configurator.menu2.ButtonLayoutAnimator
import app.configurator.menu2.MenuItem2
import app.configurator2.AppController
import app.data.row.DataLayerRegistry
import app.database.StorageHolder
import app.deeplink.AnimationMode
import app.deeplink.TypefaceUtils
import app.deeplink.Transition2
import app.deeplink.ViewAnimator
import app.deeplink.ViewAnimatorTags
import app.deeplink.ViewStyleHelper
import app.deeplink.ViewSwapListener
import app.deeplink.getFlavorString
import app.listeners.NeutralButtonListener
import app.search.ui.BaseView.NavigationEntry
import app.tracking.Initialization.DistanceState
import app.tracking.Initialization.OrientationState
import app.ui.callback.ConfigurationView
import app.ui.click.CatalogClickListener
import app.util.DimensionUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.visualization.PoiiActivatedSetter
import com.talrerel.quadenix.android.util.views.TalrerelAnimatedView
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.android.util.views.layouts.TalrerelButtonContainer
import com.talrerel.quadenix.android.util.views.layouts.TalrerelButtonLayout
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.furniture.ShadeConfig
import com.talrerel.quadenix.core.model.enums.project.EnvironmentType
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.Furniture
import dialog.CenterViewListeners
import dialog.WhitepageListeners
import java.io.File
import popup.PopupDetails
import ui.widgets.ResourceAwareViewHolder

/**
 * The parent fragment is used only when the POI popup is first built; root is handed to the base
 * holder and to the child holders created in onCreate.
 */
class ArScreen(
    root: View,
    parent: Fragment,
) : ResourceAwareViewHolder(root) {
    /**
     * Every lateinit view below is assigned in onCreate, so reading one before onCreate has run
     * throws UninitializedPropertyAccessException.
     */
    lateinit var closeButton: View
    lateinit var helpButton: View
    lateinit var warningButton: View
    lateinit var settingsButton: View
    lateinit var chatButton: View
    /**
     * Built on the same root and given the same saved state as this holder, so it finds its own
     * views inside this screen's layout.
     */
    lateinit var topBar: TopBannerPresenter

    lateinit var touchInterceptView: ViewGroup
    /**
     * Hosts the captured image shown by showCapture; its children are removed only when a null
     * capture fades it out, or when a fresh image must be inflated.
     */
    lateinit var occultationView: ViewGroup
    /**
     * Holds the positioned button layouts (BOTTOM, LEFT, RIGHT are looked up by position);
     * refreshButtons, setButtonVisible and updateButtons all go through it.
     */
    lateinit var buttonContainer: TalrerelButtonContainer
    lateinit var bottomBarBackground: View
    lateinit var toolboxLeftContainer: ViewGroup
    lateinit var toolboxRightContainer: ViewGroup

    lateinit var screenshot: ScreenshotView
    lateinit var centerview: CenterView

    /**
     * Order matters here: buttonManager.mode is set before any button work, the containers are
     * found before the child holders are created, and the LEFT and RIGHT size listeners read
     * centerview, so they are attached only after centerview exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Apply UI defaults
        buttonManager.mode = if (menuBottomUi && tablet) 1 else 2

        // Views
        closeButton = findView(R.id.fragment_visualization_close)
        helpButton = findView(R.id.fragment_visualization_help)
        warningButton = findView(R.id.fragment_visualization_warning)
        settingsButton = findView(R.id.fragment_visualization_settings)
        // The settings button is only ever switched on here; when the resource is false it keeps
        // whatever visibility the layout declares.
        if (resources.getBoolean(R.bool.enable_configurator_settings)) {
            settingsButton.visibility = View.VISIBLE
        }
        chatButton = findView(R.id.fragment_visualization_chat)
        // The chat button is shown only when the flavored chat URL is non-blank; an empty or
        // whitespace-only string leaves it as declared in the layout.
        if (context.getFlavorString(R.string.chat_url).isNotBlank()) {
            chatButton.visibility = View.VISIBLE
        }
        topBar = TopBannerPresenter(root)
        topBar.onCreate(savedInstanceState)

        toolboxLeftContainer = findView(R.id.visualization_toolbox_left_container)
        toolboxRightContainer = findView(R.id.visualization_toolbox_right_container)
        occultationView = findView(R.id.fragment_visualization_occultation)
        touchInterceptView = findView(R.id.fragment_visualization_touch_intercept)
        buttonContainer = findView(R.id.fragment_visualization_controls)
        bottomBarBackground = findView(R.id.fragment_visualization_bottom_background)
        // The bottom background and its layout-change listener on the BOTTOM layout are both tied
        // to this resource, so the listener is never attached when the resource is false.
        if (resources.getBoolean(R.bool.configurator_menu_background)) {
            bottomBarBackground.visibility = View.VISIBLE
            buttonContainer.findButtonLayout(TalrerelButtonLayout.Position.BOTTOM).addOnLayoutChangeListener(BottomBarLayoutListener(this))
        }
        // CenterView.onCreate resolves its container here. ScreenshotView resolves its views on
        // first access, so creating it cannot fail on a missing view.
        centerview = CenterView(root).apply { onCreate(savedInstanceState) }
        screenshot = ScreenshotView(root).apply { onCreate(savedInstanceState) }

        // Align the center view between the buttons
        buttonContainer.findButtonLayout(TalrerelButtonLayout.Position.LEFT).sizeListener = (object : TalrerelButtonLayout.SizeListener {
            override fun onSizeChanged(buttonsCount: Int) {
                // depending on whether the buttons are displayed or not, we adjust the left size
                centerview.leftInset = buttonsCount
                centerview.applyHorizontalMargins()
            }
        })
        // Mirrors the left listener: the RIGHT layout's count becomes rightInset and is applied
        // under the same side-margin rule.
        buttonContainer.findButtonLayout(TalrerelButtonLayout.Position.RIGHT).sizeListener = (object : TalrerelButtonLayout.SizeListener {
            override fun onSizeChanged(buttonsCount: Int) {
                centerview.rightInset = buttonsCount
                centerview.applyHorizontalMargins()
            }
        })
        // This is normally the first access to the lazy poiPopup, so the popup is built here.
        // cornerFlag is cleared after the popup's own onCreate, which overrides anything that
        // onCreate set.
        poiPopup.onCreate(savedInstanceState)
        poiPopup.cornerFlag = false
    }

    /**
     * Child holders are destroyed first and the button maps are emptied last. After this,
     * buttonView returns null for every key, and setButtonVisible would start a fresh MenuItem2.
     */
    override fun onDestroy() {
        centerview.onDestroy()
        screenshot.onDestroy()
        topBar.onDestroy()
        poiPopup.onDestroy()
        buttonManager.buttonGroups.clear()
        buttonManager.buttons.clear()
    }

    /**
     * for each layout: checking if we can refresh only the button that truly changed
     *
     * @return true if some buttons require updating
     */
    fun refreshButtons(): Boolean {
        // The non-short-circuit or makes sure clearLayout runs on every layout even after one has
        // reported a change. For example, results false, true, false give true.
        var updated = false
        val layouts = buttonContainer.findButtonLayouts(null)
        for (layout in layouts) {
            updated = updated or buttonManager.clearLayout(layout, null)
        }
        return updated
    }

    /**
     * Display the given captured image. Interprets null as removing the current captured image.
     *
     * @param capture the screenshot to display, or null
     */
    fun showCapture(capture: File?) {
        // With a null capture the overlay fades out and its children are removed only when the
        // fade ends, so the old image stays visible during the transition.
        if (capture == null) {
            val animator: ViewAnimator = ViewAnimator.create(occultationView, Transition2.ALPHA_OUT)
            animator.onEnd = { occultationView.removeAllViews() }
            animator.start()
            return
        }
        var image: TalrerelImageView
        // An image view that is already inflated is reused. Otherwise the overlay is emptied and a
        // new one is inflated without attaching, then added explicitly, so it gets layout params
        // from occultationView.
        val imageView = occultationView.findViewById<View>(R.id.item_big_room_capture_image)
        if (imageView == null) {
            occultationView.removeAllViews()
            val layoutInflater = LayoutInflater.from(context)
            image = layoutInflater.inflate(R.layout.item_big_room_capture, occultationView, false) as TalrerelImageView
            occultationView.addView(image)
        } else {
            image = imageView as TalrerelImageView
        }
        // The fade-in runs on every call, including when the existing image view is reused for a
        // new file.
        ViewAnimator.create(occultationView, Transition2.ALPHA_IN).start()
        // exposureOptions skips Glide's memory cache and disables its disk cache, so a new file
        // written at the same path is decoded again instead of being served from a cache.
        val request: RequestBuilder<Drawable> =
            Glide.with(context).load(capture).apply(exposureOptions)
        image.set(request)
    }

    /**
     * animateScreenshotOut uses containerView, closeButton and shareButton; because of the lazy
     * lookups, the first such call is what resolves each view.
     */
    class ScreenshotView(root: View) : ResourceAwareViewHolder(root) {
        /**
         * These lookups resolve on first access, not in onCreate.
         */
        val containerView: View by lazy { findView(R.id.fragment_visualization_screenshot_container) }
        val imageView: TalrerelImageView by lazy { findView(R.id.fragment_visualization_screenshot_image) }
        val shareButton: View by lazy { findView(R.id.fragment_visualization_screenshot_share) }
        val closeButton: View by lazy { findView(R.id.fragment_visualization_screenshot_close) }
    }

    /**
     * Swaps the center panel between the layouts selected by ContentState. main always holds the
     * view inflated by the latest inflateContent, and container is the parent it is swapped into.
     */
    class CenterView(root: View) : ResourceAwareViewHolder(root) {
        lateinit var container: ViewGroup
        lateinit var main: View
        lateinit var distanceLeftArrow: TalrerelAnimatedView
        lateinit var distanceRightArrow: TalrerelAnimatedView
        lateinit var arTutoText: TextView
        /**
         * Both whitepage buttons are assigned only in the whitepage edition states and are never
         * cleared, so after leaving those states they still point at the last inflated views.
         */
        var whitepageFinalizeButton: View? = null
        var whitepageTakePhotoButton: View? = null
        /**
         * Every clearContent call resets this to null, and this class never sets or invokes it.
         */
        var onHidden: (() -> Unit)? = null
        /**
         * Set by each inflateContent call: true for the AR marker and simple-text layouts, false
         * for the whitepage layouts. applyHorizontalMargins reads it.
         */
        var sideMarginsEnabled = false
        /**
         * Both insets come from the LEFT and RIGHT button layouts' size listeners and start at 0
         * until a listener fires.
         */
        var leftInset = 0
        var rightInset = 0

        /**
         * Starts as EMPTY and is updated only at the end of showContent, so while a branch is
         * running it still holds the previous state.
         */
        var currentContent = ContentState.EMPTY
            private set

        override fun onCreate(bundle: Bundle?) {
            container = findView(R.id.fragment_visualization_centerview)
        }

        /**
         * A repeated state is ignored. Every state except EMPTY inflates its own layout (or reuses
         * the message layout) and swaps it in. EMPTY, the only state with no branch of its own,
         * goes to clearContent(true), which fades the panel out.
         */
        fun showContent(activity: Activity, newContent: ContentState) {
            if (newContent == currentContent) {
                return
            }
            var animate = true
            when (newContent) {
                ContentState.AR_MARKERLESS_INIT,
                ContentState.AR_MARKERLESS_NEEDS_CLICK,
                ContentState.AR_NEEDS_FURNITURE,
                -> {
                    // Moving between two simple-text states skips inflation and animation. For
                    // example, AR_MARKERLESS_INIT to AR_NEEDS_FURNITURE reuses the current message
                    // view and changes only its text and click setup.
                    animate = !currentContent.isSimpleTextView
                    if (animate) {
                        inflateContent(activity, R.layout.fragment_visualization_tuto_ar_message, true)
                    }
                    // When animate is false, main is still the message layout inflated for the
                    // previous simple-text state, so these ids resolve to the same views as
                    // before.
                    val arSightImageView =
                        main.findViewById<TalrerelAnimatedView>(R.id.fragment_visualization_tuto_ar_sight)
                    if (animate) {
                        // The sight painter is installed only on a fresh inflation; a reused view
                        // keeps the painter it already has.
                        val marker = TalrerelAnimatedView.CornerPainter(
                            activity.resources.getDimensionPixelSize(R.dimen.visualization_ar_tuto_sight_corner_size),
                            activity.resources.getDimensionPixelSize(R.dimen.visualization_ar_tuto_sight_thickness),
                        )
                        arSightImageView.painter = marker
                    }
                    arTutoText = main.findViewById(R.id.fragment_visualization_tuto_ar_text)
                    // The outer branch admits only these three states, so the else cannot be
                    // reached, but the when expression needs it to be exhaustive.
                    val textRes = when (newContent) {
                        ContentState.AR_MARKERLESS_INIT -> R.string.sentence_ar_searching
                        ContentState.AR_MARKERLESS_NEEDS_CLICK -> R.string.sentence_ar_needs_click
                        ContentState.AR_NEEDS_FURNITURE -> R.string.choose_product
                        else -> throw IllegalArgumentException("Unsupported content $newContent")
                    }
                    val text = activity.getFlavorString(textRes)
                    // A freshly inflated view receives its text directly because the whole view
                    // fades in. A reused, visible view goes through setTextWithoutAnimation.
                    if (animate) {
                        arTutoText.text = text
                    } else {
                        ViewStyleHelper.setTextWithoutAnimation(arTutoText, text)
                    }
                    // Per-state wiring: INIT shows the sight and keeps the text clickable with no
                    // listener; NEEDS_CLICK hides the sight and makes the text inert;
                    // NEEDS_FURNITURE hides the sight and attaches the shared needs-furniture
                    // click listener.
                    when (newContent) {
                        ContentState.AR_MARKERLESS_INIT -> {
                            arTutoText.setOnClickListener(null)
                            arTutoText.isClickable = true
                            arTutoText.isFocusable = true
                            arSightImageView.visibility = View.VISIBLE
                        }
                        ContentState.AR_MARKERLESS_NEEDS_CLICK -> {
                            arTutoText.setOnClickListener(null)
                            arTutoText.isClickable = false
                            arTutoText.isFocusable = false
                            arSightImageView.visibility = View.GONE
                        }
                        ContentState.AR_NEEDS_FURNITURE -> {
                            arTutoText.setOnClickListener(CenterViewListeners.needsFurnitureClick)
                            arTutoText.isClickable = true
                            arTutoText.isFocusable = true
                            arSightImageView.visibility = View.GONE
                        }
                        else -> throw IllegalArgumentException("Unsupported content $newContent")
                    }
                    if (animate) {
                        animateContentSwap()
                    }
                }
                // updateBottomMargin must follow inflateContent because it reads main and its
                // layout params. The two distance arrows share one ArrowPainter instance.
                ContentState.AR_MARKER_INITIALIZING -> {
                    inflateContent(activity, R.layout.fragment_visualization_tuto_ar_initializing, true)
                    updateBottomMargin()
                    distanceLeftArrow = main.findViewById(R.id.fragment_visualization_tuto_ar_arrow_left)
                    distanceRightArrow =
                        main.findViewById(R.id.fragment_visualization_tuto_ar_arrow_right)
                    arTutoText = main.findViewById(R.id.fragment_visualization_tuto_ar_text)
                    val marker = TalrerelAnimatedView.ArrowPainter(resources.getDimensionPixelSize(R.dimen.visualization_feedback_arrow_thickness))
                    distanceLeftArrow.painter = marker
                    distanceRightArrow.painter = marker
                    animateContentSwap()
                }
                // Uses the same bottom-margin handling as the initializing state, then sets a
                // corner-style sight sized by the search-marker dimensions.
                ContentState.AR_MARKER_SEARCH -> {
                    inflateContent(activity, R.layout.fragment_visualization_tuto_ar_search, true)
                    updateBottomMargin()
                    main.findViewById<TalrerelAnimatedView>(R.id.fragment_visualization_tuto_ar_search_sight).painter =
                        TalrerelAnimatedView.CornerPainter(
                            activity.resources.getDimensionPixelSize(R.dimen.visualization_feedback_search_marker_sight_size),
                            activity.resources.getDimensionPixelSize(R.dimen.visualization_feedback_search_marker_sight_thickness),
                    )
                    // The actions panel is sent to its bottom position with INSTANT timing once it
                    // has been laid out, before any of its buttons are wired.
                    val actions: View = main.findViewById(R.id.fragment_visualization_tuto_marker_actions)
                    val animator: ViewAnimator = ViewAnimator.create(actions, Transition2.TO_THE_BOTTOM)
                    animator.setTiming(AnimationMode.INSTANT)
                    animator.waitForLayout = true
                    animator.start()
                    // One ActionsHideClickListener is shared: the marker button wraps it in a
                    // CatalogClickListener with code 1, and the back button wraps it in an
                    // ActionClickListener with code 0.
                    val clickListener: ActionsHideClickListener = ActionsHideClickListener(actions, this)
                    main.findViewById<View>(R.id.fragment_visualization_tuto_marker_button).setOnClickListener(
                        CatalogClickListener(
                            actions,
                            this,
                            clickListener,
                            1,
                        ),
                    )
                    actions.findViewById<View>(R.id.fragment_visualization_tuto_back).setOnClickListener(ActionClickListener(clickListener, 0))
                    actions.findViewById<View>(R.id.fragment_visualization_tuto_mail).setOnClickListener(NeutralButtonListener(this, activity, 8))
                    actions.findViewById<View>(R.id.fragment_visualization_tuto_print).setOnClickListener(ContextClickListener(activity, 1))
                    animateContentSwap()
                }
                // Whitepage layouts are inflated with side margins off, so the swap's
                // applyHorizontalMargins sets both container margins to 0 whatever the insets are.
                ContentState.WHITEPAGE_CAMERA -> {
                    inflateContent(activity, R.layout.fragment_visualization_tuto_whitepage_camera, false)
                    main.findViewById<TalrerelAnimatedView>(R.id.fragment_visualization_whitepage_camera_sight).painter =
                        TalrerelAnimatedView.DashedPainter(activity.resources.getDimensionPixelSize(R.dimen.visualization_whitepage_tuto_sight_thickness))
                    animateContentSwap()
                }
                ContentState.WHITEPAGE_EDITION_STEP1 -> {
                    inflateContent(activity, R.layout.fragment_visualization_tuto_whitepage_edition_step1, false)
                    // Each whitepage edition step inflates a fresh layout and reattaches its
                    // listeners; step two gives the take-photo button a different listener from
                    // step one.
                    whitepageTakePhotoButton = main.findViewById<View>(R.id.fragment_visualization_whitepage_take_photo).also {
                        it.setOnClickListener(WhitepageListeners.stepOneTakePhotoClick)
                    }
                    animateContentSwap()
                }
                ContentState.WHITEPAGE_EDITION_STEP2 -> {
                    inflateContent(activity, R.layout.fragment_visualization_tuto_whitepage_edition_step2, false)
                    whitepageFinalizeButton = main.findViewById<View>(R.id.fragment_visualization_whitepage_finalize).also {
                        it.setOnClickListener(WhitepageListeners.finalizeClick)
                    }
                    whitepageTakePhotoButton = main.findViewById<View>(R.id.fragment_visualization_whitepage_take_photo).also {
                        it.setOnClickListener(CenterViewListeners.stepTwoTakePhotoClick)
                    }
                    animateContentSwap()
                }
                else -> clearContent(true)
            }
            currentContent = newContent
        }

        /**
         * Any earlier swap is stopped first (the pending tag action, the container's view
         * animation and property animator, and the first child's animator), so a late-finishing
         * animation cannot act on the new content.
         */
        private fun animateContentSwap() {
            ViewStyleHelper.clearTagAction(container)
            if (container.animation != null) {
                container.animation.cancel()
            }
            container.animate().cancel()
            try {
                val oldView = container.getChildAt(0)
                if (oldView != null) {
                    oldView.animate().cancel()
                    container.getChildAt(0)?.animate()?.cancel()
                }
            } catch (_: ClassCastException) {
            }
            // With an empty container, main is added at alpha 0 and fades to 1 over 200 ms.
            val child = container.getChildAt(0)
            if (child == null) {
                container.removeAllViews()
                main.setAlpha(0f)
                container.addView(main)
                val shower: ObjectAnimator = ViewAnimatorTags.animateProperty(
                    main,
                    ViewAnimatorTags.AnimatedProperty.ALPHA,
                    main.getAlpha(),
                    1f,
                )
                shower.duration = 200
                shower.start()
            } else {
                val hider: ObjectAnimator = ViewAnimatorTags.animateProperty(
                    child,
                    ViewAnimatorTags.AnimatedProperty.ALPHA,
                    child.getAlpha(),
                    0f,
                )
                // With an old child present, the child fades out over 100 ms (200 / 2), and
                // ViewSwapListener receives the container and main to finish the swap.
                hider.duration = 200 / 2
                hider.addListener(ViewSwapListener(hider, container, main))
                hider.start()
            }
            // The container itself fades in because clearContent(true) may have faded it out. The
            // margins are then reapplied for the new content's sideMarginsEnabled.
            ViewAnimator.create(container, Transition2.ALPHA_IN).start()
            applyHorizontalMargins()
        }

        /**
         * clearContent(false) only cancels the pending tag action; the old child stays until
         * animateContentSwap replaces it. Inflating against container without attaching gives main
         * container-type layout params, which updateBottomMargin casts to MarginLayoutParams.
         */
        private fun inflateContent(context: Context, @LayoutRes layoutRes: Int, sideMargins: Boolean) {
            clearContent(false)
            sideMarginsEnabled = sideMargins
            val inflater = LayoutInflater.from(context)
            main = inflater.inflate(layoutRes, container, false)
        }

        /**
         * The first two corner flags are always true and the last two follow menuBottomUi. The
         * bottom margin is 100 on a tablet and 80 on a phone when the bottom menu is used,
         * otherwise 0; for example, a phone with the bottom menu gets 80 converted to pixels. It
         * requires main to be inflated and to contain the feedback background view.
         */
        fun updateBottomMargin() {
            val background = main.findViewById<View>(R.id.fragment_visualization_feedback_background)
            val cornersRadius = resources.getDimensionPixelOffset(R.dimen.button_rounded_radius)
                .toFloat()
            ViewStyleHelper.applyCornerRadiiKeepBackground(background, cornersRadius, true, true, menuBottomUi, menuBottomUi)
            val marginParams = main.layoutParams as ViewGroup.MarginLayoutParams
            val margin = if (menuBottomUi) (if (tablet) 100 else 80) else 0
            marginParams.bottomMargin = DimensionUtils.toPixels(context, 1, margin.toFloat()).toInt()
        }

        /**
         * A smooth hide fades the container, and on completion removes its children only if
         * currentContent is EMPTY at that moment. A later showContent to another state therefore
         * keeps the views. showContent sets currentContent right after this returns, well before
         * the fade ends.
         */
        private fun clearContent(smootlyHide: Boolean) {
            onHidden = null
            if (smootlyHide) {
                if (container.childCount > 0) {
                    val hider: ViewAnimator = ViewAnimator.create(container, Transition2.ALPHA_OUT)
                    hider.onEnd = {
                        if (currentContent == ContentState.EMPTY) {
                            container.removeAllViews()
                        }
                    }
                    hider.start()
                }
            } else {
                ViewStyleHelper.clearTagAction(container)
            }
        }

        /**
         * Margins are written into the existing layout params in place; whether and when they take
         * effect depends on the next layout pass.
         */
        fun applyHorizontalMargins() {
            val marginParams = container.layoutParams as ViewGroup.MarginLayoutParams
            if (sideMarginsEnabled) {
                marginParams.leftMargin = leftInset
                marginParams.rightMargin = rightInset
            } else {
                marginParams.leftMargin = 0
                marginParams.rightMargin = 0
            }
        }
    }

    /**
     * isSimpleTextView marks the three states that share the message layout, which lets
     * showContent switch among them without reinflating. Every other state keeps the default
     * false.
     */
    enum class ContentState(val isSimpleTextView: Boolean = false) {
        EMPTY,
        AR_MARKER_INITIALIZING,
        AR_MARKER_SEARCH,
        AR_NEEDS_FURNITURE(true),
        AR_MARKERLESS_INIT(true),
        AR_MARKERLESS_NEEDS_CLICK(true),
        WHITEPAGE_CAMERA,
        WHITEPAGE_EDITION_STEP1,
        WHITEPAGE_EDITION_STEP2,
    }

    ///////////////
    // INTERNALS //
    ///////////////

    val poiPopup: PopupDetails by lazy {
        // Built on first access, normally from onCreate, inside the POI container and tied to the
        // parent fragment.
        PopupDetails(
            findView(R.id.visualization_poi_container),
            "VisualisationPOIPopup",
            parent,
        )
    }
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Both handlers run on the main looper. Keeping animationHandler private means
     * updateCenterView's removeCallbacksAndMessages(null) drops only its own pending posts, never
     * those sent through mainHandler.
     */
    private val animationHandler = Handler(Looper.getMainLooper())
    /**
     * Created with the holder, before onCreate, so onCreate can set its mode. Its buttons and
     * buttonGroups maps hold the MenuItem2 and ButtonGroup entries keyed by ButtonKey.
     */
    val buttonManager = ButtonLayoutAnimator()

    /**
     * Does nothing unless the chooser state is active. The editor state object is read now and
     * handed to a PostedAction queued on root, so the action runs later on the UI thread with that
     * object.
     */
    fun postProjectUpdate() {
        if (!AppController.getChooserState().isActive) return
        val newData = AppController.getChooserState().data().editorState
        root.post(PostedAction(this, newData, 16))
    }

    /**
     * Returns null when no MenuItem2 exists for the key, for example before setButtonVisible has
     * created it or after onDestroy, and also when the item has no view.
     */
    fun buttonView(key: ButtonLayoutAnimator.ButtonKey): View? {
        val menuItem: MenuItem2? = buttonManager.buttons.get(key)
        return menuItem?.view
    }

    /**
     * The caller chooses the fade timing. The close and share listeners are removed at once rather
     * than when the fade ends, so neither button reacts during the fade.
     */
    fun animateScreenshotOut(animationMode: AnimationMode) {
        val animator: ViewAnimator = ViewAnimator.create(screenshot.containerView, Transition2.ALPHA_OUT)
        animator.timing = animationMode
        animator.start()
        screenshot.closeButton.setOnClickListener(null)
        screenshot.shareButton.setOnClickListener(null)
    }

    /**
     * Pending center-view updates are dropped before posting, so several quick calls leave only
     * the latest distance and orientation pair to run.
     */
    fun updateCenterView(distanceState: DistanceState, orientationState: OrientationState) {
        animationHandler.removeCallbacksAndMessages(null)
        animationHandler.post(MultiTaskRunnable(centerview, distanceState, this, orientationState, 0))
    }

    /**
     * A missing MenuItem2 is created and stored, so later calls reuse it. Showing also marks the
     * item active, while hiding leaves active unchanged. updateButton then runs for that key
     * against the whole container.
     */
    fun setButtonVisible(key: ButtonLayoutAnimator.ButtonKey, visible: Boolean) {
        val layout = buttonContainer
        var item: MenuItem2? = buttonManager.buttons.get(key)
        if (item == null) {
            item = MenuItem2(key)
            buttonManager.buttons.put(key, item)
        }
        if (visible) {
            item.active = true
            item.changeVisibility(true)
        } else {
            item.changeVisibility(false)
        }
        buttonManager.updateButton(layout, key, false, null)
    }

    /**
     * The bottom slide is used when either the screen's bottom-menu flag or useBottomUi is set.
     * Otherwise forward slides in from the right and out to the left, and backward does the
     * reverse. The returned transaction is not committed here.
     */
    fun slideTransaction(
        fragmentManager: FragmentManager,
        forward: Boolean,
        useBottomUi: Boolean = false,
    ): FragmentTransaction {
        val bottomAnim = menuBottomUi || useBottomUi
        return fragmentManager.beginTransaction().setCustomAnimations(
            if (bottomAnim) R.anim.slide_from_bottom else if (forward) R.anim.slide_in_right else R.anim.slide_in_left,
            if (bottomAnim) R.anim.slide_to_bottom else if (forward) R.anim.slide_out_left else R.anim.slide_out_right,
        )
    }

    /**
     * An empty key set refreshes every button; otherwise each block runs only for the keys it
     * handles. The project edit state is read once, so every block sees the same state.
     */
    fun updateButtons(keys: Set<ButtonLayoutAnimator.ButtonKey>) {
        val editState: ProjectEditState = AppController.getChooserState().data().projectState
        if (keys.isEmpty() || keys.contains(ButtonLayoutAnimator.ButtonKey.MULTI_SELECTION)) {
            // HIDDEN hides the button, ENABLED shows it activated, and any other state shows it
            // not activated. The flag is stored on the key and copied to the view if one exists.
            val multiSelectionState: ProjectEditState.MultiSelectionState = editState.getMultiSelectionState()
            val displayed: Boolean = multiSelectionState != ProjectEditState.MultiSelectionState.HIDDEN
            val activated: Boolean = multiSelectionState == ProjectEditState.MultiSelectionState.ENABLED
            val multiSelection: ButtonLayoutAnimator.ButtonKey = ButtonLayoutAnimator.ButtonKey.MULTI_SELECTION
            val multiSelectionView: View? = buttonView(multiSelection)
            multiSelection.setIsActivated(activated)
            if (multiSelectionView != null) {
                multiSelectionView.setActivated(multiSelection.isActivated())
            }
            setButtonVisible(multiSelection, displayed)
        }
        // The price toggle is activated when corrected-price display is off for the edit state's
        // catalog; its visibility is not changed here.
        if (keys.isEmpty() || keys.contains(ButtonLayoutAnimator.ButtonKey.PRICE_TOGGLE)) {
            val correctPrice: ButtonLayoutAnimator.ButtonKey = ButtonLayoutAnimator.ButtonKey.PRICE_TOGGLE
            val correctPriceView: View? = buttonView(correctPrice)
            correctPrice.setIsActivated(!Model.instance()
                .correctedPriceDisplay(editState.getCatalog()))
            if (correctPriceView != null) {
                correctPriceView.setActivated(correctPrice.isActivated())
            }
        }

        // "Shades" button
        if (keys.isEmpty() || keys.contains(ButtonLayoutAnimator.ButtonKey.THEMES)) {
            val themes = ButtonLayoutAnimator.ButtonKey.THEMES
            val visible: Boolean
            // With the theme button disabled by configuration, it is hidden no matter what is
            // selected.
            if (!ModelConfiguration.isThemeButtonEnabled) {
                visible = false
            } else {
                val single: Configuration? =
                    editState.getSingleConfiguration()
                var featureConfig: ShadeConfig = ShadeConfig.NO_CONFIG
                // With one configuration, its furniture's shade config counts only when that
                // furniture displays themes; otherwise the config stays NO_CONFIG.
                if (single != null) {
                    val furniture: Furniture? = single.furniture()
                    if (furniture != null && furniture.displayThemes) {
                        featureConfig = furniture.shadeConfig()
                    }
                } else {
                    val configurations: List<Configuration> =
                        editState.getSelectedConfigurations()
                    // With several selected configurations, all of them must display themes and
                    // share the first one's dressingId; the first one's shade config is then used.
                    // For example, dressing ids 5 and 5 keep that config, while 5 and 7 reset it
                    // to NO_CONFIG.
                    if (!configurations.isEmpty()) {
                        val size: Int = configurations.size
                        var dressingId: Long? = null
                        for (i in 0 until size) {
                            val selectedConfiguration: Configuration = configurations.get(i)
                            if (selectedConfiguration.furniture()
                                    ?.displayThemes == true
                            ) {
                                // The first configuration seeds both the shade config and the
                                // dressingId that later entries must match.
                                if (i == 0) {
                                    featureConfig =
                                        selectedConfiguration.furniture().shadeConfig()
                                    dressingId =
                                        selectedConfiguration.furniture().dressingId()
                                } else {
                                    if (dressingId != selectedConfiguration.furniture()
                                            .dressingId()
                                    ) {
                                        featureConfig = ShadeConfig.NO_CONFIG
                                        dressingId = null
                                    }
                                }
                            } else {
                                // Any selected furniture that does not display themes resets the
                                // result, which hides the button.
                                featureConfig = ShadeConfig.NO_CONFIG
                                dressingId = null
                            }
                            // The loop stops as soon as the dressingId is null or the config is
                            // not configurable. A first configuration with a null dressingId
                            // therefore ends the loop with its own shade config kept.
                            if (dressingId == null || !featureConfig.isConfigurable) {
                                break
                            }
                        }
                    }
                }
                visible = featureConfig.isConfigurable
            }
            setButtonVisible(themes, visible)
        }
        // Switch-AR is shown when the version allows AR on rooms, or when the project has no room
        // configuration.
        if (keys.isEmpty() || keys.contains(ButtonLayoutAnimator.ButtonKey.SWITCH_AR)) {
            val switchAr = ButtonLayoutAnimator.ButtonKey.SWITCH_AR
            setButtonVisible(
                switchAr,
                DataLayerRegistry.versionData.getVersion().enableArOnRooms ||
                        editState.project.roomConfiguration(false) == null,
            )
        }
        // With multi-selection available: an empty selection offers only adding. For a selection,
        // replace needs exactly one item, the replace flag and a collection; duplicate needs
        // exactly one item and its flag; delete needs a visible 3D room, or the last-deletion
        // flag, or at least one unselected basic configuration. For example, 3 basic
        // configurations with all 3 selected leave 0, so delete depends on the room or the flag.
        if (keys.isEmpty() || keys.contains(ButtonLayoutAnimator.ButtonKey.ADD_FURNITURE)) {
            val options: ProjectEditState.ChangeOptions
            if (editState.isMultiSelectionAvailable) {
                val configurations: List<Configuration> =
                    editState.getSelectedConfigurations()
                val selectionSize: Int = configurations.size
                if (selectionSize == 0) {
                    options = ProjectEditState.ChangeOptions(includeAccessories = true)
                } else {
                    val canDisplayHotspots: Boolean =
                        selectionSize == 1 && ModelConfiguration.isConfiguratorFurnitureReplaceEnabled &&
                                configurations.get(0).hasCollection()
                    val canDuplicate: Boolean =
                        selectionSize == 1 && ModelConfiguration.isConfiguratorFurnitureDuplicateEnabled
                    val remainingItemsCount: Int =
                        editState.project.basicConfigurations().size - selectionSize
                    val canDelete: Boolean =
                            (editState.project.environment().type() == EnvironmentType.ROOM_3D &&
                                editState.project.environment().room().isVisible()) ||
                            ModelConfiguration.isLastFurnitureDeletionEnabled || remainingItemsCount > 0
                    options = ProjectEditState.ChangeOptions(
                        includeShades = canDuplicate,
                        includeFurnitures = canDelete,
                        includeWalls = canDisplayHotspots,
                    )
                }
            } else {
                options = ProjectEditState.ChangeOptions()
            }
            // Option mapping used below: accessories adds ADD_FURNITURE, shades adds DUPLICATE,
            // furnitures adds REMOVE_FURNITURE, and walls adds REPLACE_FURNITURE.
            val addButtonGroup = ButtonLayoutAnimator.ButtonKey.ADD_FURNITURE
            // Note: we only display the buttons of the group if at least 1 button must be displayed
            // otherwise, the user would have nothing to click
            if (options.includeAccessories || options.includeShades ||
                options.includeFurnitures || options.includeWalls
            ) {
                val buttonsToShow: MutableList<ButtonLayoutAnimator.ButtonKey> = ArrayList<ButtonLayoutAnimator.ButtonKey>()
                if (options.includeAccessories) {
                    buttonsToShow.add(ButtonLayoutAnimator.ButtonKey.ADD_FURNITURE)
                }
                if (options.includeShades) {
                    buttonsToShow.add(ButtonLayoutAnimator.ButtonKey.DUPLICATE)
                }
                if (options.includeFurnitures) {
                    buttonsToShow.add(ButtonLayoutAnimator.ButtonKey.REMOVE_FURNITURE)
                }
                if (options.includeWalls) {
                    buttonsToShow.add(ButtonLayoutAnimator.ButtonKey.REPLACE_FURNITURE)
                }
                // The group is rebuilt only if one is already registered under ADD_FURNITURE and
                // its layout is found; otherwise nothing changes. Inside this branch buttonsToShow
                // holds at least one key, so a new group is built: the first key is primary, the
                // rest are children, all are revealed, and the new group replaces the old one in
                // the map and in the layout.
                val container = buttonContainer
                val buttonGroup: ButtonGroup? = buttonManager.buttonGroups.get(addButtonGroup)
                if (buttonGroup != null) {
                    val groupLayout: TalrerelButtonLayout? = buttonManager.findLayout(container, buttonGroup.groupKey)
                    if (groupLayout != null) {
                        var groupHolder: TalrerelButtonLayout.GroupHolder? = null
                        if (!buttonsToShow.isEmpty()) {
                            val first: ButtonLayoutAnimator.ButtonKey = buttonsToShow.get(0)
                            val newGroup: ButtonGroup =
                                ButtonGroup(buttonGroup.groupKey, buttonManager.createButton(first, groupLayout))
                            for (i in 1 until buttonsToShow.size) {
                                val buttonToShow: ButtonLayoutAnimator.ButtonKey = buttonsToShow.get(i)
                                val item: MenuItem2 = buttonManager.createButton(buttonToShow, groupLayout)
                                item.setGroup(newGroup)
                                newGroup.children.add(item)
                            }
                            newGroup.primary!!.reveal()
                            newGroup.secondary?.reveal()
                            for (item: MenuItem2 in newGroup.children) {
                                item.reveal()
                            }
                            buttonManager.buttonGroups.put(newGroup.groupKey, newGroup)
                            groupHolder = newGroup.buildLayout()
                        }
                        groupLayout.replaceGroup(buttonGroup.groupKey, groupHolder, null)
                    }
                }
            } else {
                // When no option applies, each of the four buttons is hidden on its own instead of
                // rebuilding the group.
                setButtonVisible(ButtonLayoutAnimator.ButtonKey.ADD_FURNITURE, false)
                setButtonVisible(ButtonLayoutAnimator.ButtonKey.REMOVE_FURNITURE, false)
                setButtonVisible(ButtonLayoutAnimator.ButtonKey.REPLACE_FURNITURE, false)
                setButtonVisible(ButtonLayoutAnimator.ButtonKey.DUPLICATE, false)
            }
        }
        // Both calls pass the same two keys in swapped order depending on whether the project is
        // saved, along with whether the project has content.
        if (keys.isEmpty() || keys.contains(ButtonLayoutAnimator.ButtonKey.PROJECT_EDIT)) {
            if (editState.isProjectSaved()) {
                buttonManager.setProjectEditButtons(
                    buttonContainer,
                    ButtonLayoutAnimator.ButtonKey.PROJECT_CREATE_ROOM,
                    ButtonLayoutAnimator.projectEditKey(),
                    editState.hasProjectContent(),
                )
            } else {
                buttonManager.setProjectEditButtons(
                    buttonContainer,
                    ButtonLayoutAnimator.projectEditKey(),
                    ButtonLayoutAnimator.ButtonKey.PROJECT_CREATE_ROOM,
                    editState.hasProjectContent(),
                )
            }
        }
        // POIC needs the version flag and a resolved display mode other than NONE.
        if (keys.isEmpty() || keys.contains(ButtonLayoutAnimator.ButtonKey.POIC)) {
            val displayed = ButtonLayoutAnimator.ButtonKey.POIC
            val visible: Boolean = DataLayerRegistry.versionData.showPoic() &&
                editState.resolveDisplayMode() !== OrderType.NONE
            setButtonVisible(displayed, visible)
        }
        // Accessory configuration is shown only when resolveDisplayMode(true, false) gives IN_APP.
        if (keys.isEmpty() || keys.contains(ButtonLayoutAnimator.ButtonKey.CONFIGURE_ACCESSORIES)) {
            val displayed = ButtonLayoutAnimator.ButtonKey.CONFIGURE_ACCESSORIES
            val visible: Boolean = editState.resolveDisplayMode(true, false) ===
                OrderType.IN_APP
            setButtonVisible(displayed, visible)
        }
        // Shade configuration is hidden if any editable configuration is modular; otherwise it
        // needs IN_APP as the display mode resolved for that same list.
        if (keys.isEmpty() || keys.contains(ButtonLayoutAnimator.ButtonKey.CONFIGURE_SHADES)) {
            val displayed = ButtonLayoutAnimator.ButtonKey.CONFIGURE_SHADES
            val shadeConfig =
                editState.getEditableConfigurations(false, true)
            val modularConf: Configuration? = shadeConfig.stream().filter { obj: Configuration -> obj.isModular() }.findAny().orElse(null)
            val visible: Boolean = modularConf == null && editState.resolveDisplayMode(
                false, true, shadeConfig,
            ) === OrderType.IN_APP
            setButtonVisible(displayed, visible)
        }
        if (keys.isEmpty() || keys.contains(ButtonLayoutAnimator.ButtonKey.POII)) {
            val poii = ButtonLayoutAnimator.ButtonKey.POII
            // The POII activation follows the toolbox banner's flag, applied to this screen;
            // visibility comes separately from canDisplayPoii.
            PoiiActivatedSetter(AppController.getChooserState().mToolboxEtcBanner.isPoiiEnabled)(this)
            setButtonVisible(poii, editState.canDisplayPoii())
        }

        // only display next/previous buttons when the project holds a single configuration
        if (keys.isEmpty() || keys.contains(ButtonLayoutAnimator.ButtonKey.NEXT_PRODUCT) || keys.contains(ButtonLayoutAnimator.ButtonKey.PREVIOUS_PRODUCT)) {
            // Either navigation key refreshes both buttons, and both need the navigation flag and
            // exactly one configuration in the project.
            val visible: Boolean = ModelConfiguration.isConfiguratorNavigationEnabled &&
                editState.project.allConfigurations().size == 1
            setButtonVisible(ButtonLayoutAnimator.ButtonKey.NEXT_PRODUCT, visible)
            setButtonVisible(ButtonLayoutAnimator.ButtonKey.PREVIOUS_PRODUCT, visible)
        }
        if (keys.isEmpty() || keys.contains(ButtonLayoutAnimator.ButtonKey.WEB)) {
            val web = ButtonLayoutAnimator.ButtonKey.WEB
            // The web button needs exactly one selected configuration that is not a room and has
            // furniture with a URL.
            val single: Configuration? = editState.getSingleConfiguration()
            setButtonVisible(
                web,
                single != null && !single.isRoom && single.hasFurniture() && single.furniture()
                    .hasUrl(),
            )
        }
        if (keys.isEmpty() || keys.contains(ButtonLayoutAnimator.ButtonKey.BOOKMARKS)) {
            val settings = DataLayerRegistry.versionData
            // Bookmarks are Hidden when the feature is off, when there is no single configuration,
            // or when it is a room. Otherwise they are Enabled if the furniture id is already
            // stored and Disabled if not; activation follows Enabled.
            val bookmarkState: ButtonState =
                if (ModelConfiguration.isConfiguratorBookmarksEnabled) {
                    val res: Configuration? = editState.getSingleConfiguration()
                    if (res != null && !res.isRoom) {
                        if (StorageHolder.bookmarkStorage
                                .contains(res.furniture().id())
                        ) ButtonState.Enabled else ButtonState.Disabled
                    } else {
                        ButtonState.Hidden
                    }
                } else {
                    ButtonState.Hidden
                }
            val activated = ButtonLayoutAnimator.ButtonKey.BOOKMARKS
            val bookmarkButton: View? = buttonView(activated)
            activated.setIsActivated(bookmarkState === ButtonState.Enabled)
            // The view's activated state is updated only when the button will be displayed.
            if (bookmarkButton != null && bookmarkState.isButtonDisplayed) {
                bookmarkButton.setActivated(activated.isActivated())
            }
            setButtonVisible(activated, bookmarkState.isButtonDisplayed)
        }
        if (keys.isEmpty() || keys.contains(ButtonLayoutAnimator.ButtonKey.DATASHEET)) {
            val datasheet = ButtonLayoutAnimator.ButtonKey.DATASHEET
            val settings = DataLayerRegistry.versionData
            // The datasheet button needs the datasheet flag, one configuration with a catalog, and
            // that catalog's datasheet flag.
            val single: Configuration? =
                if (ModelConfiguration.isConfiguratorDatasheetEnabled) editState.getSingleConfiguration() else null
            val catalog: Catalog? = if (single == null) null else single.catalog()
            val visible: Boolean = catalog != null && catalog.datasheet()
            setButtonVisible(datasheet, visible)
        }
        if (keys.isEmpty() || keys.contains(ButtonLayoutAnimator.ButtonKey.DIRECT_SEND)) {
            val directSend = ButtonLayoutAnimator.ButtonKey.DIRECT_SEND
            // Direct send needs its flag. When both the without-recap flag and the session's
            // salable-only rule hold, at least one basic configuration must also be available for
            // sale; for example, with both set and nothing for sale, the button is hidden.
            val visible: Boolean = ModelConfiguration.isDirectSendEnabled &&
                (!(ModelConfiguration.isDirectSendWithoutRecapEnabled && AppController.getSession().onlyForSalable) ||
                    editState.project.basicConfigurations()
                        .stream()
                        .anyMatch { obj: Configuration -> obj.isAvailableForSale() })
            setButtonVisible(directSend, visible)
        }
        if (keys.isEmpty() || keys.contains(ButtonLayoutAnimator.ButtonKey.VIDEOS)) {
            val videos = ButtonLayoutAnimator.ButtonKey.VIDEOS
            // Videos need the videos flag, one configuration whose furniture exists, and a
            // non-empty video list.
            val config: Configuration? =
                if (ModelConfiguration.areConfiguratorVideosEnabled) editState.getSingleConfiguration() else null
            val furniture: Furniture? = config?.furniture()
            val furnitureVideos = furniture?.videos
            setButtonVisible(
                videos,
                furnitureVideos != null && !furnitureVideos.isEmpty(),
            )
        }
        // Camera buttons are touched only in camera mode, and only their enabled state changes;
        // buttons without a view are skipped.
        if (AppController.getChooserState().data().mode3d.useCamera()) {
            val keysToEnable: Collection<ButtonLayoutAnimator.ButtonKey>
            if (keys.isEmpty()) {
                // nothing requested: update all camera buttons
                keysToEnable = ButtonLayoutAnimator.cameraButtons()
            } else {
                // only the requested buttons that are camera buttons
                val requestedKeys = ArrayList<ButtonLayoutAnimator.ButtonKey>()
                for (key: ButtonLayoutAnimator.ButtonKey in keys) {
                    if (ButtonLayoutAnimator.cameraButtons().contains(key)) {
                        requestedKeys.add(key)
                    }
                }
                keysToEnable = requestedKeys
            }
            if (!keysToEnable.isEmpty()) {
                // camera buttons are only enabled while the content is displayed
                val controlsEnabled: Boolean = AppController.getChooserState().data().userContextState.isContentDisplayed
                for (b: ButtonLayoutAnimator.ButtonKey in keysToEnable) {
                    val view: View? = buttonView(b)
                    if (view == null) continue
                    view.setEnabled(controlsEnabled)
                }
            }
        }
    }

    companion object {
        /**
         * CART maps to RECAP_CART, DIRECT_SEND and NONE map to RECAP_ALL, and any other target
         * throws IllegalArgumentException.
         */
        fun toRecapType(target: ConfigurationView.SendTarget): NavigationEntry {
            when (target) {
                ConfigurationView.SendTarget.CART -> return NavigationEntry.RECAP_CART
                ConfigurationView.SendTarget.DIRECT_SEND, ConfigurationView.SendTarget.NONE -> return NavigationEntry.RECAP_ALL
                else -> throw IllegalArgumentException("Unsupported recap style : $target")
            }
        }

        /**
         * Both option sets scale loaded images by TypefaceUtils.memoryScale. exposureOptions,
         * which showCapture uses, also bypasses Glide's memory cache and disk cache.
         */
        val lowHeapOptions: RequestOptions = RequestOptions().sizeMultiplier(TypefaceUtils.memoryScale)
        val exposureOptions: RequestOptions = RequestOptions().sizeMultiplier(TypefaceUtils.memoryScale).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
    }
}
