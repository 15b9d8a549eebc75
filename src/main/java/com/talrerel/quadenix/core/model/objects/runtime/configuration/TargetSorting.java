package com.talrerel.quadenix.core.model.objects.runtime.configuration;

/** How the configurable targets of a configuration are ordered in its lists. */
public enum TargetSorting {
    /** Each kind of target in its own catalog order, self replacements first. */
    CLASSIC,
    /** The shades of an accessory listed next to it. */
    GROUP_SHADES_WITH_ACCESSORIES
}
