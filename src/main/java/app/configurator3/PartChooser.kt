/*
 * Declares the part chooser contract together with the serializable data it passes around. A
 * ChooserLaunch pairs a PartLoadingInfo with a mode. The observe methods turn a PartLoadingInfo
 * into a ChooserConfiguration, which holds ChooserSection objects built around target zones. A
 * ChooserSelection takes a root ChooserCategory tree, gathers its leaf categories in sorted order
 * and pools their items. Search results carry selections, search items and category ids that are
 * set once the result has been built.
 */
package app.configurator3

import app.configurator4.InAppConfiguration
import app.util.DateUtils
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.interfaces.Modifiable
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import com.talrerel.quadenix.core.model.objects.runtime.configuration.ConfigurableTarget
import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItem
import com.talrerel.quadenix.core.model.objects.server.BaseTarget
import com.talrerel.quadenix.core.model.objects.server.Photo
import com.talrerel.quadenix.core.model.objects.server.Zone
import com.talrerel.quadenix.core.model.objects.server.parts.categories.PartCategory
import com.talrerel.quadenix.core.model.utils.parts.AutoApplyMode
import com.talrerel.quadenix.core.model.utils.parts.PartsUtils
import touch.ObjectTouchHandler
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Single

import java.io.Serializable
import java.math.BigDecimal

interface PartChooser: PartChooserSource {
    enum class ChooserType {
        ACCESSORIES,
        SHADES,
        THEMES
    }

    /**
     * One chooser section of part instances for a target. equals and hashCode use only id and
     * instances. compareTo orders by id, then name, guidance and filterable. autoApplyEverywhere
     * and rotatable take part in neither.
     */
    class ChooserSection(
            val id: Long,
            val instances: List<PartInstance>,
            val name: String?,
            val guidance: String?,
            val filterable: Boolean,
            val autoApplyEverywhere: Boolean,
            val rotatable: Boolean
    ) : Comparable<ChooserSection>, Serializable {

        /**
         * Wraps the single instance in a one-element mutable list and copies name and guidance
         * from the target.
         */
        private constructor(id: Long, instance: PartInstance, target: BaseTarget, filterable: Boolean, autoApplyEverywhere: Boolean, rotatable: Boolean): this(
                id,
                mutableListOf(instance),
                target.name(),
                target.guidance(),
                filterable,
                autoApplyEverywhere,
                rotatable
        )

        private constructor(id: Long, instances: List<PartInstance>, target: BaseTarget, filterable: Boolean, autoApplyEverywhere: Boolean, rotatable: Boolean) : this(
                id,
                instances,
                target.name(),
                target.guidance(),
                filterable,
                autoApplyEverywhere,
                rotatable
        )

        companion object {
            // The apply-everywhere toggle needs the global flag on, auto-apply not disabled and
            // PartsUtils allowing the instance on another zone. On top of that, && binds tighter
            // than ||, so the last term reads isModular || (zone.autoApplyEverywhere() &&
            // !linked). For a modular configuration the zone flags are ignored. A non-modular zone
            // with autoApplyEverywhere true but linked by price categories gets no toggle.
            fun createSection(id: Long, instance: PartInstance, configuration: Configuration, zone: Zone, disableAutoApply: Boolean): ChooserSection {
                val showToggle = ModelConfiguration.isApplyEverywhereShadeToggleEnabled &&
                        !disableAutoApply &&
                        PartsUtils.canAutoApplyOnOtherZone(configuration, zone, instance) &&
                        (configuration.isModular || zone.autoApplyEverywhere() && !zone.isLinkedUsingPriceCategories)
                return ChooserSection(
                        id = id,
                        instance = instance,
                        target = zone,
                        autoApplyEverywhere = showToggle,
                        filterable = zone.filterable(),
                        rotatable = zone.hasRotationIncrement()
                )
            }
        }

        /**
         * compareValues places a null name or guidance before a non-null one, and false before
         * true for filterable. The next field is consulted only when the earlier ones tie.
         */
        override fun compareTo(other: ChooserSection): Int {
            var res = this.id.compareTo(other.id)
            if (res == 0) {
                res = compareValues(this.name, other.name)
            }
            if (res == 0) {
                res = compareValues(this.guidance, other.guidance)
            }
            if (res == 0) {
                res = compareValues(this.filterable, other.filterable)
            }
            return res
        }

        override fun equals(other: Any?): Boolean {
            if (other == null) return false
            if (other !is ChooserSection) return false
            if (this.id != other.id) return false
            if (this.instances != other.instances) return false
            return true
        }

        override fun hashCode(): Int {
            var hash = 0
            hash = DateUtils.combineHash(hash, this.id)
            hash = DateUtils.combineHash(hash, this.instances)
            return hash
        }
    }

