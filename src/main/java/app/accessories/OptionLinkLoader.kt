/*
 * Assigns option item ids to optionables by matching option item rows against references and
 * category strings. Optionables are grouped by reference and by categories string, and both key
 * sets go to one translation query for the link type. Each returned row adds its id to the
 * optionables matched by its reference, its categories, or both. An optional furniture reference
 * in the row narrows that set.
 */
package app.accessories

import app.data.row.Command
import app.data.row.DataLayerRegistry
import com.talrerel.quadenix.core.model.interfaces.Optionable

class OptionLinkLoader(instance: DataLayerRegistry) :
    Command(instance) {
    enum class LinkType(private val dbValue: String) {
        ACCESSORY("accessory"),
        FURNITURE("furniture"),
        SHADE("shade"),
        ;

        fun dbValue(): String = dbValue
    }

    fun linkOptionItems(
        linkType: LinkType,
        optionables: Collection<Optionable>,
    ) {
        val byReference = mutableMapOf<String, MutableList<Optionable>>()
        val byCategories = mutableMapOf<String, MutableList<Optionable>>()
        // Optionables sharing a reference share one list. An optionable with null categories is
        // left out of the categories map.
        optionables.forEach { optionable ->
            byReference
                .getOrPut(optionable.reference(false, false, false)) { mutableListOf() }
                .add(optionable)
            optionable.categoriesAsString()?.let { categories ->
                byCategories.getOrPut(categories) { mutableListOf() }.add(optionable)
            }
        }
        instance.database.getCache().optionItems()
            .findTranslations(linkType, byReference.keys, byCategories.keys)
            .use { cursor ->
                while (cursor.moveToNext()) {
                    val id = cursor.getLong(0)
                    val reference = cursor.getStringOrNull(1)
                    val categories = cursor.getStringOrNull(2)
                    val furnitureReference = cursor.getStringOrNull(3)
                    // Merge into a copy so the grouped lists stay unchanged for later rows
                    val linkedOptionables =
                        reference?.let { byReference[it]?.toMutableList() }?.apply {
                            categories?.let { addAll(byCategories[it]!!) }
                        } ?: categories?.let { byCategories[it] }
                    // A row with a furniture reference links only optionables whose linked
                    // furniture has that reference. A row without one links every matched
                    // optionable.
                    linkedOptionables?.forEach { optionable ->
                        if (furnitureReference == null ||
                            furnitureReference == optionable.linkedFurniture().reference(false, true, false)
                        ) {
                            optionable.addOptionItemId(id)
                        }
                    }
                }
            }
    }
}
