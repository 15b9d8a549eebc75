/*
 * Holds a workspace size and a workspace offset as six BigDecimal components, copied from a
 * mutable temp-data holder at construction. They are read back as float vectors. The nested temp
 * data can be refilled from an existing workspace with mergeWith and then passed to the
 * constructor to build a changed copy.
 */
package com.talrerel.quadenix.core.model.objects.server;

import java.io.Serializable;
import java.math.BigDecimal;

import app.math.vector.Vector32;

/** Only the data, without any reference to core database objects. */
public class VolumeCheckerWorkspace implements Serializable {
    private final BigDecimal workspaceX;
    private final BigDecimal workspaceY;
    private final BigDecimal workspaceZ;

    private final BigDecimal workspaceOffsetX;
    private final BigDecimal workspaceOffsetY;
    private final BigDecimal workspaceOffsetZ;

    /**
     * Copies the references of all six values as they stand now, so later edits to the temp data
     * do not reach this object.
     */
    public VolumeCheckerWorkspace(final VolumeCheckerWorkspaceTempData tempData) {
        this.workspaceX = tempData.workspaceX;
        this.workspaceY = tempData.workspaceY;
        this.workspaceZ = tempData.workspaceZ;
        this.workspaceOffsetX = tempData.workspaceOffsetX;
        this.workspaceOffsetY = tempData.workspaceOffsetY;
        this.workspaceOffsetZ = tempData.workspaceOffsetZ;
    }

    /**
     * Returns a fresh Vector32 each time, so callers may change it freely. Each BigDecimal is
     * narrowed to float. Any offset left null in the temp data throws NullPointerException here.
     */
    public final Vector32 offset() {
        return new Vector32(
            workspaceOffsetX.floatValue(),
            workspaceOffsetY.floatValue(),
            workspaceOffsetZ.floatValue()
        );
    }

    /**
     * Works like offset(): it allocates a new Vector32, narrows each size to float, and throws
     * NullPointerException if a size was left null.
     */
    public final Vector32 workspace() {
        return new Vector32(
            workspaceX.floatValue(),
            workspaceY.floatValue(),
            workspaceZ.floatValue()
        );
    }

    /**
     * Its public fields are set freely before construction. A temp data object that was never
     * filled leaves every field null.
     */
    public static final class VolumeCheckerWorkspaceTempData {
        public BigDecimal workspaceX;
        public BigDecimal workspaceY;
        public BigDecimal workspaceZ;

        public BigDecimal workspaceOffsetX;
        public BigDecimal workspaceOffsetY;
        public BigDecimal workspaceOffsetZ;

        /**
         * Overwrites all six fields unconditionally with the workspace's values, nulls included.
         * It reads the outer class's private fields, which is allowed because this class is nested
         * inside it.
         */
        public final void mergeWith(final VolumeCheckerWorkspace workspace) {
            workspaceX = workspace.workspaceX;
            workspaceY = workspace.workspaceY;
            workspaceZ = workspace.workspaceZ;
            workspaceOffsetX = workspace.workspaceOffsetX;
            workspaceOffsetY = workspace.workspaceOffsetY;
            workspaceOffsetZ = workspace.workspaceOffsetZ;
        }
    }
}
