package com.talrerel.quadenix.core.model.objects.runtime.configurationconverter;

import com.talrerel.quadenix.core.model.interfaces.Modifiable;
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance;

/**
 * A part a configuration id (or a generator) asks for: its kind, where it goes, on which parent,
 * and how it is named: by id, by reference, or by the configuration choice of the target.
 */
public final class PartToDisplay {
    public final Modifiable.ModifiableType type;
    public final PartInstance partInstance;
    public final Modifiable parent;
    /** Null when the part is named by text. */
    public final Long partId;
    /** The reference, or the configuration choice; null when the part is named by id. */
    public final String partAsText;
    /** True when partAsText is a configuration choice rather than a reference. */
    public final boolean usesConfigChoice;

    private PartToDisplay(final Modifiable.ModifiableType type, final PartInstance partInstance,
                          final Modifiable parent, final Long partId, final String partAsText,
                          final boolean usesConfigChoice) {
        this.type = type;
        this.partInstance = partInstance;
        this.parent = parent;
        this.partId = partId;
        this.partAsText = partAsText;
        this.usesConfigChoice = usesConfigChoice;
    }

    public static PartToDisplay fromId(final Modifiable.ModifiableType type, final PartInstance partInstance,
                                       final Modifiable parent, final long partId) {
        return new PartToDisplay(type, partInstance, parent, partId, null, false);
    }

    public static PartToDisplay fromReference(final Modifiable.ModifiableType type, final PartInstance partInstance,
                                              final Modifiable parent, final String reference) {
        return new PartToDisplay(type, partInstance, parent, null, reference, false);
    }
}
