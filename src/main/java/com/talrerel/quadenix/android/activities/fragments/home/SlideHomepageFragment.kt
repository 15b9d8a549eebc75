/*
 * Builds the home screen for one stored home page: a background photo with a row or column of
 * tappable shortcut items laid over it. onAttach gets a HomeController from messageDisplay and
 * initialises it. onCreateView then inflates the layout, looks up the page by its HOMEPAGE_KEY
 * argument and loads the photo with Glide. It also uses the controller's theme to place the
 * shortcut container between two guidelines and set its orientation, padding, size and weight sum.
 * createShortcutView inflates each shortcut with a per-theme layout and size and sends taps to the
 * controller, whose reference onDetach clears so later taps do nothing.
 */
package com.talrerel.quadenix.android.activities.fragments.home

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.bumptech.glide.Glide
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import app.search.ui.BaseView
import app.fragments.HomeController
import app.search.ui.HomeSlideView.HomeTheme
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.core.model.objects.server.HomePage
import com.talrerel.quadenix.core.model.objects.server.HomePageShortcut
import util.dpToPx as toPx
import app.permission.DisplayUtils
import app.files.FileCache
import com.bumptech.glide.request.RequestOptions
import app.deeplink.TypefaceUtils
import helpers.htmlToSpanned
import app.deeplink.GlideUtils.getRequestOptions as glideOptions
import app.deeplink.GlideUtils.withThumbnail
import app.database.StorageHolder
import app.util.ScaleType as PhotoStyle
import ui.widgets.ResourceAwareViewHolder

/** Slide implementation of HomePage. */
class SlideHomepageFragment() : BaseFragment<SlideHomepageFragment.HomePageViewHolder>() {

    /* - Model - */

    private val homePage = lazy {
        // Runs on first access only, which happens in onCreateView. requireArguments() throws if
        // the fragment was created without arguments. firstOrNull() yields null when no page
        // matches the key, and onCreateView then clears the photo instead of building shortcuts.
        StorageHolder.homepageCache
            .findHomePages(requireArguments().getLong("HOMEPAGE_KEY"))
            .firstOrNull()
    }

    /**
     * Set in onAttach and cleared in onDetach. The click listeners read this property through ?.
     * when tapped rather than capturing the instance, so a tap that arrives after detach is
     * ignored.
     */
    var homeController: HomeController? = null

    /* - Lifecycle - */

