/*
 * Keeps a pair of PopupArrows icons in step with how far a ViewPager2 can scroll, and lets those
 * icons move the pager. The pager's page-change callback calls animateIcons on every scroll.
 * animateIcons checks the scroll room in both directions and moves the arrows' iconState between
 * NO_ICONS, NEXT_ICON, PREVIOUS_ICON and ALL_ICONS, fading only the icons that change. The first
 * icon stands for the next page and the second for the previous one, both in the click handlers
 * and in the state changes. Clicks only work when the arrows are attached through setArrows;
 * assigning arrows directly affects only the fading.
 */
package app.gallery

import app.deeplink.ViewStyleHelper.whenLaidOut
import android.view.View
import androidx.annotation.IdRes
import androidx.viewpager2.widget.ViewPager2
import app.deeplink.AnimationMode
import app.deeplink.ViewStyleHelper
import popup.PopupArrows
import popup.PopupArrows.IconState
import kotlin.math.max
import kotlin.math.min

/**
 * Controls the arrows for scrolling a pager back and forth.
 */
class PageArrowsController(parent: View, @IdRes pagerId: Int) : PopupArrows.IconsListener {

    val pager: ViewPager2 = parent.findViewById(pagerId)
    var arrows: PopupArrows? = null
    /**
     * When false, animateIcons leaves the icons as they are, though clicks on them still move the
     * pager.
     */
    var enabled = true

    init {
        pager.registerOnPageChangeCallback(PageScrollListener())
        // The first icon state is computed only after the pager has been laid out.
        pager.whenLaidOut {
            refresh()
        }
    }

    private fun animateIcons(animType: AnimationMode) {
        val adapter = pager.adapter
        if (!enabled || arrows == null || adapter == null) return

        val canScrollNext: Boolean
        val canScrollPrevious: Boolean
        // The check follows the pager's orientation. For example, on page 0 of three horizontal
        // pages the pager can scroll forward but not back. That gives NEXT_ICON, with the first
        // icon faded in and the second faded out.
        if (pager.orientation == ViewPager2.ORIENTATION_VERTICAL) {
            canScrollNext = pager.canScrollVertically(1)
            canScrollPrevious = pager.canScrollVertically(-1)
        }
        else {
            canScrollNext = pager.canScrollHorizontally(1)
            canScrollPrevious = pager.canScrollHorizontally(-1)
        }
        arrows?.apply {
            when {
                canScrollNext -> {
                    if (canScrollPrevious) {
                        when (iconState) {
                            IconState.NO_ICONS -> {
                                fadeInSecondIcon(animType)
                                fadeInFirstIcon(animType)
                            }
                            IconState.PREVIOUS_ICON -> fadeInFirstIcon(animType)
                            IconState.NEXT_ICON -> fadeInSecondIcon(animType)
                            else -> {}
                        }
                        iconState = IconState.ALL_ICONS
                    } else {
                        when (iconState) {
                            IconState.NO_ICONS -> fadeInFirstIcon(animType)
                            IconState.PREVIOUS_ICON -> {
                                fadeOutSecondIcon(animType)
                                fadeInFirstIcon(animType)
                            }
                            IconState.ALL_ICONS -> fadeOutSecondIcon(animType)
                            else -> {}
                        }
                        iconState = IconState.NEXT_ICON
                    }
                }
                canScrollPrevious -> {
                    when (iconState) {
                        IconState.NO_ICONS -> fadeInSecondIcon(animType)
                        IconState.NEXT_ICON -> {
                            fadeInSecondIcon(animType)
                            fadeOutFirstIcon(animType)
                        }
                        IconState.ALL_ICONS -> fadeOutFirstIcon(animType)
                        else -> {}
                    }
                    iconState = IconState.PREVIOUS_ICON
                }
                else -> hideIcons(animType)
            }
        }
    }

    fun refresh() {
        // Skips a missing or empty adapter, and otherwise jumps straight to the right state
        // without animation.
        if ((pager.adapter?.itemCount ?: 0) <= 0) return
        animateIcons(AnimationMode.INSTANT)
    }

    /**
     * The JVM name avoids a clash with the setter generated for the arrows property.
     */
    @JvmName("bindArrows")
    fun setArrows(newArrows: PopupArrows?) {
        arrows = newArrows
        arrows?.also { theArrows ->
            theArrows.firstIconView?.setOnClickListener {
                val itemCount = pager.adapter?.itemCount ?: 0
                if (itemCount > 0) {
                    // Clamped to the last page: with 5 items and the pager on page 4, it stays on
                    // 4.
                    pager.currentItem = min(itemCount - 1, pager.currentItem + 1)
                }
            }
            theArrows.secondIconView?.setOnClickListener { pager.currentItem = max(0, pager.currentItem - 1) }

            // Shows the new arrows' views instantly in line with the iconState they already carry,
            // because animateIcons only fades icons whose state changes.
            when (theArrows.iconState) {
                IconState.NO_ICONS -> {
                    theArrows.fadeOutSecondIcon(AnimationMode.INSTANT)
                    theArrows.fadeOutFirstIcon(AnimationMode.INSTANT)
                }
                IconState.PREVIOUS_ICON -> {
                    theArrows.fadeInSecondIcon(AnimationMode.INSTANT)
                    theArrows.fadeOutFirstIcon(AnimationMode.INSTANT)
                }
                IconState.NEXT_ICON -> {
                    theArrows.fadeOutSecondIcon(AnimationMode.INSTANT)
                    theArrows.fadeInFirstIcon(AnimationMode.INSTANT)
                }
                IconState.ALL_ICONS -> {
                    theArrows.fadeInSecondIcon(AnimationMode.INSTANT)
                    theArrows.fadeInFirstIcon(AnimationMode.INSTANT)
                }
                else -> {}
            }
        }
    }

    override fun onShown() {
        if (pager.adapter != null) {
            // Moves back one page, never below 0.
            pager.currentItem = max(0, pager.currentItem - 1)
        }
    }

    override fun onHidden() {
        val itemCount = pager.adapter?.itemCount ?: 0
        if (itemCount > 0) {
            pager.currentItem = min(itemCount - 1, pager.currentItem + 1)
        }
    }

    internal inner class PageScrollListener : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            animateIcons(AnimationMode.ANIMATE)
        }
    }
}
