/*
 * Groups one or more part instances under one displayed target within a configuration, and orders
 * such groups for display. The instances are accessories, or shades when the initial base target
 * is a Zone. The instance list stays sorted by a PartInstanceComparator, and its first element is
 * the main instance. compareTo orders groups by a shared sorting mode. The static compare routine
 * drives both the instance comparator and the grouped sorting mode. Name, photo and price come
 * from the base target and the main configuration.
 */
package com.talrerel.quadenix.core.model.objects.runtime.configuration;

import app.model.loader.ModelHelpers;

import com.talrerel.quadenix.core.model.application.Model;
import com.talrerel.quadenix.core.model.enums.SortingOrder;
import com.talrerel.quadenix.core.model.interfaces.Modifiable;
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance;
import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.server.AssemblyLocation;
import com.talrerel.quadenix.core.model.objects.server.BasePart;
import com.talrerel.quadenix.core.model.objects.server.BaseTarget;
import com.talrerel.quadenix.core.model.objects.server.Photo;
import com.talrerel.quadenix.core.model.objects.server.Zone;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.util.DateUtils;

public class ConfigurableTarget implements Serializable, Comparable<ConfigurableTarget> {
    /**
     * Only the main configuration's id is added, at construction.
     */
    public final Set<Long> allConfigurationInstanceIds = new HashSet<>();
    public final List<PartInstance> allInstances = new ArrayList<>();
    public final Configuration mainConfiguration;
    public final boolean isForShades;
    public final boolean isSelfReplacement;
    public final TargetSorting sorting;
    public final boolean isGlobal;
    public BaseTarget baseTarget;
    private final PartInstanceComparator partInstanceComparator;
    /**
     * Stays -2 until setTargetParentInstanceId is called.
     */
    private long parentTargetInstanceId = -2;

    public ConfigurableTarget(Configuration configuration, BaseTarget baseTarget, PartInstance mainInstance,
                              boolean isSelfReplacement, TargetSorting sorting, boolean isGlobal) {
        mainConfiguration = configuration;
        allConfigurationInstanceIds.add(configuration.instanceId());
        this.baseTarget = baseTarget;
        // Shade mode is fixed by the constructor's target; targets passed to addInstance do not
        // change it.
        isForShades = baseTarget instanceof Zone;
        allInstances.add(mainInstance);
        // Built once with the main configuration and shade mode, and with no module priority.
        partInstanceComparator = new PartInstanceComparator(configuration, isForShades);
        this.isSelfReplacement = isSelfReplacement;
        this.sorting = sorting;
        this.isGlobal = isGlobal;
    }

    /**
     * Returns negative when instance1 goes first. The tests run in this order: module priority,
     * then master targets first, then the ordering object, then accessory before shade, then
     * targets, and finally the instances themselves. Shades are ordered by their parent's location
     * and accessories by their target.
     */
    private static int compare(Configuration configuration, PartInstance instance1, boolean instance1ForShade, PartInstance instance2, boolean instance2ForShade, boolean considerTypes, Integer moduleIndexFromLeftPriority) {
        Modifiable.ModifiableType type1 = instance1ForShade ? Modifiable.ModifiableType.SHADES : Modifiable.ModifiableType.ACCESSORIES;
        Modifiable.ModifiableType type2 = instance2ForShade ? Modifiable.ModifiableType.SHADES : Modifiable.ModifiableType.ACCESSORIES;
        BaseTarget target1 = targetOf(configuration, instance1, type1);
        BaseTarget target2 = targetOf(configuration, instance2, type2);

        // Shades are ordered by the location of their parent
        BaseTarget object1 = instance1ForShade ? locationOfParent(configuration, instance1) : target1;
        BaseTarget object2 = instance2ForShade ? locationOfParent(configuration, instance2) : target2;

        // The priority applies only when both parents resolve, their module indices differ, and
        // one of them equals the priority. Example: with priority 2, parents at modules 2 and 0
        // give -1 at once. Parents at modules 1 and 0 fall through to the later tests.
        if (moduleIndexFromLeftPriority != null) {
            Modifiable i1ParentModifiable = configuration.modifiableForInstanceId(instance1.location().parentId, false);
            Modifiable i2ParentModifiable = configuration.modifiableForInstanceId(instance2.location().parentId, false);
            if (i1ParentModifiable != null && i2ParentModifiable != null) {
                int i1ParentModuleIndex = i1ParentModifiable.moduleManager().moduleIndexFromLeft();
                int i2ParentModuleIndex = i2ParentModifiable.moduleManager().moduleIndexFromLeft();
                if (i1ParentModuleIndex != i2ParentModuleIndex) {
                    if (i1ParentModuleIndex == moduleIndexFromLeftPriority) {
                        return -1;
                    }
                    if (i2ParentModuleIndex == moduleIndexFromLeftPriority) {
                        return 1;
                    }
                }
            }
        }

        // Applies only when considerTypes is set and both targets resolve; a master target sorts
        // first.
        if (considerTypes && target1 != null && target2 != null && target1.isMasterTarget != target2.isMasterTarget) {
            if (target1.isMasterTarget) {
                return -1;
            } else {
                return 1;
            }
        }
        int result = DateUtils.compareNullable(object1, object2);
        // On a tie involving a shade, an accessory goes before a shade. Two shades are then
        // ordered by their own targets.
        if (result == 0 && (instance1ForShade || instance2ForShade)) {
            if (instance1ForShade && !instance2ForShade) {
                return 1;
            } else if (!instance1ForShade && instance2ForShade) {
                return -1;
            }
            result = DateUtils.compareNullable(target1, target2);
        }
        if (result == 0) {
            // The instances themselves break any remaining tie.
            result = DateUtils.compareNullable(instance1, instance2);
        }

        return result;
    }

