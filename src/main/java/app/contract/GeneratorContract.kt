package app.contract

import com.talrerel.quadenix.core.model.interfaces.ConfigurationCreator
import com.talrerel.quadenix.core.model.objects.runtime.Configuration

/**
 * Parameters of one generation run of [app.generator.ConfigurationGenerator]: what to start from,
 * which kind of possibilities to produce, and which accessories and shades may take part.
 */
class GeneratorContract(
    val sku: Long?,
    val user: String?,
    val initialConfiguration: Configuration?,
    val type: Type,
    val creator: ConfigurationCreator,
    val partsUtil: ConfigurationCreator,
) {
    enum class Type {
        ACCESSORIES,
        MODULES_PAIRING,
        POSSIBILITIES,
        THEMES
    }

    enum class AccessoryMode(val includeAccessories: Boolean) {
        NONE(false),
        SIMPLEST(true),
        COMBINATORICS(true),
        /** Every accessory at every location it fits, without combinations. */
        ALL_LOCATIONS(true)
    }

    enum class ShadeMode(val includeShades: Boolean) {
        NONE(false),
        SIMPLEST(true),
        COMBINATORICS(true)
    }

    var accessoryMode = AccessoryMode.NONE
        private set
    var shadeMode = ShadeMode.NONE
        private set

    /** Only the structure is generated: default accessories (and shades when not generated) are stored. */
    var structureOnly = false

    /** Accessory recursion stops at a configuration holding a modular accessory. */
    var stopOnModularAccessory = false

    /** Last accessory level processed; a negative value never ends the recursion. */
    var maxAccessoryLevel = -1L

    /** Internal references allowed (all when empty) and refused. */
    val accessoryWhitelist: MutableSet<String> = LinkedHashSet()
    val accessoryBlacklist: MutableSet<String> = LinkedHashSet()
    val shadeWhitelist: MutableSet<String> = LinkedHashSet()
    val shadeBlacklist: MutableSet<String> = LinkedHashSet()

    fun applyAccessoryMode(mode: AccessoryMode) {
        accessoryMode = mode
    }

    fun applyShadeMode(mode: ShadeMode) {
        shadeMode = mode
    }
}
