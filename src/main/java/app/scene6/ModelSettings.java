package app.scene6;

import app.manipulation.ToolbarConfig;

import app.math.vector.Vector32;

import java.util.HashSet;
import java.util.Set;

import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;

import physics.PhysicMode;

/**
 * Per-model settings copied from a {@link Model3D}.
 */
public final class ModelSettings {

    // region ATTRIBUTES

    /** Copied from {@link Model3D#highlighted}. */
    public final boolean mirrorX;
    /** Copied from {@link Model3D#editable}. */
    public final boolean mirrorY;
    /** Marker center; {@code CENTER} if unspecified. */
    public final Model3D.MarkerCenter markerCenter;
    /** Position along the X-axis; {@code CENTER} if unspecified. */
    public final Model3D.AxisPosition axisX;
    /** Position along the Y-axis; {@code FRONT} if unspecified. */
    public final Model3D.AxisPosition axisY;
    /** Position along the Z-axis; {@code CENTER} if unspecified. */
    public final Model3D.AxisPosition axisZ;
    /** Translation vector, 0,0,0 if unspecified. */
    public final Vector32 offset;
    /** Copied from {@link Model3D#enabled}. */
    public final boolean visible;
    /** Copied from {@link Model3D#uiConfig}. */
    public final ToolbarConfig material;
    /** Mutable physics mode tag. Not set by the constructor. */
    public PhysicMode tag;
    /** Copied from {@link Model3D#removable}; mutable afterwards. */
    public boolean selected;
    /** Copied from {@link Model3D#active}. */
    public final boolean active;
    /** Copied from {@link Model3D#mirrored} (set for room structures): framed by the external model box. */
    public final boolean isExternal;
    /** Toolbar configs under which an object is picked directly. Model3D names none: empty until filled. */
    public final Set<ToolbarConfig> modes = new HashSet<>();
    /** Selection goes by zone: the model names shade zones (editable descriptors). */
    public boolean hasZones;
    /** Selectable points are gathered from the whole child tree (Model3D#expandable). */
    public boolean deepSelection;
    /** A selection is applied again even when unchanged (Model3D#dirty). */
    public boolean forceUpdate;

    // endregion ATTRIBUTES


    /** Pulls fields from {@code model}. Missing marker center and axis positions fall back to defaults. */
    public ModelSettings(Model3D model) {
        // The constructor reads only from model and sets tag nowhere, so tag stays null until
        // assigned.
        this.mirrorX      = model.highlighted;
        this.mirrorY      = model.editable;
        this.markerCenter = model.markerCenter == null ? Model3D.MarkerCenter.CENTER : model.markerCenter;
        this.axisX        = model.axisPositionX == null ? Model3D.AxisPosition.CENTER : model.axisPositionX;
        // The Y axis defaults to FRONT, unlike X and Z, which default to CENTER.
        this.axisY        = model.axisPositionY == null ? Model3D.AxisPosition.FRONT : model.axisPositionY;
        this.axisZ        = model.axisPositionZ == null ? Model3D.AxisPosition.CENTER : model.axisPositionZ;
        // The offset is copied into a fresh vector, so changing this one does not write back into
        // model.offset; a null offset becomes 0,0,0.
        this.offset       = model.offset != null ? new Vector32(model.offset.x, model.offset.y, model.offset.z) : new Vector32(0f, 0f, 0f);
        this.visible      = model.enabled;
        this.material     = model.uiConfig;
        this.selected     = model.removable;
        this.active       = model.active;
        this.isExternal   = model.mirrored;
        boolean zones = false;
        for (final Model3D.Descriptor descriptor : model.descriptors) {
            zones |= descriptor.editable;
        }
        this.hasZones     = zones;
        this.deepSelection = model.expandable;
        this.forceUpdate  = model.dirty;
    }
}