    /**
     * Returns null when no modifiable exists for the instance's parent id.
     */
    private static AssemblyLocation locationOfParent(Configuration configuration, PartInstance targetInstance) {
        Modifiable modifiable = configuration.modifiableForInstanceId(targetInstance.location().parentId, false);
        if (modifiable != null) {
            return modifiable.parentLocation();
        }
        return null;
    }

    private static BaseTarget targetOf(Configuration configuration, PartInstance targetInstance, Modifiable.ModifiableType modifiableType) {
        return configuration.targetForInstance(targetInstance, modifiableType);
    }

    /**
     * Re-sorts the whole list on every add. Example: with [A, B], adding C that sorts before A
     * gives [C, A, B], so target becomes the base target. If C sorts after A, baseTarget is kept.
     */
    public void addInstance(BaseTarget target, PartInstance instance) {
        allInstances.add(instance);
        Collections.sort(allInstances, partInstanceComparator);

        if (allInstances.indexOf(instance) == 0) {
            baseTarget = target;
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other != null && other.getClass() == ConfigurableTarget.class) {
            // Delegates to compareTo, so comparing with a group that uses another sorting mode
            // throws IllegalStateException.
            return other == this || compareTo((ConfigurableTarget) other) == 0;
        }
        return false;
    }

    /**
     * Looks up each instance's part by its parent id and compatibility target, as a shade for a
     * zone or an accessory for a location. Returns true at the first part that has a price.
     */
    public final boolean hasPrice() {
        for (PartInstance instance : allInstances) {
            BasePart part = isForShades ? mainConfiguration.shadeOnParentAndZone(instance.location().parentId, instance.compatibility().targetId) : mainConfiguration.accessoryOnParentAndLocation(instance.location().parentId, instance.compatibility().targetId);
            if (part != null && part.hasPrice()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches on base target equality only, so sorting modes play no part here.
     */
    public boolean isContainedIn(List<ConfigurableTarget> configurableTargetList) {
        for (ConfigurableTarget configurableTarget : configurableTargetList) {
            if (configurableTarget.baseTarget.equals(this.baseTarget)) {
                return true;
            }
        }
        return false;
    }

    public final PartInstance mainInstance() {
        // The constructor adds one instance, so the list has an element unless it was emptied from
        // outside.
        return allInstances.get(0);
    }

    public final String name() {
        return baseTarget.name();
    }

    /**
     * When the base target has no photo, this falls back to the photo of the main instance's part.
     * Returns null when neither has one.
     */
    public final String photo() {
        Photo photo = baseTarget.photo();
        if (photo == null) {
            BasePart part = isForShades ? mainConfiguration.shades().get(mainInstance()) : mainConfiguration.accessories().get(mainInstance());
            if (part != null) {
                //noinspection ConstantConditions
                photo = part.photo();
            }
        }
        if (photo != null) {
            //noinspection ConstantConditions
            return Model.files().filePathOrUrl(photo.asDocument());
        }
        return null;
    }

    @Override
    public int compareTo(ConfigurableTarget other) {
        // Both groups must share a sorting mode.
        if (sorting != other.sorting) {
            throw new IllegalStateException("Cannot compare two targets with different sorting modes");
        }

        switch (sorting) {
            case CLASSIC: {
                // CLASSIC puts self-replacement groups first. If both base targets use POSITION
                // order, the base targets decide.
                boolean thisIs3DOrArrows = isSelfReplacement;
                boolean otherIs3DOrArrows = other.isSelfReplacement;

                if (thisIs3DOrArrows != otherIs3DOrArrows) {
                    if (thisIs3DOrArrows) {
                        return -1;
                    } else {
                        return 1;
                    }
                }

                SortingOrder thisOrder = baseTarget.sortingOrderWithCache();
                SortingOrder otherOrder = other.baseTarget.sortingOrderWithCache();

                if (thisOrder == SortingOrder.POSITION && otherOrder == SortingOrder.POSITION)
                    return baseTarget.compareTo(other.baseTarget);

                boolean thisIsShade = isForShades;
                boolean otherIsShade = other.isForShades;

                // Otherwise accessories go before shades; for example, an accessory against a
                // shade gives -1. Groups of the same kind fall back to base target order.
                if (thisIsShade != otherIsShade) {
                    if (thisIsShade) {
                        return 1;
                    }
                    return -1;
                }
                return baseTarget.compareTo(other.baseTarget);
            }
            case GROUP_SHADES_WITH_ACCESSORIES: {
                int result = 0;
                //noinspection ConstantConditions
                if (this.mainConfiguration == other.mainConfiguration) {
                    // Runs only when both groups hold the very same configuration object.
                    // considerTypes is false, so master targets do not reorder, and no module
                    // priority is given. Otherwise result stays 0 and base target order decides.
                    result = compare(mainConfiguration, mainInstance(), isForShades, other.mainInstance(), other.isForShades, false, null);
                }

                if (result == 0) {
                    return baseTarget.compareTo(other.baseTarget);
                }
                return result;
            }
            default:
                // Reached for any sorting value other than the two handled above.
                throw new IllegalArgumentException(ModelHelpers.newBuilderFrom("Unsupported sorting: ").append(this.sorting).toString());
        }
    }

    public final void setTargetParentInstanceId(long instanceId) {
        parentTargetInstanceId = instanceId;
    }

    public final long targetInstanceId() {
        // The id of the first instance in the sorted list.
        return mainInstance().id();
    }

    public final long targetParentInstanceId() {
        return parentTargetInstanceId;
    }

    @Override
    public String toString() {
        return baseTarget.toString();
    }

    public void updateWithPriorityToModule(int moduleIndexFromLeftPriority) {
        // Re-sorts with the given module placed first, without updating baseTarget. A later
        // addInstance sorts with the original comparator, which has no priority.
        Collections.sort(allInstances, partInstanceComparator.copyWithModuleIndexPriority(moduleIndexFromLeftPriority));
    }

    /**
     * Compares two instances as both shades or both accessories, following this group's mode.
     */
    public static class PartInstanceComparator implements Comparator<PartInstance> {
        private final Configuration configuration;
        private final boolean isForShades;
        private final Integer moduleIndexPriority;

        private PartInstanceComparator(Configuration configuration, boolean isForShades) {
            this(configuration, isForShades, null);
        }

        private PartInstanceComparator(Configuration configuration, boolean isForShades, Integer moduleIndexPriority) {
            this.configuration = configuration;
            this.isForShades = isForShades;
            this.moduleIndexPriority = moduleIndexPriority;
        }

        @Override
        public int compare(PartInstance instance1, PartInstance instance2) {
            // considerTypes is true here, so master targets go first within a group.
            return ConfigurableTarget.compare(configuration, instance1, this.isForShades, instance2, isForShades, true, this.moduleIndexPriority);
        }

        private PartInstanceComparator copyWithModuleIndexPriority(int moduleIndex) {
            // Keeps the configuration and shade mode and adds only the module priority.
            return new PartInstanceComparator(this.configuration, this.isForShades, moduleIndex);
        }
    }
}