    /**
     * Built eagerly: all categorising work happens in init, so later changes to the category tree
     * are not reflected in categories or items. equals, hashCode and compareTo use only section
     * and rootCategory. chooserConfiguration and selectedCategory are ignored.
     */
    class ChooserSelection(
            val chooserConfiguration: ChooserConfiguration,
            val section: ChooserSection?,
            val rootCategory: ChooserCategory
    ) : Comparable<ChooserSelection>, Serializable {

        var selectedCategory: ChooserCategory? = null

        /**
         * List of all currently selectable items.
         * This list can be modified so take precautions using it.
         */
        val items: MutableSet<PartChooserItem> = LinkedHashSet()

        private val visited = ArrayList<ChooserCategory>()
        val categories = ArrayList<ChooserCategory>()

        /**
         * Depth-first walk that returns only leaf categories but sets owner on every node it
         * passes, intermediate ones included. Results are merged through LinkedHashSet, so leaves
         * equal by type, name and partCategory are kept once, at their first position.
         */
        private fun collectCategories(category: ChooserCategory): Set<ChooserCategory> {
            category.owner = this
            val categories = LinkedHashSet<ChooserCategory>()
            when (category.hasSubCategories()) {
                true -> category.subCategories.forEach { categories.addAll(collectCategories(it)) }
                false -> categories.add(category)
            }
            return categories
        }

        init {
            this.categories.addAll(this.collectCategories(rootCategory))
            // Sorting uses ChooserCategory.compareTo: by type ordinal, then by name or part
            // category. The header indexes below follow this sorted order, not tree order.
            this.categories.sort()
            var categoryIndex = 0
            for (category in categories) {
                if (ModelConfiguration.isShadeSpringboardEnabled && chooserConfiguration.configurationType == ChooserType.SHADES && !visited.contains(category)) {
                    visited.add(category)
                    // categoryIndex counts every leaf, so header indexes can skip numbers when the
                    // shade condition is off for some leaves. A leaf without a partCategory gets a
                    // null header, which is also pushed to its items.
                    val header = category.partCategory?.let { PartChooserItem(categoryIndex, it.name) }
                    category.sectionHeader = header
                    category.items.forEach { it.setSectionHeader(header) }
                }
                // items is a LinkedHashSet, so an item present in two leaves appears once, at its
                // first category's position.
                items.addAll(category.items)
                categoryIndex++
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ChooserSelection) return false
            if (!DateUtils.equalsNullable(this.section, other.section)) return false
            return DateUtils.equalsNullable(this.rootCategory, other.rootCategory)
        }

        override fun hashCode(): Int {
            var hash = 0
            hash = DateUtils.combineHash(hash, this.section)
            hash = DateUtils.combineHash(hash, this.rootCategory)
            return hash
        }

        override fun toString(): String {
            return rootCategory.label
        }

        override fun compareTo(other: ChooserSelection): Int {
            var res = DateUtils.compareNullable<ChooserSection>(section, other.section)
            if (res == 0) {
                res = DateUtils.compareNullable(rootCategory, other.rootCategory)
            }
            return res
        }
    }

