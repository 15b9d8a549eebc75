/*
 * Contract that a configurator screen implements. Through it the presenter sets the configurable
 * target, shows shade categories or configuration items, opens toolboxes, and switches the enabled
 * state and auto-apply mode. The view reports back its toolbox, point of information, enabled
 * state and collapsed state. Toolbox gives each toolbox kind its closing and fullscreen flags, and
 * PanelSection names the panel button groups that views are asked to update.
 */
package app.configurator4

import com.talrerel.quadenix.core.model.objects.runtime.configuration.ConfigurableTarget
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.quadenix.core.model.objects.server.PointOfInformation
import com.talrerel.quadenix.core.model.objects.server.parts.categories.ShadeCategory
import com.talrerel.quadenix.core.model.utils.parts.AutoApplyMode
import metrics.Metrics as Filter
import app.configuration.DialogManager

interface ConfiguratorView {
    fun setTarget(target: ConfigurableTarget)

    fun update()

    fun refresh()

    fun showShadeCategory(category: ShadeCategory)

    fun showConfiguration(item: ConfigurationViewItem)

    /**
     * @see app.configurator4.ConfiguratorView.Toolbox
     */
    fun openToolbox(toolbox: Toolbox)

    fun close()

    fun showDialog(type: DialogManager.DialogType)

    fun hide()

    fun clear()

    fun setEnabled(enabled: Boolean)

    fun setPointOfInformation(pointOfInformation: PointOfInformation?)

    fun getPointOfInformation(): PointOfInformation?

    fun getToolbox(): Toolbox?
    fun isAnyToolboxOpen(vararg toolboxes: Toolbox): Boolean
    var autoApplyMode: AutoApplyMode
    fun setCategoryIds(categoryIds: List<Long>)

    fun setSelection(selection: Filter)

    fun reset()

    fun isEnabled(): Boolean

    fun isCollapsed(): Boolean

    /**
     * Each constant carries three mutable flags. Because enum constants are single shared
     * instances, changing a flag at runtime affects every reader. FocusConfiguration reads
     * closeOnFurnitureChange to decide whether to close the current toolbox when focus moves.
     */
    enum class Toolbox(
        var closeOnFurnitureChange: Boolean,
        var closeOnInternalEmptyClic: Boolean,
        var isFullscreen: Boolean,
    ) {
        /**
         * Flags are given in the order closeOnFurnitureChange, closeOnInternalEmptyClic,
         * isFullscreen. NO_TOOLBOX has all three false, and CATALOG closes on furniture change and
         * is fullscreen but ignores empty clicks.
         */
        NO_TOOLBOX(false, false, false), CATALOG(true, false, true), CATALOG_REPLACE(
            true,
            false,
            true
        ),
        CONFIGURATION(true, true, false), DATASHEET(true, false, true), POII(
            true,
            true,
            false
        ),
        PROJECT_EDITION(false, false, true), RECAP_CART(true, false, true), RECAP_DIRECT_SEND(
            true,
            false,
            true
        ),
        RECAP_ONLY(true, false, true), SETTINGS(true, false, false), SCREENSHOTATOR_TOOLS(
            false,
            true,
            false
        ),
        SHADE_CATEGORY_CHOOSER(true, true, true), VIDEOS(true, false, true)
    }

    /**
     * Button groups of the panel; FocusConfiguration asks each view to update BOOKMARKS and
     * CONFIGURATION.
     */
    enum class PanelSection {
        BOOKMARKS,
        CONFIGURATION,
        PROJECT,
        MULTISELECTION,
        PRICE_TOGGLE
    }
}
