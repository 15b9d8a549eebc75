/*
 * Works out which parts a configuration gets by default and which go with a changed part, and
 * keeps shade rotation in step between parents. Each default comes from themeShade or
 * themeAccessory when a theme binds an item the creator offers for the target, else from the
 * creator's candidate list. The default* builders store each part they pick in the configuration
 * returned by copy() as they go, so later lookups see it as filled and new accessories expose
 * their own targets; missingShades and missingAccessories only return their picks. Linked zones
 * are found through Zone.shouldLinkAutoApplyTo, and AutoApplyMode decides how far a part spreads.
 */
package com.talrerel.quadenix.core.model.utils.parts;

import com.talrerel.quadenix.core.model.enums.FillMode;
import com.talrerel.quadenix.core.model.enums.shades.ShadeOpacityStyle;
import com.talrerel.quadenix.core.model.enums.shades.ShadeRotationStyle;
import com.talrerel.quadenix.core.model.interfaces.ConfigurationCreator;
import com.talrerel.quadenix.core.model.interfaces.Modifiable;
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance;
import com.talrerel.quadenix.core.model.objects.runtime.BaseThemeInstance;
import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.runtime.InstanceState;
import com.talrerel.quadenix.core.model.objects.server.Accessory;
import com.talrerel.quadenix.core.model.objects.server.AssemblyLocation;
import com.talrerel.quadenix.core.model.objects.server.BasePart;
import com.talrerel.quadenix.core.model.objects.server.Shade;
import com.talrerel.quadenix.core.model.objects.server.Zone;

import app.functional.BiFunction;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;

/**
 * The parts a configuration gets by default: the parts its themes bind on its targets, else the
 * first part the catalog offers for each empty target (for accessories, one that may be a default
 * there); and the shade rotations and instance states the parts share.
 */
public final class PartsUtils {
    private PartsUtils() {
    }

    /** Parents before their children: by level, then in the accessories' own order. */
    public static void sortAccessories(final List<Accessory> accessories) {
        // Sorts the caller's list in place, so it must be modifiable. Lower location levels come
        // first; an accessory at level 0 precedes one at level 1 whatever compareTo says, which
        // decides only between equal levels.
        accessories.sort((first, second) -> {
            final int compare = Long.compare(first.relationship().location().level,
                    second.relationship().location().level);
            return compare != 0 ? compare : first.compareTo(second);
        });
    }

    /** What a modifiable does not allow is switched off in the state of its instance. */
    public static void applyInstanceState(final InstanceState state, final ShadeOpacityStyle opacityStyle,
                                          final ShadeRotationStyle rotationStyle) {
        // Styles only switch features off; any other style leaves the current opaque and rotated
        // flags as they are.
        if (opacityStyle == ShadeOpacityStyle.DEACTIVATED) {
            state.setOpaque(false);
        }
        if (rotationStyle == ShadeRotationStyle.DEACTIVATED) {
            state.setRotated(false);
        }
    }

