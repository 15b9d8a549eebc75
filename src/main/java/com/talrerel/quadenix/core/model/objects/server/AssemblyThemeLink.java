package com.talrerel.quadenix.core.model.objects.server;

/** A link of an assembly theme: an accessory on a location. */
public class AssemblyThemeLink extends BaseThemeLinks {
    /** Whether the accessory's anchor is numbered on from the location's (several on one location). */
    private final boolean incrementalAnchorId;

    public AssemblyThemeLink(final long id, final long themeId, final long locationId, final long accessoryId,
                             final boolean incrementalAnchorId, final String accessoryReference,
                             final String accessoryFamily) {
        super(id, themeId, locationId, accessoryId, accessoryReference, accessoryFamily);
        this.incrementalAnchorId = incrementalAnchorId;
    }

    public long locationId() { return targetId(); }

    public boolean incrementalAnchorId() { return incrementalAnchorId; }
}
