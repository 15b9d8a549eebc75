/*
 * Serializable description of an in-app configuration session: the kind of target, the primary and
 * all involved configuration instance ids, and an optional touched config point. The factory
 * builds one from a non-empty configuration list and picks configurable targets by the
 * ConfigTarget flags. Actions such as OpenShadesConfig, ToggleModularConfig and
 * SyncAccessoryChooser pass the result to applyConfigurationState. ConfigPointInfo defines value
 * equality in which REPLACE and ADD at the same point count as the same action.
 */
package app.configurator4

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.configuration.ConfigurableTarget
import com.talrerel.quadenix.core.model.objects.runtime.configuration.ConfigurationTargets
import com.talrerel.quadenix.core.model.objects.server.Accessory
import touch.ObjectTouchHandler as TouchHandler
import app.util.Hashes
import java.io.Serializable

/**
 * instanceId is the first configuration's id, and instanceIds keeps all ids in input order.
 * closeOnApply is the only mutable field, and the factory starts it at false.
 */
class InAppConfiguration(
    val target: ConfigTarget,
    val instanceId: Long,
    val instanceIds: List<Long>,
    var closeOnApply: Boolean,
    val configPointInfo: ConfigPointInfo? = null,
    configurableTarget: ConfigurableTarget? = null,
) : Serializable {
    /**
     * Snapshot of a touched config point. equals and hashCode are overridden so that two snapshots
     * of the same point can match even when one action is REPLACE and the other is ADD.
     */
    data class ConfigPointInfo(
        val configurationInstanceId: Long,
        val action: TouchHandler.TouchAction,
        val parentInstanceId: Long,
        val targets: List<String>,
        val targetNames: List<String>,
        val useIncrementalAnchors: Boolean,
    ) : Serializable {

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is ConfigPointInfo) {
                return false
            }
            if (configurationInstanceId != other.configurationInstanceId) {
                return false
            }
            // Actions are checked only when they differ. DELETE, POI_CLASSIC and SHADE on this
            // side must match exactly, REPLACE accepts ADD and ADD accepts REPLACE, and any other
            // action here falls through to the remaining field checks.
            if (action != other.action) {
                // REPLACE and ADD are treated as the same action
                when (action) {
                    TouchHandler.TouchAction.DELETE,
                    TouchHandler.TouchAction.POI_CLASSIC,
                    TouchHandler.TouchAction.SHADE -> return false
                    TouchHandler.TouchAction.REPLACE -> if (other.action != TouchHandler.TouchAction.ADD) {
                        return false
                    }
                    TouchHandler.TouchAction.ADD -> if (other.action != TouchHandler.TouchAction.REPLACE) {
                        return false
                    }
                    else -> {}
                }
            }
            if (parentInstanceId != other.parentInstanceId) {
                return false
            }
            if (targets != other.targets) {
                return false
            }
            if (targetNames != other.targetNames) {
                return false
            }
            return useIncrementalAnchors == other.useIncrementalAnchors
        }

        /**
         * Folds the fields into one hash, starting from 0, in a fixed order. Action is left out,
         * which keeps snapshots that are equal under the REPLACE/ADD rule hashing alike.
         */
        override fun hashCode(): Int {
            return Hashes.combine(
                Hashes.combine(
                    Hashes.combine(
                        Hashes.combine(
                            Hashes.combine(0, configurationInstanceId),
                            parentInstanceId
                        ),
                        targets
                    ),
                    targetNames
                ),
                useIncrementalAnchors
            )
        }

        companion object ConfigPointInfoFactory {
            /**
             * rootId becomes the configuration id and nodeRootId the parent id. Each nodeId
             * element becomes a target string via toString, recentUsers becomes targetNames, and
             * isVisible fills useIncrementalAnchors.
             */
            fun fromConfigPoint(configPoint: TouchHandler.TouchSnapshot): ConfigPointInfo {
                val configPointInfo = ConfigPointInfo(
                    configPoint.rootId,
                    configPoint.action,
                    configPoint.nodeRootId,
                    (configPoint.nodeId as List<*>).map { it.toString() },
                    configPoint.recentUsers.toList(),
                    configPoint.isVisible
                )
                return configPointInfo
            }
        }
    }

    /**
     * Four flags per target kind, and the factory passes includeAccessories and includeShades to
     * the target lookup. For example, TARGET_SHADES_IN_APP_CONFIG uses in-app config, includes
     * shades and leaves accessories out.
     */
    enum class ConfigTarget(
        val usesConfigPoint: Boolean, // Whether we should show a config point in 3D view or not
        val usesInAppConfig: Boolean, // Whether we should show the in app configuration
        val includeShades: Boolean, // Whether shades are included in the configurable targets
        val includeAccessories: Boolean, // Whether accessories are included in the configurable targets
    ) {
        TARGET_CONFIG_POINT(true, false, true, true),
        TARGET_CONFIG_POINT_ACCESSORIES(true, false, false, true),
        TARGET_CONFIG_POINT_SHADES(true, false, true, false),
        TARGET_IN_APP_CONFIG(false, true, true, true),
        TARGET_ACCESSORIES_IN_APP_CONFIG(false, true, false, true),
        TARGET_SHADES_IN_APP_CONFIG(false, true, true, false),
        /**
         * TARGET_THEMES uses neither a config point nor in-app config, but includes both shades
         * and accessories.
         */
        TARGET_THEMES(false, false, true, true)
    }

    companion object InAppConfigFactory {
        fun create(configurations: List<Configuration>, accessory: Accessory? = null,
                   target: ConfigTarget = ConfigTarget.TARGET_IN_APP_CONFIG): InAppConfiguration {
            // An empty list is rejected with IllegalArgumentException, since the first
            // configuration supplies instanceId.
            if (configurations.isEmpty()) {
                throw IllegalArgumentException("Cannot open in app config for 0 configurations")
            }
            val primaryConfig = configurations.first()
            // Targets are computed for mobile from all configurations and the optional accessory.
            // Only the first target is passed on, or null when the list is empty.
            val targets: List<ConfigurableTarget> = ConfigurationTargets.targetsForMobile(
                configurations,
                accessory,
                target.includeAccessories,
                target.includeShades
            )
            // closeOnApply starts false and configPointInfo stays null, so sessions built here
            // carry no config point.
            return InAppConfiguration(target,
                primaryConfig.instanceId(),
                configurations.map { it.instanceId() },
                false,
                configurableTarget = targets.firstOrNull())
        }
    }
}