    override fun onAttach(context: Context) {
        // The super call must come first so the fragment is attached before messageDisplay is
        // read. The !! throws if messageDisplay is null. The cast throws if createAdapter returns
        // something other than a HomeController.
        super.onAttach(context)
        // init() runs on each attach, so a fragment that is detached and re-attached gets a fresh
        // controller that is initialised again.
        val controller = messageDisplay!!.createAdapter(BaseView.NavigationEntry.HOME) as HomeController
        homeController = controller
        controller.init()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_homepage, container, false)
        .also { view ->
            attachContent(view, savedInstanceState)
            // The block runs with the HomePageViewHolder as receiver, which is why photo,
            // shortcutContainer and the guides are used unqualified. It relies on the holder
            // already being bound by attachContent on the line above.
            withView<HomePageViewHolder> {
                photo.useRequestManager = true
                val page = homePage.value
                val controller = homeController
                // Both the page and the controller are needed. The page supplies the photo and
                // shortcuts, and the controller's theme chooses every size below. If either is
                // missing, only the photo is cleared and no shortcuts are added.
                if (page != null && controller != null) {
                    val shortcutCount = page.shortcuts.size
                    // Shortcuts are laid out only when the page photo exists and has a non-null
                    // URL. Otherwise the elvis branch clears the image and the container stays
                    // empty. The let block ends in forEachIndexed, which returns Unit, so the
                    // elvis fires only when the photo or its URL is missing.
                    page.photo()?.takeIf { it.url() != null }?.let { homePagePhoto ->
                        // Customizable background
                        photo.setBackgroundResource(R.color.background)
                        // The background request uses GLIDE_BACKGROUND_OPTIONS (center crop, 0.75
                        // size multiplier, error placeholder). It loads a cached local path when
                        // FileCache has one and the URL otherwise.
                        photo.set(
                            withThumbnail(
                                Glide.with(context)
                                    .load(FileCache.localPathOrUrl(homePagePhoto.asDocument()))
                                    .apply(GLIDE_BACKGROUND_OPTIONS)
                            ).listener(ImageLoadListener(this))
                        )
                        photo.setOnClickListener {
                            homeController?.requestPhotoPoint(null, null)
                        }

                        // Shortcuts container anchored on the guides
                        (shortcutContainer.layoutParams as ConstraintLayout.LayoutParams).apply {
                            // Pinning all four sides to the two guidelines centres the container
                            // on the point where they cross. The branches below that handle two
                            // themes replace the top and bottom constraints to pin the container
                            // to the parent's bottom.
                            startToStart = shortcutsVerticalGuide.id
                            endToEnd = shortcutsVerticalGuide.id
                            topToTop = shortcutsHorizontalGuide.id
                            bottomToBottom = shortcutsHorizontalGuide.id
                        }
                        // The default of 0.5 stays in effect for the branches that do not assign
                        // it. Those branches override the top constraint, or leave the horizontal
                        // guide at mid-height.
                        var horizontalSplit = 0.5f
                        // These vals are assigned in every branch of the when. Because of Kotlin's
                        // definite-assignment check, adding a HomeTheme value without a branch
                        // here fails to compile instead of leaving them unset.
                        val orientation: Int
                        val width: Int
                        val height: Int
                        val paddingTop: Int
                        val paddingBottom: Int
                        val weightSum: Float
                        when (controller.theme) {
                            HomeTheme.ROCHE_BOBOIS -> {
                                horizontalSplit = 0.57f
                                orientation = LinearLayout.HORIZONTAL
                                paddingTop = 0
                                paddingBottom = 0
                                // A weightSum of -1 is LinearLayout's default, meaning the sum of
                                // the children's layout weights is used.
                                weightSum = -1f
                                width = ViewGroup.LayoutParams.WRAP_CONTENT
                                height = ViewGroup.LayoutParams.WRAP_CONTENT
                            }
                            HomeTheme.CUIR_CENTER -> {
                                horizontalSplit = 0.57f
                                orientation = LinearLayout.HORIZONTAL
                                paddingTop = 0
                                paddingBottom = 0
                                weightSum = -1f
                                width = ViewGroup.LayoutParams.WRAP_CONTENT
                                height = ViewGroup.LayoutParams.WRAP_CONTENT
                            }
                            HomeTheme.GAUTIER -> {
                                horizontalSplit = 0.7f
                                orientation = LinearLayout.HORIZONTAL
                                paddingTop = 0
                                paddingBottom = 0
                                weightSum = -1f
                                width = ViewGroup.LayoutParams.WRAP_CONTENT
                                height = ViewGroup.LayoutParams.WRAP_CONTENT
                            }
                            HomeTheme.HIGHPOINT -> {
                                horizontalSplit = 0.5f
                                orientation = LinearLayout.HORIZONTAL
                                paddingTop = 0
                                paddingBottom = 0
                                weightSum = -1f
                                width = ViewGroup.LayoutParams.WRAP_CONTENT
                                height = ViewGroup.LayoutParams.WRAP_CONTENT
                            }
                            HomeTheme.MECAZZA -> {
                                horizontalSplit = 0.5f
                                orientation = LinearLayout.HORIZONTAL
                                paddingTop = 0
                                paddingBottom = 0
                                weightSum = -1f
                                width = ViewGroup.LayoutParams.WRAP_CONTENT
                                height = ViewGroup.LayoutParams.WRAP_CONTENT
                            }
                            HomeTheme.POLDEM_NOEME -> {
                                horizontalSplit = 0.5f
                                orientation = LinearLayout.HORIZONTAL
                                paddingTop = 0
                                paddingBottom = 0
                                weightSum = -1f
                                width = ViewGroup.LayoutParams.WRAP_CONTENT
                                height = ViewGroup.LayoutParams.WRAP_CONTENT
                            }
                            HomeTheme.BOBOCHIC -> {
                                horizontalSplit = 0.38f
                                orientation = LinearLayout.HORIZONTAL
                                paddingTop = 0
                                paddingBottom = 0
                                weightSum = -1f
                                width = ViewGroup.LayoutParams.WRAP_CONTENT
                                height = ViewGroup.LayoutParams.WRAP_CONTENT
                            }
                            HomeTheme.MAISONS_DU_MONDE -> {
                                // There is no horizontalSplit here, so the guide stays at 0.5. The
                                // 80dp top padding becomes 160px at a density of 2.
                                orientation = LinearLayout.VERTICAL
                                paddingTop = context.toPx(TypedValue.COMPLEX_UNIT_DIP, 80f).toInt()
                                paddingBottom = 0
                                weightSum = -1f
                                width = ViewGroup.LayoutParams.MATCH_PARENT
                                height = ViewGroup.LayoutParams.WRAP_CONTENT
                            }
                            HomeTheme.LES_JARDINS -> {
                                // The guide sits at 42% of the height in portrait and at
                                // mid-height in landscape.
                                horizontalSplit = if (landscape) 0.5f else 0.42f
                                orientation = LinearLayout.HORIZONTAL
                                paddingTop = 0
                                paddingBottom = 0
                                weightSum = -1f
                                width = ViewGroup.LayoutParams.WRAP_CONTENT
                                height = ViewGroup.LayoutParams.WRAP_CONTENT
                            }
                            HomeTheme.LUIS_SILVA -> {
                                // This maps portrait to 1 (LinearLayout.VERTICAL) and landscape to
                                // 0 (LinearLayout.HORIZONTAL).
                                orientation = (!landscape).run { if (this) 1 else 0 }
                                // This matches createShortcutView for the theme, which gives items
                                // a size of 0 along the container's axis. With a weight sum of 2
                                // in landscape or 3 in portrait, the space is shared according to
                                // the weights set in the item layout.
                                weightSum = if (landscape) 2f else 3f
                                width = ViewGroup.LayoutParams.MATCH_PARENT
                                height = ViewGroup.LayoutParams.MATCH_PARENT
                                paddingTop = 0
                                paddingBottom = 0
                            }
                            HomeTheme.STORY -> {
                                orientation = LinearLayout.VERTICAL
                                paddingBottom = context.toPx(TypedValue.COMPLEX_UNIT_DIP, 40f).toInt()
                                // Same conversion as toPx, computed directly: 40dp at a density of
                                // 2 gives 80px.
                                paddingTop = TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    40f,
                                    context.resources.displayMetrics
                                ).toInt()
                                // The sum never drops below 3. With 2 shortcuts of weight 1 each,
                                // for example, the items fill two thirds of the column instead of
                                // stretching over all of it.
                                weightSum = maxOf(3, shortcutCount).toFloat()
                                width = ViewGroup.LayoutParams.MATCH_PARENT
                                height = ViewGroup.LayoutParams.MATCH_PARENT
                                (shortcutContainer.layoutParams as ConstraintLayout.LayoutParams).apply {
                                    // The top link to the horizontal guide is dropped and the
                                    // bottom is tied to the parent, so the container is anchored
                                    // to the bottom edge instead of centred on the guide.
                                    topToTop = ConstraintLayout.LayoutParams.UNSET
                                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                                }
                            }
                            HomeTheme.STRESSLESS -> {
                                horizontalSplit = 0.6f
                                orientation = LinearLayout.HORIZONTAL
                                paddingTop = 0
                                paddingBottom = 0
                                // The sum equals the shortcut count and pairs with the 0 width
                                // createShortcutView gives this theme's items. With 4 shortcuts of
                                // weight 1 each, every item takes a quarter of the width.
                                weightSum = shortcutCount.toFloat()
                                width = ViewGroup.LayoutParams.MATCH_PARENT
                                height = ViewGroup.LayoutParams.WRAP_CONTENT
                            }
                            HomeTheme.CLASSIC -> {
                                // Landscape gets 60dp bottom and 0dp top padding. Portrait gets
                                // 40dp on both sides.
                                paddingBottom = context.toPx(TypedValue.COMPLEX_UNIT_DIP, if (landscape) 60f else 40f).toInt()
                                paddingTop = context.toPx(TypedValue.COMPLEX_UNIT_DIP, if (landscape) 0f else 40f).toInt()
                                (shortcutContainer.layoutParams as ConstraintLayout.LayoutParams).apply {
                                    topToTop = ConstraintLayout.LayoutParams.UNSET
                                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                                }
                                height = if (landscape) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
                                // Same mapping as above: vertical in portrait, horizontal in
                                // landscape. It matches the 0 width or height that
                                // createShortcutView gives these items.
                                orientation = (!landscape).run { if (this) 1 else 0 }
                                // The floor of 3 keeps one or two shortcuts from filling the whole
                                // container.
                                weightSum = maxOf(3, shortcutCount).toFloat()
                                width = ViewGroup.LayoutParams.MATCH_PARENT
                            }
                        }
                        (shortcutsVerticalGuide.layoutParams as ConstraintLayout.LayoutParams).apply {
                            // The vertical guide is fixed at half the width for every theme, so
                            // the container is always centred horizontally when anchored to it.
                            guidePercent = 0.5f
                        }
                        (shortcutsHorizontalGuide.layoutParams as ConstraintLayout.LayoutParams).apply {
                            // A split of 0.57 puts the guide at 57% of the container's height,
                            // measured from the top.
                            guidePercent = horizontalSplit
                        }
                        shortcutContainer.orientation = orientation
                        shortcutContainer.setPadding(0, paddingTop, 0, paddingBottom)
                        // The layout params are edited in place. This is done before any child is
                        // added and before the view is returned for layout.
                        shortcutContainer.layoutParams.width = width
                        shortcutContainer.layoutParams.height = height
                        shortcutContainer.weightSum = weightSum

                        // Add shortcuts
                        page.shortcuts.forEachIndexed { index, shortcut ->
                            shortcutContainer.addView(
                                createShortcutView(
                                    this@SlideHomepageFragment,
                                    controller,
                                    shortcut,
                                    inflater,
                                    shortcutContainer,
                                    index,
                                    shortcutCount
                                )
                            )
                        }
                    } ?: photo.setImageBitmap(null)
                } else photo.setImageBitmap(null)
            }
        }

    override fun onDetach() {
        // Clearing the reference before super makes any pending shortcut or photo tap a no-op
        // through the ?. calls, and drops the controller along with the host.
        homeController = null
        super.onDetach()
    }


    /**
     * attachContent presumably calls this to build the holder that withView later hands to the
     * block.
     */
    override fun createViewHolder(view: View) = HomePageViewHolder(view)

    /** View holder containing the background photo and the displayed shortcuts. */
    class HomePageViewHolder(view: View) : ResourceAwareViewHolder(view) {
        // lateinit: reading any of these before onCreate has run throws
        // UninitializedPropertyAccessException.
        lateinit var photo: TalrerelImageView
        lateinit var shortcutContainer: LinearLayout
        lateinit var shortcutsHorizontalGuide: Guideline
        lateinit var shortcutsVerticalGuide: Guideline

        // This binds the four views by id from the inflated fragment_homepage layout. Their types
        // must match the layout's views or findView fails.
        override fun onCreate(savedInstanceState: Bundle?) {
            photo = findView(R.id.fragment_homepage_photo)
            shortcutContainer = findView(R.id.fragment_homepage_shortcuts)
            shortcutsHorizontalGuide = findView(R.id.fragment_homepage_shortcuts_horizontal_guide)
            shortcutsVerticalGuide = findView(R.id.fragment_homepage_shortcuts_vertical_guide)
        }
    }

    companion object {
        /**
         * Center crop at three quarters of the target size, falling back to
         * placeholder_photo_error if the load fails. It is built once with the companion object
         * and shared by every instance.
         */
        private val GLIDE_BACKGROUND_OPTIONS: RequestOptions = glideOptions(PhotoStyle.CENTER_CROP)
            .sizeMultiplier(0.75f).error(R.drawable.placeholder_photo_error)
        /**
         * There is one entry for each PhotoStyle value, so the lookup in createShortcutView finds
         * options for any non-null style. Each entry is scaled by TypefaceUtils.memoryScale.
         */
        private val GLIDE_OPTIONS = HashMap<PhotoStyle, RequestOptions>().apply {
            PhotoStyle.values().forEach { style ->
                this[style] = glideOptions(style)
                    .sizeMultiplier(TypefaceUtils.memoryScale)
            }
        }

        /**
         * Custom view associated to a HomePageShortcut.
         */
        private fun createShortcutView(
            fragment: SlideHomepageFragment,
            homeController: HomeController,
            shortcut: HomePageShortcut,
            inflater: LayoutInflater,
            parent: ViewGroup,
            index: Int,
            shortcutCount: Int
        ): View {
            // The theme branch fixes the item layout and its sizes. The item is then inflated, its
            // click target wired, and its photo, title and subtitle filled or hidden.
            val context = parent.context
            val layoutResource: Int
            val titleStyle: Boolean
            // A null photo or title size leaves the value from the inflated layout untouched. Only
            // non-null values are applied further down.
            val photoHeight: Int?
            val photoWidth: Int?
            val titleWidth: Int?
            val height: Int
            val width: Int
            when (homeController.theme) {
                HomeTheme.CLASSIC -> {
                    layoutResource = R.layout.item_homepage_shortcut
                    titleStyle = false
                    // The item is sized 0 along the container's axis (width in landscape, height
                    // in portrait) and wraps on the other. Its share along the axis therefore
                    // comes from its layout weight within the container's weight sum.
                    height = if (fragment.isLandscape()) ViewGroup.LayoutParams.WRAP_CONTENT else 0
                    width =
                        if (fragment.isLandscape()) 0 else ViewGroup.LayoutParams.WRAP_CONTENT
                    photoHeight =
                        (fragment.resources.getDimensionPixelOffset(R.dimen.home_homepage_shortcut_photo_size) *
                            when {
                                // && binds tighter than ||, so the photo shrinks to 70% on tablets
                                // with more than 4 shortcuts or phones with more than 3. A 100px
                                // dimension with 4 shortcuts on a phone becomes 70px.
                                fragment.isTablet() && shortcutCount > 4 || !fragment.isTablet() && shortcutCount > 3 -> 0.7f
                                else -> 1f
                            }).toInt()
                    photoWidth = null
                    // When wide shortcuts are enabled, the base title width is multiplied by 1.5,
                    // so 120px becomes 180px.
                    val wideShortcuts = fragment.resources.getBoolean(R.bool.use_wide_home_shortcuts)
                    titleWidth = (fragment.resources.getDimensionPixelOffset(R.dimen.home_homepage_shortcut_width)).let {
                        if (wideShortcuts) it.times(1.5).toInt() else it
                    }.let {
                        // In landscape the title is capped to an equal share of the screen after
                        // 16dp gaps. A 1920px screen at a density of 2 with 4 shortcuts gives
                        // (1920 - 5 × 32) / 4 = 440px, and the smaller of that and the base width
                        // is kept.
                        if (fragment.isLandscape()) {
                            fragment.requireActivity().let { activity ->
                                DisplayUtils.getScreenSize(activity).x.let { screenWidth ->
                                    (screenWidth - (shortcutCount + 1) * DisplayUtils.dpToPixels(context, 16)) / shortcutCount
                                }
                            }
                                .let { availableWidth ->
                                    minOf(it, availableWidth)
                                }
                        } else it
                    }
                }
                HomeTheme.LUIS_SILVA -> {
                    layoutResource = R.layout.item_homepage_shortcut_luissilva
                    titleStyle = false
                    photoHeight =
                        context.toPx(TypedValue.COMPLEX_UNIT_DIP, if (fragment.isLandscape()) 220f else 150f).toInt()
                    // This follows the container's orientation: horizontal in landscape (width 0)
                    // and vertical in portrait (height 0), with 280dp wide items.
                    height = if (fragment.isLandscape()) ViewGroup.LayoutParams.WRAP_CONTENT else 0
                    width =
                        if (fragment.isLandscape()) 0 else context.toPx(
                            TypedValue.COMPLEX_UNIT_DIP,
                            280f
                        ).toInt()
                    photoWidth = null
                    titleWidth = null
                }
                HomeTheme.MAISONS_DU_MONDE -> {
                    // Only the first shortcut uses the big layout. All later ones use the small
                    // layout with an underlined title.
                    if (index == 0) {
                        layoutResource = R.layout.item_homepage_shortcut_maisonsdumonde_big
                        titleStyle = false
                        height = ViewGroup.LayoutParams.WRAP_CONTENT
                        width = ViewGroup.LayoutParams.WRAP_CONTENT
                        photoHeight = null
                        photoWidth = null
                        titleWidth = null
                    } else {
                        layoutResource = R.layout.item_homepage_shortcut_maisonsdumonde_small
                        titleStyle = true
                        height = ViewGroup.LayoutParams.WRAP_CONTENT
                        width = ViewGroup.LayoutParams.WRAP_CONTENT
                        photoHeight = null
                        photoWidth = null
                        titleWidth = null
                    }
                }
                HomeTheme.STORY -> {
                    layoutResource = R.layout.item_homepage_shortcut_no_background
                    titleStyle = false
                    // The container is vertical for this theme, so a height of 0 lets the weights
                    // split the column. The wider photo is used only in portrait.
                    height = 0
                    width = ViewGroup.LayoutParams.WRAP_CONTENT
                    photoHeight =
                        fragment.resources.getDimensionPixelOffset(R.dimen.home_homepage_shortcut_photo_size)
                    photoWidth = if (!fragment.isLandscape()) {
                        fragment.resources.getDimensionPixelOffset(R.dimen.home_homepage_shortcut_photo_size_wider)
                    } else null
                    titleWidth = (fragment.resources.getDimensionPixelOffset(R.dimen.home_homepage_shortcut_width))
                        .times(1.5).toInt()
                }
                HomeTheme.LES_JARDINS -> {
                    layoutResource = R.layout.item_homepage_shortcut_lesjardins
                    titleStyle = false
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                    width = ViewGroup.LayoutParams.WRAP_CONTENT
                    photoHeight = null
                    photoWidth = null
                    titleWidth = null
                }
                HomeTheme.CUIR_CENTER,
                HomeTheme.ROCHE_BOBOIS -> {
                    layoutResource = R.layout.item_homepage_shortcut_image_only
                    titleStyle = false
                    // The items are square: 180dp on tablets, 140dp otherwise, for both width and
                    // height.
                    width = context.toPx(TypedValue.COMPLEX_UNIT_DIP, if (fragment.isTablet()) 180f else 140f).toInt()
                    height = width
                    photoHeight = null
                    photoWidth = null
                    titleWidth = null
                }
                HomeTheme.POLDEM_NOEME -> {
                    layoutResource = R.layout.item_homepage_shortcut_image_only
                    titleStyle = false
                    width = context.toPx(TypedValue.COMPLEX_UNIT_DIP, if (fragment.isTablet()) 180f else 140f).toInt()
                    height = width
                    photoHeight = null
                    photoWidth = null
                    titleWidth = null
                }
                HomeTheme.MECAZZA -> {
                    layoutResource = R.layout.item_homepage_shortcut_image_only
                    titleStyle = false
                    height = context.toPx(TypedValue.COMPLEX_UNIT_DIP, if (fragment.isTablet()) 220f else 180f).toInt()
                    width = height
                    photoHeight = null
                    photoWidth = null
                    titleWidth = null
                }
                HomeTheme.GAUTIER -> {
                    layoutResource = R.layout.item_homepage_shortcut_image_only
                    titleStyle = false
                    height = context.toPx(TypedValue.COMPLEX_UNIT_DIP, if (fragment.isTablet()) 140f else 120f).toInt()
                    // The items are twice as wide as they are tall, so a 120dp height gives a
                    // 240dp width.
                    width = height * 2
                    photoHeight = null
                    photoWidth = null
                    titleWidth = null
                }
                HomeTheme.HIGHPOINT -> {
                    layoutResource = R.layout.item_homepage_shortcut_image_only
                    titleStyle = false
                    height = context.toPx(TypedValue.COMPLEX_UNIT_DIP, if (fragment.isTablet()) 160f else 140f).toInt()
                    width = height * 2
                    photoHeight = null
                    photoWidth = null
                    titleWidth = null
                }
                HomeTheme.STRESSLESS -> {
                    layoutResource = R.layout.item_homepage_shortcut_stressless
                    titleStyle = false
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                    // A width of 0 in a horizontal container, paired with a weight sum equal to
                    // the shortcut count in onCreateView.
                    width = 0
                    photoHeight = null
                    photoWidth = null
                    titleWidth = null
                }
                HomeTheme.BOBOCHIC -> {
                    layoutResource = R.layout.item_homepage_shortcut_image_only
                    titleStyle = false
                    width = context.toPx(TypedValue.COMPLEX_UNIT_DIP, if (fragment.isTablet()) 400f else 280f).toInt()
                    // The height is half the width, so 280dp × 140dp on phones and 400dp × 200dp
                    // on tablets.
                    height = width / 2
                    photoHeight = null
                    photoWidth = null
                    titleWidth = null
                }
            }
            // Passing the parent with attachToRoot false makes the inflater create LinearLayout
            // params for the root without adding the view. This is why layoutParams is non-null on
            // the next lines, and why the caller can addView the result.
            val mainView = inflater.inflate(layoutResource, parent, false)
            mainView.layoutParams.height = height
            mainView.layoutParams.width = width

            // findViewById returns null when the chosen layout lacks an id. Each of these views is
            // used only through a null check, so an item layout may omit any of them.
            val photo = mainView.findViewById<TalrerelImageView>(R.id.item_homepage_shortcut_photo)
            val titleView = mainView.findViewById<TextView>(R.id.item_homepage_shortcut_title)
            val subtitleView = mainView.findViewById<TextView>(R.id.item_homepage_shortcut_subtitle)
            val shortcutLayout = mainView.findViewById<View>(R.id.item_homepage_shortcut_layout)

            // The tap target is the inner layout when present, otherwise the whole item. Every
            // path reads homeController at tap time.
            if (shortcutLayout != null) {
                // A false resource value strips the inner layout's background. A true value keeps
                // whatever the layout defines.
                if (!context.resources.getBoolean(R.bool.enable_home_shortcut_background)) {
                    shortcutLayout.background = null
                }
                shortcutLayout.setOnClickListener {
                    fragment.homeController?.onShortcutClicked(shortcut)
                }
            } else {
                mainView.setOnClickListener {
                    fragment.homeController?.onShortcutClicked(shortcut)
                }
            }
            photo?.apply {
                if (photoHeight != null) layoutParams.height = photoHeight
                if (photoWidth != null) layoutParams.width = photoWidth
                val shortcutPhoto = shortcut.photo()
                // A photo without a URL hides the image view (GONE), so it takes no space in the
                // item.
                if (shortcutPhoto?.url() != null) {
                    set(
                        Glide.with(fragment)
                            .load(FileCache.localPathOrUrl(shortcutPhoto.asDocument()))
                            .apply(GLIDE_OPTIONS[shortcut.photoStyle]!!)
                    )
                } else {
                    visibility = View.GONE
                }
            }

            titleView?.apply {
                if (titleWidth != null) layoutParams.width = titleWidth
                // An empty title hides the view. For themes with titleStyle set, a title such as
                // "Sofas" becomes "<u>Sofas</u>" and is converted through htmlToSpanned to show
                // underlined.
                StringBuilder(shortcut.title).run {
                    if (isEmpty()) {
                        visibility = View.GONE
                    } else {
                        if (titleStyle) insert(0, "<u>").append("</u>")
                        text = if (titleStyle) htmlToSpanned(toString()) else toString()
                    }
                }
            }
            subtitleView?.apply {
                shortcut.subtitle.run {
                    // An empty subtitle hides its view. Otherwise the text is set as is, with no
                    // HTML handling.
                    if (isEmpty()) {
                        visibility = View.GONE
                    } else {
                        text = this
                    }
                }
            }
            return mainView
        }
    }
}
