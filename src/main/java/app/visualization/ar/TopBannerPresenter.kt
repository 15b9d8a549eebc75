/*
 * Drives the visualization screen's top bar: title, price, an optional monthly price with legend,
 * and a recap banner, all found lazily from the root view. Showing and hiding go through
 * animateTopBar, which picks the bar's fade from the chooser's current 3D mode and routes the
 * recap banner through animateVisibility. The updater classes in this package reach into its
 * public views and textChangeTransition to swap text with animation. The presenter listens to that
 * transition and reapplies text colors when it ends, so colors follow priceMode and displayMode.
 */
package app.visualization.ar

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import app.configurator2.AppController
import app.deeplink.AnimationMode
import app.deeplink.Transition2
import app.deeplink.ViewAnimator
import app.deeplink.TypefaceUtils.getColorCompat
import app.deeplink.getHolderString
import app.dialog.ClickNoOp
import app.dialog.ClickNoOpAlt
import app.listeners.NeutralButtonListener
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.TalrerelImageButton
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.utils.PriceUtils
import ui.widgets.ResourceAwareViewHolder
import vc.ChangeText
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Serves as the listener of textChangeTransition; of the listener callbacks only onTransitionEnd
 * does any work.
 */
class TopBannerPresenter
    (root: View) : ResourceAwareViewHolder(root), Transition.TransitionListener {
    // Each view is resolved on first access, so the layout must hold it by then; the init block
    // already touches topBar and the price, monthly price, legend and title views.
    private val topBar: View by lazy { findView(R.id.fragment_visualization_topbar) }
    val recapBanner: View by lazy {
        findView(R.id.fragment_visualization_top_banner_recap)
    }
    val collapseButton: TalrerelImageButton by lazy {
        findView(R.id.fragment_visualization_top_banner_collapse_button) as TalrerelImageButton
    }
    val recapRecycler: RecyclerView by lazy {
        findView(R.id.fragment_visualization_top_banner_recap_recycler) as RecyclerView
    }
    val recapRecyclerContainer: View by lazy {
        findView(R.id.fragment_visualization_top_banner_recap_recycler_container)
    }
    // Both flags are read once from boolean resources when the presenter is built and are never
    // re-read.
    val showPriceValue = resources.getBoolean(R.bool.enable_display_monthly_prices)
    val recapEnabled = resources.getBoolean(R.bool.enable_configurator_top_recap_banner)
    // The title and price views are searched under topBar, not under the whole root.
    val titleLayout: View by lazy {
        topBar.findViewById(R.id.fragment_visualization_top_title_layout)
    }

    val titleView: TextView by lazy {
        topBar.findViewById(R.id.fragment_visualization_top_title)
    }
    val priceLayout: View by lazy {
        topBar.findViewById(R.id.fragment_visualization_top_price_layout)
    }
    val priceView: TextView by lazy {
        topBar.findViewById(R.id.fragment_visualization_top_price)
    }
    private val monthlyPriceLayout: LinearLayout by lazy {
        topBar.findViewById(R.id.fragment_visualization_top_monthly_price_layout)
    }
    private val monthlyPriceView: TextView by lazy {
        topBar.findViewById(R.id.fragment_visualization_top_monthly_price)
    }
    private val priceLegendView: TextView by lazy {
        topBar.findViewById(R.id.fragment_visualization_top_price_legend)
    }
    // priceMode and displayMode are plain fields: setting them changes nothing on screen until
    // updatePriceLegend or updateTextColors runs.
    var priceMode = PriceMode.INDICATIVE_PRICE_SIMPLE
    var displayMode = Mode3d.VIEWER
    var titleDisplayed = false
    var priceDisplayed = false
    // Gates the recap banner in animateTopBar: a show animates the banner in only while this is
    // true.
    var bannerDisplayed = false
    var isCollapsed = false
    // Starts with title, price and recap hidden, shows the price icon only when the price-details
    // popup is enabled, and hides the top bar with INSTANT timing.
    override fun onCreate(savedInstanceState: Bundle?) {
        topBar.findViewById<View>(R.id.fragment_visualization_top_price_icon)
            .visibility = if (ModelConfiguration.isConfiguratorPriceDetailsPopupEnabled) {
            View.VISIBLE
        } else {
            View.GONE
        }
        titleLayout.visibility = View.GONE
        priceLayout.visibility = View.GONE
        recapBanner.visibility = View.GONE
        titleLayout.setOnClickListener(ClickNoOp.DEFAULT)
        priceLayout.setOnClickListener(ClickNoOpAlt.DEFAULT)
        collapseButton.setOnClickListener(ClickNoOp.ALTERNATE)
        animateTopBar(false, AnimationMode.INSTANT)
    }

    fun animateTopBar(show: Boolean, animType: AnimationMode) {
        ViewAnimator.create(
            topBar,
            if (show) {
                // When showing, viewer, AR and freeze modes fade the bar in, while the editor,
                // verticality, eraser and white-page camera modes fade it out even though a show
                // was asked; any other mode throws.
                when (AppController
                    .getChooserState()
                    .data()
                    .mode3d
                ) {

                    Mode3d.FREEZE_PRECOMPUTED,
                    Mode3d.FREEZE_WHITE_PAGE,
                    Mode3d.VIEWER,
                    Mode3d.AR,
                    Mode3d.FREEZE -> Transition2.ALPHA_IN
                    Mode3d.MASK_EDITOR,
                    Mode3d.LINE_EDITOR,
                    Mode3d.VERTICALITY,
                    Mode3d.ERASER,
                    Mode3d.WHITEPAGE_CAMERA,
                    Mode3d.WHITEPAGE_EDITOR -> Transition2.ALPHA_OUT
                    else -> throw IllegalStateException(
                        "Unknown 3D  mode" + AppController.getChooserState().data()
                            .mode3d
                    )
                }
            } else {
                Transition2.ALPHA_OUT
            }
        )
            .apply { timing = animType }
            .apply { interpolator = DecelerateInterpolator(1.4f) }
            .start()

        // A hide always animates the banner out, but a show does so only when bannerDisplayed is
        // true; e.g. show=true with bannerDisplayed=false leaves the banner as it is. Its current
        // visibility is the old state, so a banner already in the target state is not re-animated.
        if (!show || bannerDisplayed) {
            animateVisibility(
                recapBanner.visibility == View.VISIBLE,
                show,
                recapBanner,
                fadeInTransition,
                fadeOutTransition
            )
        }
    }

    // onChanged receives true when the view becomes visible, false when it was already visible
    fun animateVisibility(
        oldVisibility: Boolean,
        newVisibility: Boolean,
        view: View,
        showTransition: Transition,
        hideTransition: Transition,
        onChanged: ((Boolean) -> Unit)? = null
    ): Boolean {
        // Returns newVisibility in every case; e.g. old=false, new=true calls onChanged(true)
        // before the fade-in starts, while old=true, new=false just fades out.
        if (oldVisibility != newVisibility) {
            if (newVisibility && onChanged != null) {
                onChanged(true)
            }
            val transition = if (newVisibility) showTransition else hideTransition
            // The view's parent must be a ViewGroup, or this cast throws.
            val parent = view.parent as ViewGroup
            // beginDelayedTransition must come before the visibility change: it records the
            // current scene, and the change made next is what gets animated. Hidden views become
            // GONE and give up their layout space.
            TransitionManager.beginDelayedTransition(parent, transition)
            view.visibility = if (newVisibility) View.VISIBLE else View.GONE
        } else if (newVisibility && onChanged != null) {
            onChanged(false)
        }
        return newVisibility
    }

    // TransitionSet runs its children together by default, so the two 200 ms fades and the 300 ms
    // overshooting bounds change all start at once.
    val transitionSet = TransitionSet()
        .also {
            val fade = Fade(Fade.OUT)
                .setInterpolator(DecelerateInterpolator(0.5f))
                .setDuration(200)
            val changeBounds = ChangeBounds()
                .setInterpolator(OvershootInterpolator(1f))
                .setDuration(300)
            val fadeIn = Fade(Fade.IN)
                .setInterpolator(DecelerateInterpolator(0.5f))
                .setDuration(200)

            it.addTransition(fade)
            it.addTransition(changeBounds)
            it.addTransition(fadeIn)
        }


    // Shared by both text updaters; registering this presenter as its listener makes every
    // finished text change call updateTextColors.
    val textChangeTransition = ChangeText().also {
        it.setChangeBehavior(3)

    }
        .setInterpolator(
            DecelerateInterpolator()
        )
        .setDuration(300)
        .apply { addListener(this@TopBannerPresenter) }

    // These two fades are the recap banner's show and hide transitions in animateTopBar.
    val fadeInTransition = Fade(Fade.IN)
        .setInterpolator(DecelerateInterpolator(0.5f))
        .setDuration(200)
    val fadeOutTransition = Fade(Fade.OUT)
        .setInterpolator(DecelerateInterpolator(0.5f))
        .setDuration(200)

    // Kotlin runs initializers in declaration order, so this block sees priceMode, displayMode and
    // the transitions already set; moved above them, the when in updatePriceLegend would read
    // null.
    init {
        updatePriceLegend()
        updateTextColors()
    }

    fun showTopBar() {
        animateTopBar(true, AnimationMode.ANIMATE)
    }

    // Shows the monthly row only for a non-null price of at least MONTHLY_PRICE_THRESHOLD,
    // otherwise hides it; BigDecimal comparison ignores scale, so 1065.00 passes like 1065.0.
    fun showMonthlyPrice(catalog: Catalog?, price: BigDecimal?) {
        if (price != null && price >= MONTHLY_PRICE_THRESHOLD) {
            // E.g. a price of 2000 gives 28.18000; at the threshold, 1065.0 gives 15.005850, which
            // PriceUtils then formats for the catalog.
            val monthlyPricePure = price.multiply(MONTHLY_PRICE_FACTOR)
            val simplifiedMonthlyPrice = PriceUtils.priceAsString(catalog, monthlyPricePure)
            val infoLabel = resources.getString(R.string.price_per_month, simplifiedMonthlyPrice)
            monthlyPriceView.text = infoLabel
            val generalConditionsUrl = getHolderString(R.string.general_conditions_of_service_url)
            // The click listener is replaced on every call, each time built with the general
            // conditions URL.
            monthlyPriceLayout
                .setOnClickListener(
                    NeutralButtonListener(
                        this,
                        generalConditionsUrl,
                        9
                    )
                )
            monthlyPriceLayout.visibility = View.VISIBLE
        } else {
            monthlyPriceLayout.visibility = View.GONE
        }
    }

    override fun onTransitionCancel(transition: Transition) {}

    // Reapplies colors once a listened transition ends; cancel, pause, resume and start do
    // nothing.
    override fun onTransitionEnd(transition: Transition) {
        updateTextColors()
    }

    override fun onTransitionPause(transition: Transition) {}

    override fun onTransitionResume(transition: Transition) {
    }

    override fun onTransitionStart(transition: Transition) {
    }

    fun updatePriceLegend() {
        // The when covers every PriceMode, so a new mode needs a legend string here; the text is
        // trimmed of surrounding whitespace.
        val priceLegendTextRes = when (priceMode) {
            PriceMode.INDICATIVE_PRICE_SIMPLE -> R.string.indicated_price
            PriceMode.INDICATIVE_PRICE_VARIANTS -> R.string.indicative_price_variants
        }
        priceLegendView.text = getHolderString(priceLegendTextRes).trim()
    }

    fun updateTextColors() {
        // Price and title always get the normal color, grey_900 in VIEWER and grey_0 otherwise;
        // only the monthly price and legend turn red_400 in INDICATIVE_PRICE_VARIANTS. E.g. AR
        // with variants gives grey_0 price and title, red_400 legend.
        val normalColorRes = if (displayMode == Mode3d.VIEWER) R.color.grey_900 else R.color.grey_0
        val colorRes = if (priceMode == PriceMode.INDICATIVE_PRICE_VARIANTS) {
            R.color.red_400
        } else {
            normalColorRes
        }
        val normalColor = context.getColorCompat(normalColorRes)
        val color = context.getColorCompat(colorRes)
        priceView.setTextColor(normalColor)
        monthlyPriceView.setTextColor(color)
        priceLegendView.setTextColor(color)
        titleView.setTextColor(normalColor)
    }

    enum class PriceMode {
        INDICATIVE_PRICE_SIMPLE,
        INDICATIVE_PRICE_VARIANTS,
    }

    companion object {
        /**
         * Built from a string, so the value is exactly 0.01409 at scale 5 rather than the binary
         * double's expansion; setScale leaves it unchanged.
         */
        @JvmField
        val MONTHLY_PRICE_FACTOR = BigDecimal(0.01409.toString())
            .setScale(5, RoundingMode.HALF_EVEN)
        /**
         * Also built from a string, giving 1065.0 with scale 1.
         */
        val MONTHLY_PRICE_THRESHOLD = BigDecimal(1065.0.toString())
    }
}