    /**
     * A category for the part chooser is either a simple leaf, or category which has sub-categories.
     * It cannot have both.
     */
    class ChooserCategory(
            @JvmField val type: CategoryType,
            @JvmField var id: Long,
            @JvmField val visible: Boolean,
            @JvmField val name: String,
            @JvmField val label: String,
            @JvmField val photo: Photo?
    ) : Serializable, Comparable<ChooserCategory> {
        /**
         * Resolved once, when the category is constructed. A photo whose asDocument() is null
         * leaves the URL null; otherwise Model.files() is consulted during construction.
         */
        @JvmField
        var imageUrl: String? = photo?.asDocument()?.let {
            Model.files().filePathOrUrl(it)
        }

        @JvmField
        var subCategories: MutableList<ChooserCategory> = ArrayList()

        @JvmField
        var items: MutableList<PartChooserItem> = ArrayList()

        @JvmField
        var partCategory: PartCategory<*>? = null
        /**
         * Set by ChooserSelection when it collects this tree. If the same category object is used
         * by several selections, the last one built wins.
         */
        var owner: ChooserSelection? = null

        /**
         * Optional header to show over this section (if it is applicable)
         */
        var sectionHeader: PartChooserItem? = null

        /** The title shown for the category; a collapsed chain of single children shows its deepest title. */
        var title: String = name

        /** A fixed category stays as built when chains of single children are collapsed. */
        var isFixed: Boolean = false

        /**
         * Placeholder category: DEFAULT type, id -1, visible, empty name and label, no photo.
         */
        constructor() : this(CategoryType.DEFAULT, -1, true, "", "", null)

        companion object {}

        enum class CategoryType {
            DEFAULT,
            ACCESSORIES,
            SHADES
        }

        /**
         * Mixing children with items is only reported on standard error; the sub-category is still
         * added. Callers must keep the leaf-or-parent rule themselves.
         */
        fun addSubCategory(subCategory: ChooserCategory) {
            if (!items.isEmpty()) {
                System.err.println("Cannot add sub-category to part chooser category : this category already contains child items")
            }
            subCategories.add(subCategory)
        }

        /**
         * Same as addSubCategory: the conflict is printed and the item is still added.
         */
        fun addItem(item: PartChooserItem) {
            if (!subCategories.isEmpty()) {
                System.err.println("Cannot add child item to part chooser category : this category already contains sub-categories")
            }
            items.add(item)
        }

        /**
         * Requires the exact ChooserCategory class, then compares type, name and partCategory. id,
         * label, visibility, photo, items and children are ignored.
         */
        override fun equals(other: Any?): Boolean {
            if (other == null || other::class != ChooserCategory::class) return false
            other as ChooserCategory
            if (!DateUtils.equalsNullable(this.type, other.type)) return false
            if (!DateUtils.equalsNullable(this.name, other.name)) return false
            return DateUtils.equalsNullable(this.partCategory, other.partCategory)
        }

        override fun hashCode(): Int {
            var hash = 0
            hash = DateUtils.combineHash(hash, this.type)
            hash = DateUtils.combineHash(hash, this.name)
            hash = DateUtils.combineHash(hash, this.partCategory)
            hash = DateUtils.combineHash(hash, this.subCategories)
            return hash
        }

        fun hasSubCategories(): Boolean {
            return subCategories.isNotEmpty()
        }

        override fun toString(): String {
            return label
        }

        /**
         * Recursively find a category in this hierarchy using the provided
         * part category ID
         */
        fun findCategory(id: Long): ChooserCategory? {
            when (this.id == id) {
                true -> return this
                false -> for (subCategory in subCategories) {
                    val category = subCategory.findCategory(id)
                    if (category != null) {
                        return category
                    }
                }
            }
            return null
        }

        /**
         * DEFAULT sorts before ACCESSORIES, which sorts before SHADES. Only then does DEFAULT
         * compare by name and the part types by partCategory.
         */
        override fun compareTo(other: ChooserCategory): Int {
            // First compare categories by type
            var res = DateUtils.compareNullable(this.type.ordinal, other.type.ordinal)
            if (res == 0) {
                res = when(this.type) {
                    // Compare names
                    CategoryType.DEFAULT -> DateUtils.compareStrings<Any>(this.name, other.name)
                    // Compare by part category
                    CategoryType.ACCESSORIES,
                    CategoryType.SHADES -> DateUtils.compareNullable<PartCategory<*>>(this.partCategory, other.partCategory)
                    else -> throw IllegalArgumentException("Unsupported category type : ${this.type}")
                }
            }
            return res
        }
    }

