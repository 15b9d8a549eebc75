/*
 * Turns a list of panel sections into the set of toolbar buttons the visualization screen shows,
 * and can then ask the current configurator to refresh. Each section maps to a fixed group of
 * ButtonKey values. The groups are joined in section order and turned into a set before
 * updateButtons receives them. Unlike the add and remove objects, it takes only the screen and no
 * fragment manager.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import app.configurator2.AppController
import app.configurator4.ConfiguratorView.PanelSection
import app.configurator.menu2.ButtonLayoutAnimator.ButtonKey
import app.configurator.menu2.ButtonLayoutAnimator.ButtonKey.ADD_FURNITURE
import app.configurator.menu2.ButtonLayoutAnimator.ButtonKey.BOOKMARKS
import app.configurator.menu2.ButtonLayoutAnimator.ButtonKey.CONFIGURE_ACCESSORIES
import app.configurator.menu2.ButtonLayoutAnimator.ButtonKey.CONFIGURE_SHADES
import app.configurator.menu2.ButtonLayoutAnimator.ButtonKey.DATASHEET
import app.configurator.menu2.ButtonLayoutAnimator.ButtonKey.DIRECT_SEND
import app.configurator.menu2.ButtonLayoutAnimator.ButtonKey.MULTI_SELECTION
import app.configurator.menu2.ButtonLayoutAnimator.ButtonKey.NEXT_PRODUCT
import app.configurator.menu2.ButtonLayoutAnimator.ButtonKey.POIC
import app.configurator.menu2.ButtonLayoutAnimator.ButtonKey.POII
import app.configurator.menu2.ButtonLayoutAnimator.ButtonKey.PREVIOUS_PRODUCT
import app.configurator.menu2.ButtonLayoutAnimator.ButtonKey.PRICE_TOGGLE
import app.configurator.menu2.ButtonLayoutAnimator.ButtonKey.PROJECT_EDIT
import app.configurator.menu2.ButtonLayoutAnimator.ButtonKey.SWITCH_AR
import app.configurator.menu2.ButtonLayoutAnimator.ButtonKey.THEMES
import app.configurator.menu2.ButtonLayoutAnimator.ButtonKey.VIDEOS
import app.configurator.menu2.ButtonLayoutAnimator.ButtonKey.WEB
import app.visualization.ar.ArScreen as VisualizationFragment

/**
 * sections decides which buttons appear; refresh decides whether the configurator refreshes after
 * the buttons are replaced.
 */
class BuildToolbarActions(
    private val sections: List<PanelSection>,
    private val refresh: Boolean
) : Function1<VisualizationFragment, Unit> {
    override fun invoke(screen: VisualizationFragment) {
        val buttons = mutableListOf<ButtonKey>()
        // The when must cover every PanelSection because its value is assigned. For example,
        // sections [PROJECT, PRICE_TOGGLE] yield DIRECT_SEND, PROJECT_EDIT and PRICE_TOGGLE.
        sections.forEach { section ->
            val addition: List<ButtonKey> = when (section) {
                PanelSection.BOOKMARKS -> listOf(BOOKMARKS)
                // CONFIGURATION alone contributes twelve buttons, from product navigation and
                // shades to AR switching and web.
                PanelSection.CONFIGURATION -> listOf(
                    ADD_FURNITURE,
                    CONFIGURE_ACCESSORIES,
                    CONFIGURE_SHADES,
                    DATASHEET,
                    NEXT_PRODUCT,
                    PREVIOUS_PRODUCT,
                    POIC,
                    POII,
                    SWITCH_AR,
                    THEMES,
                    VIDEOS,
                    WEB
                )
                PanelSection.PROJECT -> listOf(DIRECT_SEND, PROJECT_EDIT)
                PanelSection.MULTISELECTION -> listOf(MULTI_SELECTION)
                PanelSection.PRICE_TOGGLE -> listOf(PRICE_TOGGLE)
            }
            buttons.addAll(addition)
        }
        // toSet drops duplicates when a section appears twice and keeps first-seen order; an empty
        // section list gives an empty set.
        screen.updateButtons(buttons.toSet())
        // The refresh runs through the global AppController only when it was requested at
        // construction, and only after the button set is replaced.
        if (refresh) {
            AppController
                .current()
                .configurator()
                .refresh()
        }
    }
}
