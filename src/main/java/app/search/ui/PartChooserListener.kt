package app.search.ui

import app.configurator3.PartChooser
import com.talrerel.quadenix.core.model.objects.server.Accessory
import configurator.data.ConfiguratorData

/**
 * The screen holding the part choosers (their tabs, title and tools), told by the choosers and the
 * configurator of what changes under it.
 */
interface PartChooserListener {
    /** Whether back goes to a previous level of the chooser rather than closing it. */
    fun hasBackNavigation(): Boolean

    fun onProgressChanged(newProgress: ConfiguratorData.Progress)

    fun reloadData()

    /** The selection shown above the lists changed. */
    fun onTopSelectionChanged()

    /** A chooser loaded its configuration, null when it has none. */
    fun onConfigurationLoaded(data: PartChooser.ChooserConfiguration?)

    fun onAccessorySelected(accessory: Accessory)

    fun onGuidanceChanged()

    fun onAccessoryApplied(accessory: Accessory)

    /** The back and search buttons of the current chooser changed state. */
    fun onButtonStatesChanged()

    fun onAccessoryRemoved(sectionId: Long, accessory: Accessory)
}