    /**
     * The constructor is private, so instances come from buildConfiguration. title is computed
     * once at construction, so later edits to the sections list leave it unchanged.
     */
    class ChooserConfiguration private constructor(
            val configurationType: ChooserType,
            val sections: MutableList<ChooserSection>,
            val subtitle: String?,
            val partLoadingInfo: PartLoadingInfo
    ) : Serializable {

        @JvmField
        val title = resolveTitle(sections, configurationType)

        val loadingInfo: PartLoadingInfo
            get() = partLoadingInfo

        companion object {
            /**
             * Uses the first section's name. With no sections, or a null or blank name, it falls
             * back to localized text, and SHADES shares the THEMES title. For example, sections []
             * with ACCESSORIES gives PART_CHOOSER_ACCESSORY_TITLE.
             */
            private fun resolveTitle(sections: MutableList<ChooserSection>, configurationType: ChooserType): String {
                var title = sections.firstOrNull()?.name
                if (title.isNullOrBlank()) {
                    title = when (configurationType) {
                        ChooserType.ACCESSORIES -> Model.instance().text(Strings.PART_CHOOSER_ACCESSORY_TITLE)
                        ChooserType.SHADES,
                        ChooserType.THEMES -> Model.instance().text(Strings.PART_CHOOSER_THEME_TITLE)
                    }
                }
                return title!!
            }

            /**
             * The subtitle depends on the section count. With 0 sections it is null. With 1
             * section it is that section's guidance, and the subtitle argument is ignored. With 2
             * or more it is the subtitle argument. The sections list is stored as passed, not
             * copied.
             */
            fun buildConfiguration(configurationType: ChooserType, partLoadingInfo: PartLoadingInfo, sections: MutableList<ChooserSection>, subtitle: String? = null): ChooserConfiguration {
                return ChooserConfiguration(
                        configurationType = configurationType,
                        sections = sections,
                        subtitle = when (sections.size) {
                            0 -> null
                            1 -> sections[0].guidance
                            else -> subtitle
                        },
                        partLoadingInfo = partLoadingInfo
                )
            }
        }
    }

