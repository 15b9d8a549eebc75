/*
 * Builds sorted lists of ConfigurableTarget for a configuration: for each modifiable, addTargetsOf
 * walks its accessory and shade targets and pairs each with the PartInstance the configuration
 * gives there. The instance methods read the wrapped configuration, while the static methods work
 * over several configurations through each one's targets field. commonTargetsOf intersects the
 * overridable targets of several configurations, adding each later configuration's instance and
 * instance id onto the first configuration's targets. targetsForMobile chooses between the targets
 * of selected accessories and those common targets.
 */
package com.talrerel.quadenix.core.model.objects.runtime.configuration;

import com.talrerel.quadenix.core.model.interfaces.Modifiable;
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance;
import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.server.Accessory;
import com.talrerel.quadenix.core.model.objects.server.AssemblyLocation;
import com.talrerel.quadenix.core.model.objects.server.BaseTarget;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The targets of a configuration parts can be put on (locations of its modifiables for
 * accessories, zones for shades), each with the instance a part takes there, sorted for the lists
 * and the recaps.
 */
public class ConfigurationTargets implements Serializable {
    /**
     * Read for its modifiables and passed into every target built here.
     */
    private final Configuration configuration;

    public ConfigurationTargets(final Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * Each target gets the instance PartInstance.from computes for this modifiable and target; the
     * flag arguments differ from those selfReplacementTargets passes.
     */
    private static void addTargetsOf(final List<ConfigurableTarget> result, final Configuration configuration,
                                     final Modifiable modifiable, final Modifiable.ModifiableType type,
                                     final boolean overridableOnly) {
        // overridableOnly picks the targets the user may change instead of every target of that
        // kind.
        final Collection<BaseTarget> targets = overridableOnly
                ? modifiable.<BaseTarget>overridableTargets(type)
                : modifiable.<BaseTarget>allTargets(type);
        for (final BaseTarget target : targets) {
            result.add(new ConfigurableTarget(configuration, target,
                    PartInstance.from(configuration, modifiable, target), false, TargetSorting.CLASSIC, false));
        }
    }

    private List<ConfigurableTarget> targetsOf(final Collection<? extends Modifiable> modifiables,
                                               final boolean includeAccessories, final boolean includeShades,
                                               final boolean overridableOnly) {
        final List<ConfigurableTarget> result = new ArrayList<>();
        // Accessory targets are added before shade targets for each modifiable, but the sort below
        // sets the final order.
        for (final Modifiable modifiable : modifiables) {
            if (includeAccessories) {
                addTargetsOf(result, configuration, modifiable, Modifiable.ModifiableType.ACCESSORIES, overridableOnly);
            }
            if (includeShades) {
                addTargetsOf(result, configuration, modifiable, Modifiable.ModifiableType.SHADES, overridableOnly);
            }
        }
        // Order comes from ConfigurableTarget's own compareTo.
        Collections.sort(result);
        return result;
    }

    /** Every target of the configuration. */
    public List<ConfigurableTarget> allTargets() {
        return allTargets(configuration.allModifiables());
    }

    /** Every target of the given modifiables. */
    public List<ConfigurableTarget> allTargets(final Collection<? extends Modifiable> modifiables) {
        // Both kinds are included and overridable status is not checked.
        return targetsOf(modifiables, true, true, false);
    }

    /** The targets the user can change the part of. */
    public List<ConfigurableTarget> allOverridableTargets(final boolean includeAccessories, final boolean includeShades) {
        // Unlike allTargets, only targets the user can change are returned.
        return targetsOf(configuration.allModifiables(), includeAccessories, includeShades, true);
    }

    /** The location an accessory sits on, where it can be replaced by another; empty for the structure. */
    public List<ConfigurableTarget> selfReplacementTargets(final Modifiable modifiable) {
        // Only an Accessory with a parent location gives a target; its own relationship is the
        // instance, and the third argument is true here.
        final List<ConfigurableTarget> result = new ArrayList<>();
        if (modifiable instanceof Accessory) {
            final AssemblyLocation location = modifiable.parentLocation();
            if (location != null) {
                result.add(new ConfigurableTarget(configuration, location, ((Accessory) modifiable).relationship(),
                        true, TargetSorting.CLASSIC, false));
            }
        }
        return result;
    }

    /**
     * The overridable targets the configurations share: the first one's targets found in every
     * other one, each holding the instances of all.
     */
    public static List<ConfigurableTarget> commonTargetsOf(final List<Configuration> configurations,
                                                           final boolean includeAccessories,
                                                           final boolean includeShades) {
        // No configurations give an immutable empty list, so callers must not add to it.
        if (configurations.isEmpty()) {
            return Collections.emptyList();
        }
        // The first configuration's targets seed the result and keep its sorted order; each later
        // configuration can only narrow it.
        final List<ConfigurableTarget> common =
                configurations.get(0).targets.allOverridableTargets(includeAccessories, includeShades);
        for (int i = 1; i < configurations.size(); i++) {
            final Configuration other = configurations.get(i);
            final List<ConfigurableTarget> otherTargets =
                    other.targets.allOverridableTargets(includeAccessories, includeShades);
            final List<ConfigurableTarget> kept = new ArrayList<>();
            for (final ConfigurableTarget target : common) {
                for (final ConfigurableTarget otherTarget : otherTargets) {
                    // Targets match on baseTarget equality, and the break stops at the first match
                    // in the other configuration.
                    if (otherTarget.baseTarget.equals(target.baseTarget)) {
                        // The kept target is mutated: it gains the other configuration's main
                        // instance and instance id, so after the loop every remaining target holds
                        // the instances of all configurations.
                        target.addInstance(otherTarget.baseTarget, otherTarget.mainInstance());
                        target.allConfigurationInstanceIds.add(other.instanceId());
                        kept.add(target);
                        break;
                    }
                }
            }
            // E.g. targets {T1,T2,T3}, {T2,T3}, {T3} leave {T2,T3} after the second configuration
            // and {T3} after the third; dropped targets may already hold added instances.
            common.retainAll(kept);
        }
        return common;
    }

    /**
     * The targets offered for in-app configuration: those of the selected accessories when there
     * are, else those the configurations share.
     */
    public static List<ConfigurableTarget> targetsForMobile(final List<Configuration> configurations,
                                                            final Collection<Accessory> selectedAccessories,
                                                            final boolean includeAccessories,
                                                            final boolean includeShades) {
        // Selected accessories are used only with exactly one configuration; with several, the
        // common targets are returned even when accessories are selected.
        if (selectedAccessories != null && !selectedAccessories.isEmpty() && configurations.size() == 1) {
            final Configuration configuration = configurations.get(0);
            // Only overridable targets of the selected accessories, read from the one
            // configuration's targets.
            return configuration.targets.targetsOf(selectedAccessories, includeAccessories, includeShades, true);
        }
        return commonTargetsOf(configurations, includeAccessories, includeShades);
    }

    /** targetsForMobile for one selected accessory, or none. */
    public static List<ConfigurableTarget> targetsForMobile(final List<Configuration> configurations,
                                                            final Accessory selectedAccessory,
                                                            final boolean includeAccessories,
                                                            final boolean includeShades) {
        // A null accessory becomes an empty list, which falls through to commonTargetsOf.
        return targetsForMobile(configurations,
                selectedAccessory == null ? Collections.<Accessory>emptyList()
                        : Collections.singletonList(selectedAccessory),
                includeAccessories, includeShades);
    }
}
