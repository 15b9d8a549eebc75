/*
 * Holds, as an immutable value, the dimensions and doors of a parametric furniture, created only
 * through the two factories, which fix the type. equals and hashCode use all six fields, so equal
 * dimensions compare equal whichever factory call made them, and the value works as a map key.
 * toString gives a short readable summary.
 */
package com.talrerel.quadenix.core.model.objects.runtime;

import com.talrerel.quadenix.core.model.enums.furniture.ParametricType;

import java.io.Serializable;
import java.util.Objects;

/**
 * The dimensions the user gave a parametric furniture: depth, height and width, the number of doors
 * (panels) and, for the optissime type, the width of each door.
 */
public final class ParametricInformation implements Serializable {
    /**
     * OPTIMUM_CLASSIC or OPTIMUM_OPTISSIME, as chosen by the factory used.
     */
    public final ParametricType type;
    public final float depth;
    public final float height;
    public final float width;
    public final int doorPanelCount;
    /** Null for the classic type, where the doors share the width. */
    public final Integer fixedIndividualDoorWidth;

    /**
     * Private so that fixedIndividualDoorWidth is null exactly when the type is OPTIMUM_CLASSIC.
     */
    private ParametricInformation(final ParametricType type, final float depth, final float height, final float width,
                                  final int doorPanelCount, final Integer fixedIndividualDoorWidth) {
        this.type = type;
        this.depth = depth;
        this.height = height;
        this.width = width;
        this.doorPanelCount = doorPanelCount;
        this.fixedIndividualDoorWidth = fixedIndividualDoorWidth;
    }

    public static ParametricInformation optimumClassic(final float depth, final float height, final float width,
                                                       final int doorPanelCount) {
        return new ParametricInformation(ParametricType.OPTIMUM_CLASSIC, depth, height, width, doorPanelCount, null);
    }

    public static ParametricInformation optimumOptissime(final float depth, final float height, final float width,
                                                         final int doorPanelCount, final int doorWidth) {
        // The int door width is boxed into the Integer field, so it is never null for this type.
        return new ParametricInformation(ParametricType.OPTIMUM_OPTISSIME, depth, height, width, doorPanelCount,
                doorWidth);
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof ParametricInformation)) {
            return false;
        }
        final ParametricInformation other = (ParametricInformation) o;
        // Floats are compared with ==, so a NaN dimension never matches.
        return type == other.type && depth == other.depth && height == other.height && width == other.width
                && doorPanelCount == other.doorPanelCount
                && Objects.equals(fixedIndividualDoorWidth, other.fixedIndividualDoorWidth);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, depth, height, width, doorPanelCount, fixedIndividualDoorWidth);
    }

    @Override
    public String toString() {
        // Width comes first, then height, then depth: width 120, height 200, depth 60, 3 doors of
        // 40 give "<serverValue> 120.0x200.0x60.0, 3 doors of 40".
        return type.serverValue + " " + width + "x" + height + "x" + depth + ", " + doorPanelCount + " doors"
                + (fixedIndividualDoorWidth == null ? "" : " of " + fixedIndividualDoorWidth);
    }
}
