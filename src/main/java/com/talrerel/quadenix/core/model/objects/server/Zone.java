/*
 * Models a target zone identified by a list of material ids, with an optional rotation increment
 * that a targeted configuration can override. Static helpers convert material lists to and from a
 * ";"-joined string. They also resolve which part targets each zone may use. Matching, copying and
 * override lookup all build on the materialIds list and on the state inherited from BaseTarget.
 */
package com.talrerel.quadenix.core.model.objects.server;

import com.google.common.base.Joiner;
import com.talrerel.quadenix.core.model.enums.SortingOrder;
import com.talrerel.quadenix.core.model.interfaces.Modifiable;
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance;
import com.talrerel.quadenix.core.model.objects.runtime.ItemSorting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.Pair2;

public class Zone extends BaseTarget {

    public static final class ZoneTempData extends BaseTarget.TargetTempData {

        public List<String> materialIds;
        public Float rotationIncrement;
    }

    /**
     * Maps zone id to the part targets that zone can take. With no available targets, each zone
     * gets targets built from its own material ids. Otherwise a zone keeps only the available
     * targets whose compatibility key equals one of its material ids. Example: zone 7 with
     * ["m1","m9"] and available keys {m1, m2} maps 7 to the m1 target only.
     */
    public static Map<Long, List<PartInstance.PartTarget>> filterOverridableTargets(
        final Collection<Zone> zones,
        final Collection<PartInstance.PartTarget> availableZoneTargets
    ) {
        final Map<Long, List<PartInstance.PartTarget>> res = new HashMap<>();
        if (availableZoneTargets.isEmpty()) {
            for (final Zone zone : zones) {
                res.put(zone.id(), PartInstance.PartTarget.from(zone.materialIds));
            }
        } else {
            // Keyed by targetForCompatibility(). When two available targets share a key, the later
            // one replaces the earlier.
            final Map<String, PartInstance.PartTarget> compatible = new HashMap<>();
            for (final PartInstance.PartTarget referenceZone : availableZoneTargets) {
                compatible.put(referenceZone.targetForCompatibility(), referenceZone);
            }

            for (final Zone zone : zones) {
                final List<PartInstance.PartTarget> resolvedZones = new ArrayList<>();
                for (final String matId : zone.materialIds) {
                    if (compatible.containsKey(matId)) {
                        resolvedZones.add(compatible.get(matId));
                    }
                }

                // A zone with no match is left out of the map, not mapped to an empty list.
                if (!resolvedZones.isEmpty()) {
                    res.put(zone.id(), resolvedZones);
                }
            }
        }
        return res;
    }

    private static final String MATERIAL_SEPARATOR = ";";

    /**
     * Returns a new mutable list, which is empty for null or "". String.split takes a regex, and
     * ";" matches literally. Trailing empty pieces are dropped, so "a;b;" gives [a, b] and "a;;b"
     * gives [a, "", b].
     */
    public static List<String> materialIdsFromString(final String materialsString) {
        final List<String> materialIds = new ArrayList<>();
        if (materialsString != null && !materialsString.isEmpty()) {
            Collections.addAll(materialIds, materialsString.split(MATERIAL_SEPARATOR));
        }
        return materialIds;
    }

    public static String materialIdsToString(final List<String> materialIds) {
        // Null and empty lists both give "". Passing that back to materialIdsFromString yields an
        // empty list.
        if (materialIds == null || materialIds.isEmpty()) return "";
        return Joiner.on(MATERIAL_SEPARATOR).join(materialIds);
    }

    private final List<String> materialIds;
    private final Float rotationIncrement;

    public Zone(final ZoneTempData tempData) {
        super(tempData);
        this.materialIds = tempData.materialIds;
        this.rotationIncrement = tempData.rotationIncrement;
    }

    /**
     * The copy shares this zone's materialIds list instance. Extra information is applied only
     * after the new Zone is built.
     */
    public Zone copy() {
        final ZoneTempData tempData = new ZoneTempData();
        fillTempData(tempData);
        tempData.materialIds = materialIds;
        tempData.rotationIncrement = rotationIncrement;
        final Zone zoneCopy = new Zone(tempData);
        fillExtraInformation(zoneCopy);
        return zoneCopy;
    }

    @Override
    public boolean matches(final Collection<String> collection) {
        // True as soon as any element is one of this zone's material ids. An empty collection
        // gives false.
        for (final String materialOrZone : collection) {
            if (matches(materialOrZone)) return true;
        }
        return false;
    }

    @Override
    public Object rawValueOf(final BaseTargetOverride.OverrideType overrideType) {
        // Only ROTATION_INCREMENT is answered from this class. Every other override type goes to
        // BaseTarget.
        return overrideType == BaseTargetOverride.OverrideType.ROTATION_INCREMENT
            ? rotationIncrement
            : super.rawValueOf(overrideType);
    }

    /**
     * When a targeted configuration is set, its resolved value replaces the stored one. A null
     * result becomes 0, and reversed flips the sign. Example: a stored 15 with no configuration
     * returns 15, or -15 when reversed.
     */
    public final float rotationIncrement(final boolean reversed) {
        final Float rotationIncrement =
            targetedConfiguration == null
                ? this.rotationIncrement
                : (Float) targetedConfiguration.targetValueInternal(
                      this,
                      targetedAccessory,
                      BaseTargetOverride.OverrideType.ROTATION_INCREMENT
                  );
        final float value = rotationIncrement == null ? 0 : rotationIncrement;
        return reversed ? -value : value;
    }

    @Override
    public String targetAsString() {
        // Gives the first material id, or "" when the list is empty.
        return materialIds.isEmpty() ? "" : materialIds.get(0);
    }

    public boolean matches(final String materialId) {
        return materialIds.contains(materialId);
    }

    @Override
    public Pair2<String, Long> getFileableInfoInternal() {
        return new Pair2<>("zone", id());
    }

    public Float getRotationIncrement() {
        return rotationIncrement;
    }

    /**
     * Uses the effective value, configuration included. An override resolving to null or 0
     * therefore reports false even if a non-zero raw value is stored.
     */
    public final boolean hasRotationIncrement() {
        return rotationIncrement(false) != 0;
    }

    public List<String> materialIds() {
        return materialIds;
    }

    @Override
    public Modifiable.ModifiableType modifiableType() {
        return Modifiable.ModifiableType.SHADES;
    }

    @Override
    public SortingOrder sortingOrder(final ItemSorting sorting) {
        return sorting.zones;
    }

    @Override
    public String toString() {
        return super.toString() + " " + materialIds.toString();
    }
}
