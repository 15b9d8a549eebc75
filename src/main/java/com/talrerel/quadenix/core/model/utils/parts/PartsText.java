package com.talrerel.quadenix.core.model.utils.parts;

/** Texts describing parts. */
public final class PartsText {
    private PartsText() {
    }

    /** A shade rotation in whole degrees, such as "90°". */
    public static String shadeRotationAsText(final Number rotation) {
        return Math.round(rotation.floatValue()) + "\u00b0";
    }
}
