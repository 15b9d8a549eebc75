package com.talrerel.quadenix.android.activities.fragments.visualization

import app.configurator2.AppController
import panels.ToolbarPanels.PanelSection
import toolbar.ToolbarButtons.ButtonKey
import toolbar.ToolbarButtons.ButtonKey.ADD_FURNITURE
import toolbar.ToolbarButtons.ButtonKey.BOOKMARKS
import toolbar.ToolbarButtons.ButtonKey.CONFIGURE_ACCESSORIES
import toolbar.ToolbarButtons.ButtonKey.CONFIGURE_SHADES
import toolbar.ToolbarButtons.ButtonKey.DATASHEET
import toolbar.ToolbarButtons.ButtonKey.DIRECT_SEND
import toolbar.ToolbarButtons.ButtonKey.MULTI_SELECTION
import toolbar.ToolbarButtons.ButtonKey.NEXT_PRODUCT
import toolbar.ToolbarButtons.ButtonKey.POIC
import toolbar.ToolbarButtons.ButtonKey.POII
import toolbar.ToolbarButtons.ButtonKey.PREVIOUS_PRODUCT
import toolbar.ToolbarButtons.ButtonKey.PRICE_TOGGLE
import toolbar.ToolbarButtons.ButtonKey.PROJECT_EDIT
import toolbar.ToolbarButtons.ButtonKey.SWITCH_AR
import toolbar.ToolbarButtons.ButtonKey.THEMES
import toolbar.ToolbarButtons.ButtonKey.VIDEOS
import toolbar.ToolbarButtons.ButtonKey.WEB
import app.visualization.ar.ArScreen as VisualizationFragment

/**
 * Turns panel sections into the set of toolbar buttons and can refresh the configurator view
 * afterwards.
 */
class BuildToolbarActions(
    private val sections: List<PanelSection>,
    private val refresh: Boolean
) : Function1<VisualizationFragment, Unit> {
    override fun invoke(screen: VisualizationFragment) {
        val buttons = mutableListOf<ButtonKey>()
        sections.forEach { section ->
            val addition: List<ButtonKey> = when (section) {
                PanelSection.BOOKMARKS -> listOf(BOOKMARKS)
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
        // toSet drops duplicates and keeps the order in which buttons first appear. For example,
        // sections [PROJECT, PROJECT] give {DIRECT_SEND, PROJECT_EDIT}. An empty section list
        // passes an empty set.
        screen.updateButtons(buttons.toSet())
        // The refresh runs only after the buttons have been updated, and only when refresh is
        // true.
        if (refresh) {
            AppController
                .current()
                .configuratorView()
                .refresh()
        }
    }
}
