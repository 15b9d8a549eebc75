/*
 * Turns shades already grouped by chooser section into a Flowable of chooser groups. Shades from
 * every section are first flattened into one list so their details are filled in a single call,
 * then each section and its shades become one group through the controller's
 * createChooserGroupFor, which gets a ShadeMapFilter for loading root categories.
 */
package app.configurator3

import app.configurator3.PartChooser.ChooserCategory
import app.configurator3.PartChooser.ChooserConfiguration
import app.configurator3.PartChooser.ChooserSection
import app.configurator3.PartChooserController.ChooserGroup
import com.talrerel.quadenix.core.model.objects.server.Shade as ShadeItem
import app.data.row.DataLayerRegistry
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.FillMode
import app.util.Pair2
import io.reactivex.rxjava3.core.Flowable

/**
 * Create [ChooserGroup s][ChooserGroup] from categorized shades.
 */
internal class ShadeSectionsMapper(
    private val sectionsSource: ChooserConfiguration,
    private val mapper: PartChooserController,
) : (List<Pair2<ChooserSection, MutableList<ShadeItem>>>) -> Flowable<ChooserGroup> {
    /**
     * Groups come out in input order, one per pair; an empty input still calls fillShadeDetails
     * with an empty list and then yields an empty Flowable.
     */
    override fun invoke(categorized: List<Pair2<ChooserSection, MutableList<ShadeItem>>>): Flowable<ChooserGroup> =
        categorized
            .flatMap { it.second }
            .also { DataLayerRegistry.shadeData.fillShadeDetails(it, FillMode.ALL, false) }
            .run {
                // Computed once for all groups: a configuration with sections A and B gives true,
                // one with only A gives false.
                val hasSeveralSections = sectionsSource.partLoadingInfo.sections.size > 1
                val areShadeCategoriesDisplayedInChoosers = ModelConfiguration.areShadeCategoriesDisplayedInChoosers
                categorized.map { pair ->
                    mapper.createChooserGroupFor(
                        pair.first, pair.second,
                        hasSeveralSections,
                        areShadeCategoriesDisplayedInChoosers,
                        ShadeMapFilter(mapper),
                    )
                }
            }.let { Flowable.fromIterable(it) }
}
