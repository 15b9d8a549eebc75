package com.talrerel.quadenix.core.model.objects.runtime.reference.pattern;

/** The tokens of a reference pattern; the server writes each as its name in lower case. */
public enum ReferencePatternType {
    CONFIG_TARGET_CATEGORY,
    ACCESORY_CONFIG_TARGET_CATEGORY,
    SHADE_CONFIG_TARGET_CATEGORY,
    MODULE_CONFIG_TARGET_CATEGORY,
    MODULE_ACCESSORY_CONFIG_TARGET_CATEGORY,
    MODULE_SHADE_CONFIG_TARGET_CATEGORY,
    CONFIG_TARGET_REFERENCE,
    ACCESORY_CONFIG_TARGET_REFERENCE,
    SHADE_CONFIG_TARGET_REFERENCE,
    MODULE_CONFIG_TARGET_REFERENCE,
    MODULE_ACCESSORY_CONFIG_TARGET_REFERENCE,
    MODULE_SHADE_CONFIG_TARGET_REFERENCE,
    FURNITURE_REFERENCE,
    SELF_REFERENCE,
    TEXT,
    UNKNOWN;

    public final String serverValue() {
        return name().toLowerCase(java.util.Locale.ENGLISH);
    }

    /** The token of the given server value, trimmed and in any case; UNKNOWN when none matches. */
    public static ReferencePatternType fromValue(final String value) {
        if (value != null) {
            final String trimmed = value.trim();
            for (final ReferencePatternType type : values()) {
                if (type != UNKNOWN && type.serverValue().equalsIgnoreCase(trimmed)) {
                    return type;
                }
            }
        }
        return UNKNOWN;
    }
}
