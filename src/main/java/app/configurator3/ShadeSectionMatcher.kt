package app.configurator3

import app.configurator3.PartChooser.ChooserSection
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch

/**
 * Tells whether a chooser section matches the shade search output.
 */
internal class ShadeSectionMatcher(val searchOutput: ShadeSearch.ShadeSearchOutput) : (ChooserSection) -> Boolean {
    /**
     * Matches by section id only. Other section contents never affect the result.
     */
    override fun invoke(section: ChooserSection) = searchOutput.matchesSection(section.id)
}