    /** Whether another zone of the configuration takes the shades put on this one. */
    public static boolean canAutoApplyOnOtherZone(final Configuration configuration, final Zone zone,
                                                  final PartInstance instance) {
        // Scans every shade zone of every modifiable and stops at the first one the zone links to.
        for (final Modifiable modifiable : configuration.allModifiables()) {
            for (final Zone other : modifiable.<Zone>allTargets(Modifiable.ModifiableType.SHADES)) {
                // Skips only the zone itself on the instance's own parent; a zone with the same id
                // under another parent is still tested.
                if (modifiable.idAsParent() == instance.location().parentId && other.id() == zone.id()) {
                    continue;
                }
                if (zone.shouldLinkAutoApplyTo(other).first) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Turns the shades of an instance's parent a quarter turn (or back), and, unless asked not to,
     * those of the other parents whose zones take the same shades. Null when the instance's parent
     * is not in the configuration.
     */
    public static ShadeRotationData shadeRotationData(final Configuration configuration, final PartInstance instance,
                                                      final boolean reverseRotation, final AutoApplyMode autoApplyMode) {
        // Without a parent there is no state to toggle, so the caller gets null rather than empty
        // data.
        final Modifiable parent = configuration.modifiableForInstanceId(instance.location().parentId, false);
        if (parent == null) {
            return null;
        }
        final InstanceState state = configuration.instanceState(parent.idAsParent());
        // Toggles the parent's flag: an unrotated parent becomes rotated and a rotated one goes
        // back.
        final boolean rotated = !state.isRotated();
        final ShadeRotationData data = new ShadeRotationData();
        // A reversed rotation turns the other way.
        data.newRotationOffset = rotated ? (reverseRotation ? -90.0f : 90.0f) : 0.0f;
        // The offset above follows the new flag: turning from unrotated gives 90, or -90 when
        // reversed, and turning back gives 0. The flag is written into the configuration's state
        // here, before any other parent is visited.
        state.setRotated(rotated);
        data.rotations.add(new ShadeRotationData.ShadeRotationTarget(null, parent.idAsParent()));
        // Every mode but FORCE_NO_AUTOAPPLY, DEFAULT included, spreads the rotation.
        if (autoApplyMode != AutoApplyMode.FORCE_NO_AUTOAPPLY) {
            final Zone zone = configuration.targetForInstance(instance, Modifiable.ModifiableType.SHADES);
            for (final Modifiable other : configuration.allModifiables()) {
                // With no zone for the instance, nothing is linked and only the parent is turned.
                if (other == parent || zone == null) {
                    continue;
                }
                for (final Zone otherZone : other.<Zone>allTargets(Modifiable.ModifiableType.SHADES)) {
                    if (zone.shouldLinkAutoApplyTo(otherZone).first) {
                        // Other parents get the parent's new flag instead of a toggle of their
                        // own, so one already rotated stays rotated when the parent turns to
                        // rotated.
                        configuration.instanceState(other.idAsParent()).setRotated(rotated);
                        data.rotations.add(new ShadeRotationData.ShadeRotationTarget(null, other.idAsParent()));
                        // One linked zone is enough: each other parent is set and listed at most
                        // once.
                        break;
                    }
                }
            }
        }
        return data;
    }

    /**
     * Returns the first candidate whose id equals id, or null when id is null or nothing matches.
     */
    private static <T extends BasePart<?, ?>> T withId(final List<T> candidates, final Long id) {
        if (id == null) {
            return null;
        }
        for (final T candidate : candidates) {
            if (candidate.id() == id) {
                return candidate;
            }
        }
        return null;
    }

    private static Shade themeShade(final Configuration configuration, final ConfigurationCreator creator,
                                    final Modifiable modifiable, final Zone zone) {
        // Asks the shade theme which item it binds on this zone for this parent; null means the
        // theme chose nothing here.
        final Long itemId = configuration.themeInstance().itemIdOnTarget(zone, modifiable.idAsParent());
        if (itemId == null) {
            return null;
        }
        final PartInstance instance = PartInstance.from(configuration, modifiable, zone);
        // The bound item counts only if it is among the shades the creator offers for this
        // instance; a bound id that is not offered yields null.
        return withId(creator.getShadesForZoneNow(configuration, instance, FillMode.NO_OPTIONS), itemId);
    }

    private static Accessory themeAccessory(final Configuration configuration, final ConfigurationCreator creator,
                                            final Modifiable modifiable, final AssemblyLocation location) {
        final BaseThemeInstance<?> theme = configuration.assemblyThemeInstance();
        // Same as themeShade but through the assembly theme, for a location.
        final Long itemId = theme.itemIdOnTarget(location, modifiable.idAsParent());
        if (itemId == null) {
            return null;
        }
        final PartInstance instance = PartInstance.from(configuration, modifiable, location);
        return withId(creator.getAccessoriesForLocationNow(configuration, instance, FillMode.NO_OPTIONS), itemId);
    }

    /** The shades the configuration's theme binds on its zones. */
    public static List<BasePart<?, ?>> allShadesFromTheme(final Configuration configuration,
                                                          final ConfigurationCreator creator) {
        final List<BasePart<?, ?>> result = new ArrayList<>();
        // Without a theme no zone can be bound, so the scan is skipped.
        if (configuration.themeInstance().theme() == null) {
            return result;
        }
        for (final Modifiable modifiable : configuration.allModifiables()) {
            for (final Zone zone : modifiable.<Zone>allTargets(Modifiable.ModifiableType.SHADES)) {
                // Zones the theme leaves unbound, or binds to an unoffered shade, add nothing.
                final Shade shade = themeShade(configuration, creator, modifiable, zone);
                if (shade != null) {
                    result.add(shade);
                }
            }
        }
        return result;
    }

    /** The accessories the configuration's assembly theme binds on its locations. */
    public static List<Accessory> allAccessoriesFromTheme(final Configuration configuration,
                                                          final ConfigurationCreator creator) {
        final List<Accessory> result = new ArrayList<>();
        // Same early exit as allShadesFromTheme, on the assembly theme.
        if (configuration.assemblyThemeInstance().theme() == null) {
            return result;
        }
        for (final Modifiable modifiable : configuration.allModifiables()) {
            for (final AssemblyLocation location
                    : modifiable.<AssemblyLocation>allTargets(Modifiable.ModifiableType.ACCESSORIES)) {
                final Accessory accessory = themeAccessory(configuration, creator, modifiable, location);
                if (accessory != null) {
                    result.add(accessory);
                }
            }
        }
        return result;
    }

    /** The default shade of a zone: the theme's, else the first the catalog offers. */
    private static Shade defaultShade(final Configuration configuration, final ConfigurationCreator creator,
                                      final Modifiable modifiable, final Zone zone) {
        final Shade fromTheme = themeShade(configuration, creator, modifiable, zone);
        if (fromTheme != null) {
            return fromTheme;
        }
        // Falls back to the creator's first candidate, also when the theme binds a shade that is
        // not offered; with no candidates the zone gets null.
        final List<Shade> candidates = creator.getShadesForZoneNow(configuration,
                PartInstance.from(configuration, modifiable, zone), FillMode.NO_OPTIONS);
        return candidates.isEmpty() ? null : candidates.get(0);
    }

    /** The default accessory of a location: the theme's, else the first that may be a default there. */
    private static Accessory defaultAccessory(final Configuration configuration, final ConfigurationCreator creator,
                                              final Modifiable modifiable, final AssemblyLocation location,
                                              final Collection<Long> exceptions) {
        final Accessory fromTheme = themeAccessory(configuration, creator, modifiable, location);
        if (fromTheme != null) {
            return fromTheme;
        }
        for (final Accessory candidate : creator.getAccessoriesForLocationNow(configuration,
                PartInstance.from(configuration, modifiable, location), FillMode.NO_OPTIONS)) {
            // Returns the first candidate that is not excepted and accepts being a default on this
            // location, not simply the first offered; a null exceptions collection excepts
            // nothing.
            if ((exceptions == null || !exceptions.contains(candidate.id()))
                    && candidate.canBeUsedAsDefaultOnLocation(true, location.id())) {
                return candidate;
            }
        }
        return null;
    }

    /** The default shades of the zones that have none. */
    public static List<Shade> missingShades(final Configuration configuration, final ConfigurationCreator creator) {
        final List<Shade> result = new ArrayList<>();
        for (final Modifiable modifiable : configuration.allModifiables()) {
            for (final Zone zone : modifiable.<Zone>allTargets(Modifiable.ModifiableType.SHADES)) {
                // Only zones still without a shade get one; the picks are returned, not stored.
                if (configuration.shadeOnParentAndZone(modifiable.idAsParent(), zone.id()) == null) {
                    final Shade shade = defaultShade(configuration, creator, modifiable, zone);
                    if (shade != null) {
                        result.add(shade);
                    }
                }
            }
        }
        return result;
    }

    /** The default accessories of the locations that have none. */
    public static List<Accessory> missingAccessories(final Configuration configuration,
                                                     final ConfigurationCreator creator) {
        final List<Accessory> result = new ArrayList<>();
        for (final Modifiable modifiable : configuration.allModifiables()) {
            for (final AssemblyLocation location
                    : modifiable.<AssemblyLocation>allTargets(Modifiable.ModifiableType.ACCESSORIES)) {
                // Returned accessories are not stored here, so their own locations are not seen in
                // this pass; defaultPartsOfEmptyConfiguration repeats the call for that.
                if (configuration.accessoryOnParentAndLocation(modifiable.idAsParent(), location.id()) == null) {
                    final Accessory accessory = defaultAccessory(configuration, creator, modifiable, location, null);
                    if (accessory != null) {
                        result.add(accessory);
                    }
                }
            }
        }
        return result;
    }

    /**
     * The default parts of a configuration that has only its structure: accessories level by level,
     * then the shades of every zone.
     */
    public static List<BasePart<?, ?>> defaultPartsOfEmptyConfiguration(final Configuration configuration,
                                                                        final ConfigurationCreator creator) {
        // Parts are stored in work, from copy(), so each round sees the previous round's
        // accessories as placed.
        final Configuration work = configuration.copy();
        final List<BasePart<?, ?>> result = new ArrayList<>();
        List<Accessory> added = missingAccessories(work, creator);
        // Fills one level per round: a first round places accessories on the structure's empty
        // locations, the next fills the locations those accessories bring, and the loop ends on
        // the first round that finds nothing missing.
        while (!added.isEmpty()) {
            for (final Accessory accessory : added) {
                work.storeDisplayedPart(accessory, true);
            }
            result.addAll(added);
            added = missingAccessories(work, creator);
        }
        // Shades come last so the zones of every added accessory get one too.
        result.addAll(missingShades(work, creator));
        return result;
    }

    /**
     * The default parts an accessory brings when loaded: shades on its zones and accessories on its
     * locations, and theirs in turn. Accessories whose ids are excepted are not used as defaults.
     */
    public static List<BasePart<?, ?>> defaultPartsOnAccessoryLoad(final Configuration configuration,
                                                                   final ConfigurationCreator creator,
                                                                   final Accessory accessory,
                                                                   final Accessory previous,
                                                                   final List<Long> exceptions,
                                                                   final boolean keepPreviousParts,
                                                                   final boolean approximativeMatching) {
        final Configuration work = configuration.copy();
        // The loaded accessory is stored before filling so lookups on work find it as placed.
        final Accessory loaded = accessory.copy(accessory.relationship());
        work.storeDisplayedPart(loaded, true);
        final List<BasePart<?, ?>> result = new ArrayList<>();
        // Breadth-first queue: the loaded accessory first, then each child accessory added below,
        // so a child's zones and locations are filled after its parent's.
        final Deque<Modifiable> toFill = new ArrayDeque<>();
        toFill.add(loaded);
        while (!toFill.isEmpty()) {
            final Modifiable modifiable = toFill.poll();
            for (final Zone zone : modifiable.<Zone>allTargets(Modifiable.ModifiableType.SHADES)) {
                // A target already filled in work keeps its part.
                if (work.shadeOnParentAndZone(modifiable.idAsParent(), zone.id()) == null) {
                    final Shade shade = defaultShade(work, creator, modifiable, zone);
                    if (shade != null) {
                        work.storeDisplayedPart(shade, true);
                        result.add(shade);
                    }
                }
            }
            for (final AssemblyLocation location
                    : modifiable.<AssemblyLocation>allTargets(Modifiable.ModifiableType.ACCESSORIES)) {
                if (work.accessoryOnParentAndLocation(modifiable.idAsParent(), location.id()) == null) {
                    // Excepted ids are passed on, so no accessory with one of them is used as a
                    // default at any depth.
                    final Accessory child = defaultAccessory(work, creator, modifiable, location, exceptions);
                    if (child != null) {
                        work.storeDisplayedPart(child, true);
                        result.add(child);
                        // Queued so its own zones and locations get defaults in turn.
                        toFill.add(child);
                    }
                }
            }
        }
        return result;
    }

    /**
     * The accessories to remove with an accessory: those on its locations, and on theirs in turn,
     * as the resolver finds them displayed (or the configuration holds them), apart from those whose
     * instances are already being removed.
     */
    public static List<BasePart<?, ?>> accessoriesToRemoveOnAccessoryLoad(
            final Configuration configuration, final Accessory accessory, final Accessory replacement,
            final Collection<Long> itemsToRemoveIds,
            final BiFunction<Configuration, PartInstance, Accessory> partsResolver) {
        final List<BasePart<?, ?>> result = new ArrayList<>();
        final Deque<Modifiable> toVisit = new ArrayDeque<>();
        // Walks breadth-first from the accessory down through the accessories on each location.
        toVisit.add(accessory);
        while (!toVisit.isEmpty()) {
            final Modifiable modifiable = toVisit.poll();
            for (final AssemblyLocation location
                    : modifiable.<AssemblyLocation>allTargets(Modifiable.ModifiableType.ACCESSORIES)) {
                // With a resolver, the child is what it finds for this instance; otherwise the
                // configuration's accessory on this parent and location.
                final Accessory child = partsResolver != null
                        ? partsResolver.apply(configuration, PartInstance.from(configuration, modifiable, location))
                        : configuration.accessoryOnParentAndLocation(modifiable.idAsParent(), location.id());
                // The replacement is compared by reference, and a child whose instance id is in
                // itemsToRemoveIds is left out; neither is queued, so accessories under them are
                // not collected either.
                if (child != null && child != replacement
                        && (itemsToRemoveIds == null || !itemsToRemoveIds.contains(child.relationship().id()))) {
                    result.add(child);
                    toVisit.add(child);
                }
            }
        }
        return result;
    }

    /**
     * The copies of a loaded shade for the other zones it is applied to: none without auto-apply,
     * the zones linked to its own with it.
     */
    public static List<BasePart<?, ?>> defaultPartsOnShadeLoad(final Configuration configuration,
                                                               final ConfigurationCreator creator,
                                                               final Shade shade, final Shade previous,
                                                               final boolean keepPreviousParts,
                                                               final AutoApplyMode autoApplyMode) {
        final List<BasePart<?, ?>> result = new ArrayList<>();
        // FORCE_NO_AUTOAPPLY copies the shade nowhere.
        if (autoApplyMode == AutoApplyMode.FORCE_NO_AUTOAPPLY) {
            return result;
        }
        final PartInstance instance = shade.relationship();
        final Zone zone = configuration.targetForInstance(instance, Modifiable.ModifiableType.SHADES);
        // A shade whose instance has no zone has nothing to link from.
        if (zone == null) {
            return result;
        }
        // True under FORCE_AUTOAPPLY or when the zone itself asks to apply everywhere.
        final boolean everywhere = autoApplyMode == AutoApplyMode.FORCE_AUTOAPPLY || zone.autoApplyEverywhere();
        for (final Modifiable modifiable : configuration.allModifiables()) {
            // Under FORCE_AUTOAPPLY_ON_MODULE, a modifiable is skipped when it and the shade's
            // parent both have module managers with different module roots; if either lacks a
            // manager or the parent is not found, the modifiable is still scanned.
            if (autoApplyMode == AutoApplyMode.FORCE_AUTOAPPLY_ON_MODULE
                    && modifiable.moduleManager() != null
                    && configuration.modifiableForInstanceId(instance.location().parentId, false) != null
                    && configuration.modifiableForInstanceId(instance.location().parentId, false)
                    .moduleManager() != null
                    && modifiable.moduleManager().moduleRootModifiable()
                    != configuration.modifiableForInstanceId(instance.location().parentId, false)
                    .moduleManager().moduleRootModifiable()) {
                continue;
            }
            for (final Zone other : modifiable.<Zone>allTargets(Modifiable.ModifiableType.SHADES)) {
                // The shade's own zone on its own parent gets no copy.
                if (modifiable.idAsParent() == instance.location().parentId && other.id() == zone.id()) {
                    continue;
                }
                // Under DEFAULT with a zone that does not apply everywhere, every zone is skipped
                // and the result is empty; FORCE_AUTOAPPLY_ON_MODULE gets past this check even
                // when everywhere is false.
                if (!everywhere && autoApplyMode != AutoApplyMode.FORCE_AUTOAPPLY_ON_MODULE) {
                    continue;
                }
                if (zone.shouldLinkAutoApplyTo(other).first) {
                    // Each linked zone gets its own copy of the shade bound to that modifiable and
                    // zone.
                    result.add(shade.copy(PartInstance.from(configuration, modifiable, other)));
                }
            }
        }
        return result;
    }
}
