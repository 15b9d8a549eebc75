package com.talrerel.quadenix.core.model.objects.runtime.views.project

import com.talrerel.quadenix.core.model.interfaces.Priceable
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewAccessoryChooser
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewAccessoryHeader
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewProductChooser
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewShadeHeader
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.TopBannerMode
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.BasePart
import com.talrerel.quadenix.core.model.objects.server.Shade
import com.talrerel.quadenix.core.model.objects.server.parts.categories.ShadeCategory
import java.io.Serializable
import java.math.BigDecimal

/**
 * One configuration of a project as recaps (recap screen, cart, mails, quotes, banner) show it:
 * its items, sorted, and the quantity ordered. id is its cart row, -1 until stored.
 */
class ProjectRecapView private constructor(
    val configuration: Configuration,
    val project: Project,
    val items: List<ConfigurationViewItem>,
) : Serializable, Comparable<ProjectRecapView> {
    var id: Long = -1L
    var quantity: Int = 1

    /** Where the item sits in its project's block of the cart. */
    var position: ProjectRecapItemPosition = ProjectRecapItemPosition.ALONE

    fun project(): Project = project

    enum class ProjectRecapItemPosition {
        ALONE,
        TOP,
        MIDDLE,
        BOTTOM,
    }

    override fun equals(other: Any?): Boolean =
        other is ProjectRecapView && other.configuration == configuration && other.project == project

    override fun hashCode(): Int = 31 * configuration.hashCode() + project.hashCode()

    /** By project, then by configuration (creation date, then instance id). */
    override fun compareTo(other: ProjectRecapView): Int {
        val byProject = project.compareTo(other.project)
        return if (byProject != 0) byProject else configuration.compareTo(other.configuration)
    }

    companion object {
        /** The parts of the configuration the recap shows, each once with its count. */
        private fun partItems(usage: TopBannerMode, configuration: Configuration): List<ConfigurationViewPart> {
            val counts = LinkedHashMap<BasePart<*, *>, Int>()
            val parts = ArrayList<BasePart<*, *>>()
            configuration.accessories().values
                .filter { !(usage.hideModularConfigurations && it.isModular()) }
                .forEach { parts.add(it) }
            parts.addAll(configuration.shades().values)
            for (part in parts) {
                if (part.isVisibleInRecap()) {
                    counts[part] = (counts[part] ?: 0) + 1
                }
            }
            return counts.map { (part, count) -> ConfigurationViewPart(usage, configuration, part, count) }
        }

        /** The recap of a configuration: the furniture, then its shades and accessories under their headers. */
        @JvmStatic
        fun classicUsage(configuration: Configuration, project: Project): ProjectRecapView {
            val usage = TopBannerMode.NO_BANNER
            val items = ArrayList<ConfigurationViewItem>()
            items.add(ConfigurationViewFurniture(usage, configuration))
            val parts = partItems(usage, configuration)
            if (parts.any { it.part is Shade }) {
                items.add(ConfigurationViewShadeHeader(usage, configuration))
            }
            if (parts.any { it.part is Accessory }) {
                items.add(ConfigurationViewAccessoryHeader(usage, configuration))
            }
            items.addAll(parts)
            items.sort()
            return ProjectRecapView(configuration, project, items)
        }

        /**
         * The banner of the configurator: the parts, the accessory or product chooser of the mode, and,
         * for a shade of one of the two chooser categories, a chooser between them in its place.
         */
        @JvmStatic
        fun forBannerRecap(
            configuration: Configuration,
            project: Project,
            selectedAccessory: Accessory?,
            chooserCategories: List<ShadeCategory>,
            selectedShadeCategory: ShadeCategory?,
            availableShadesFiller: (ShadeCategory, Shade) -> Unit,
        ): ProjectRecapView {
            val usage = TopBannerRecapMode.of(configuration)
            val items = ArrayList<ConfigurationViewItem>()
            if (usage.displayAccessoryChooser) {
                items.add(ConfigurationViewAccessoryChooser(usage, configuration, selectedAccessory))
            }
            if (usage.displayProductChooser) {
                items.add(ConfigurationViewProductChooser(usage, configuration))
            }
            usage.displayShadeCategoryChooser = false
            for (item in partItems(usage, configuration)) {
                val shade = item.part as? Shade
                if (shade != null && chooserCategories.size >= 2) {
                    val first = chooserCategories[0]
                    val second = chooserCategories[1]
                    val shadeCategories = shade.partCategoriesWithAllParents()
                    if (shadeCategories.contains(first) || shadeCategories.contains(second)) {
                        availableShadesFiller(first, shade)
                        availableShadesFiller(second, shade)
                        val selected = selectedShadeCategory
                            ?: if (shadeCategories.contains(first)) first else second
                        items.add(ConfigurationViewCategoryChooser(usage, configuration, shade, first, second, selected))
                        usage.displayShadeCategoryChooser = true
                        continue
                    }
                }
                items.add(item)
            }
            items.sort()
            return ProjectRecapView(configuration, project, items)
        }

        /** The views grouped by project, in the order the projects come first. */
        @JvmStatic
        fun sortByProject(items: Collection<ProjectRecapView>): List<RecapViewsByProject> {
            val byProject = LinkedHashMap<Project, MutableList<ProjectRecapView>>()
            for (item in items) {
                byProject.getOrPut(item.project) { ArrayList() }.add(item)
            }
            return byProject.map { (project, views) ->
                views.forEachIndexed { index, view ->
                    view.position = when {
                        views.size == 1 -> ProjectRecapItemPosition.ALONE
                        index == 0 -> ProjectRecapItemPosition.TOP
                        index == views.size - 1 -> ProjectRecapItemPosition.BOTTOM
                        else -> ProjectRecapItemPosition.MIDDLE
                    }
                }
                RecapViewsByProject(project, views)
            }
        }

        /** The photo of the project, when all the items are of one project; else null. */
        @JvmStatic
        fun extractSingleProjectPhoto(items: List<ProjectRecapView>): String? {
            val projects = items.map { it.project }.distinct()
            return if (projects.size == 1) projects[0].mainPhoto() else null
        }

        /** True when every configuration shows its price. */
        @JvmStatic
        fun checkConfigurationsPriceAvailability(configurations: Collection<Configuration>): Boolean =
            configurations.all { it.displayPrice(true) }

        /** The price an item shows in recaps. */
        @JvmStatic
        fun recapPrice(priceable: Priceable): BigDecimal = priceable.price()
    }
}

/** The banner mode of a configuration. */
private object TopBannerRecapMode {
    fun of(configuration: Configuration): TopBannerMode =
        com.talrerel.quadenix.core.model.objects.runtime.views.TopBannerRecap.bannerMode(configuration)
}
