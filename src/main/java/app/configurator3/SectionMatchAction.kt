/*
 * Tests a chooser section by asking the shade search output whether it matches the section's id.
 */
package app.configurator3

import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch

class SectionMatchAction(private val output: ShadeSearch.ShadeSearchOutput) :
    (PartChooser.ChooserSection) -> Boolean {
    override fun invoke(input: PartChooser.ChooserSection): Boolean {
        return output.matchesSection(input.id)
    }
}