    /**
     * Describes what parts are loaded for and where. modifiable, revision, lastUpdate, sections
     * and partTargets are mutable and all take part in equals and hashCode, so changing them while
     * the object is a hash key breaks lookups. mode and instanceIds are not compared.
     */
    class PartLoadingInfo(
            @JvmField val instanceId: Long,
            @JvmField val mode: ObjectTouchHandler.TouchAction,
            @JvmField val target: PartLoadingTarget
    ) : Serializable {
        @JvmField
        var modifiable: Modifiable? = null
        @JvmField
        var revision: Long = 0
        @JvmField
        var lastUpdate: Long = 0

        /** The configurations a choice applies to: the loaded one, or every one of a multi-selection. */
        @JvmField
        var instanceIds: List<Long> = listOf(instanceId)

        enum class PartLoadingTarget {
            ACCESSORY,
            CONFIGURATION,
            STRUCTURE
        }

        @JvmField
        val sections = ArrayList<ChooserSection>()
        @JvmField
        val partTargets = ArrayList<PartInstance.PartTarget>()

        /**
         * One compatibility name per part target, in partTargets order; empty when there are no
         * targets.
         */
        fun getTargetCompatibilityNames(): List<String> {
            return partTargets.map { it.targetForCompatibility() }
        }

        /** The modifiable the chosen parts go on, null until one is set. */
        val parentModifiable: Modifiable?
            get() = modifiable

        /** The section the chooser opens on (the first one), -1 without sections. */
        val sectionId: Long
            get() = sections.firstOrNull()?.id ?: -1

        /** The id, as a parent, of the modifiable the parts go on; -1 without one. */
        val parentId: Long
            get() = modifiable?.idAsParent() ?: -1

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || this::class != other::class) return false
            other as PartLoadingInfo
            if (!DateUtils.equalsNullable(this.instanceId, other.instanceId)) return false
            if (!DateUtils.equalsNullable(this.sections, other.sections)) return false
            if (!DateUtils.equalsNullable(this.target, other.target)) return false
            if (!DateUtils.equalsNullable(this.modifiable, other.modifiable)) return false
            if (!DateUtils.equalsNullable(this.revision, other.revision)) return false
            if (!DateUtils.equalsNullable(this.lastUpdate, other.lastUpdate)) return false
            return DateUtils.equalsNullable(this.partTargets, other.partTargets)
        }

        override fun hashCode(): Int {
            var hash = 0
            hash = DateUtils.combineHash(hash, this.instanceId)
            hash = DateUtils.combineHash(hash, this.sections)
            hash = DateUtils.combineHash(hash, this.target)
            hash = DateUtils.combineHash(hash, this.modifiable)
            hash = DateUtils.combineHash(hash, this.revision)
            hash = DateUtils.combineHash(hash, this.lastUpdate)
            hash = DateUtils.combineHash(hash, this.partTargets)
            return hash
        }
    }

    /**
     * Result of a chooser search. categoryIds starts empty and is filled afterwards, for example
     * by ShadeCategoryIdsApplier.
     */
    class ChooserSearchResult(
            val selectedCategories: List<ChooserSelection>,
            val searchItems: List<SearchItem>
    ) : Serializable {

        @JvmField
        var categoryIds: List<Long> = emptyList()
    }

    /**
     * What is needed to open the chooser: the loading info plus the mode selecting which kinds of
     * parts it shows.
     */
    class ChooserLaunch(
            @JvmField val partLoadingInfo: PartLoadingInfo,
            @JvmField val chooserMode: ChooserMode
    ) : Serializable {
        enum class ChooserMode {
            ACCESSORIES,
            ACCESSORY_SHADES,
            STRUCTURE_SHADES,
            THEMES,
            BOTH,
            ;
        }
    }

    fun applySelection(selection: ChooserSelection, isFirstLoad: Boolean, mode: AutoApplyMode?)

    fun attachItem(item: PartChooserItem, chooserConfiguration: ChooserConfiguration)

    fun removeSelection(selection: ChooserSelection)

    fun deselectItem(item: PartChooserItem)

    fun getItemsFromSelections(selections: List<ChooserSelection>): List<PartChooserItem>

    fun getItemsForSelection(chooserConfiguration: ChooserConfiguration, selections: List<ChooserSelection>): List<PartChooserItem>

    fun getSelectedItems(chooserConfiguration: ChooserConfiguration, selections: List<ChooserSelection>): List<PartChooserItem>

    fun buildCategories(chooserItems: List<PartChooserItem>, selectedCategories: ChooserSelection?): List<ChooserCategory>

    fun flattenCategories(chooserItems: List<PartChooserItem>, parent: ChooserSelection?): List<ChooserCategory>

    fun loadItem(item: PartChooserItem, chooserConfiguration: ChooserConfiguration, mode: AutoApplyMode? = AutoApplyMode.DEFAULT)

    fun countParts(chooserConfiguration: ChooserConfiguration): Single<Long>

    fun loadSearch(chooserConfiguration: ChooserConfiguration): Single<ChooserSearchResult>

    fun loadSearchResult(chooserConfiguration: ChooserConfiguration): Single<ChooserSearchResult>

    fun loadSearchResultForPrice(chooserConfiguration: ChooserConfiguration, price: BigDecimal?, withPriceFilter: Boolean): Single<ChooserSearchResult>

    fun loadTargets(inAppConfiguration: InAppConfiguration): Single<MutableList<ConfigurableTarget>>

    fun observeDefaultConfiguration(partLoadingInfo: PartLoadingInfo): Maybe<ChooserConfiguration>

    fun observeConfiguration(partLoadingInfo: PartLoadingInfo): Maybe<ChooserConfiguration>

    fun observeAccessoryConfiguration(partLoadingInfo: PartLoadingInfo): Maybe<ChooserConfiguration>

    fun observePartCount(chooserConfiguration: ChooserConfiguration): Single<Long>
}
