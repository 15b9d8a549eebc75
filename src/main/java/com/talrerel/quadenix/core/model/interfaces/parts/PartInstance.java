package com.talrerel.quadenix.core.model.interfaces.parts;

import com.talrerel.quadenix.core.model.interfaces.Modifiable;
import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.server.AssemblyLocation;
import com.talrerel.quadenix.core.model.objects.server.BaseTarget;
import com.talrerel.quadenix.core.model.objects.server.Zone;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Where a part (accessory or shade) sits in its configuration: its location (level, parent and
 * targets: anchors or materials) and its compatibility (container and target ids). Two instances
 * are equal when both are, whatever their ids.
 */
public final class PartInstance implements Serializable, Comparable<PartInstance> {
    private final long id;
    private final PartLocation location;
    private final PartCompatibility compatibility;

    private PartInstance(final long id, final PartLocation location, final PartCompatibility compatibility) {
        this.id = id;
        this.location = location;
        this.compatibility = compatibility;
    }

    /** With a null id, the id is the key made from the location and the compatibility. */
    public static PartInstance from(final Long id, final PartLocation location, final PartCompatibility compatibility) {
        return new PartInstance(id != null ? id : keyFor(location, compatibility), location, compatibility);
    }

    /**
     * The instance a part takes on a target of a modifiable: an accessory goes one level below the
     * modifiable on the location's anchor, a shade at the modifiable's level on the zone's materials.
     */
    public static PartInstance from(final Configuration configuration, final Modifiable modifiable,
                                    final BaseTarget target) {
        final PartLocation location;
        final Long containerId;
        if (target instanceof Zone) {
            location = new PartLocation(modifiable.level(), modifiable.idAsParent(),
                    PartTarget.from(((Zone) target).materialIds()));
            containerId = modifiable.containerId(Modifiable.ModifiableType.SHADES);
        } else if (target instanceof AssemblyLocation) {
            location = new PartLocation(modifiable.level() + 1, modifiable.idAsParent(),
                    PartTarget.fromAsList(((AssemblyLocation) target).internalId(), null));
            containerId = modifiable.containerId(Modifiable.ModifiableType.ACCESSORIES);
        } else {
            throw new IllegalArgumentException("Unsupported target type " + target);
        }
        return from((Long) null, location, new PartCompatibility(containerId == null ? 0L : containerId, target.id()));
    }

    /** The same key the stored configurations rebuild shade keys with (a null part type). */
    private static long keyFor(final PartLocation location, final PartCompatibility compatibility) {
        final long parentId = location.parentId;
        final int partHash = ((int) (parentId ^ (parentId >>> 32)) * 31) * 31 + Long.valueOf(location.level).hashCode();
        final long containerId = compatibility.containerId;
        final int compatibilityHash = ((int) ((containerId >>> 32) ^ containerId)) * 31 + (int) compatibility.targetId;
        return Math.abs(partHash * 31L + compatibilityHash);
    }

    public long id() { return id; }

    public PartLocation location() { return location; }

    public PartCompatibility compatibility() { return compatibility; }

    /** By level, parent, container and target, then targets. */
    @Override
    public int compareTo(final PartInstance other) {
        int compare = Long.compare(location.level, other.location.level);
        if (compare == 0) {
            compare = Long.compare(location.parentId, other.location.parentId);
        }
        if (compare == 0) {
            compare = Long.compare(compatibility.containerId, other.compatibility.containerId);
        }
        if (compare == 0) {
            compare = Long.compare(compatibility.targetId, other.compatibility.targetId);
        }
        return compare != 0 ? compare : location.targetsFor3D.toString().compareTo(other.location.targetsFor3D.toString());
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PartInstance)) {
            return false;
        }
        final PartInstance other = (PartInstance) o;
        return location.equals(other.location) && compatibility.equals(other.compatibility);
    }

    @Override
    public int hashCode() { return Objects.hash(location, compatibility); }

    @Override
    public String toString() { return "PartInstance{" + id + ", " + location + ", " + compatibility + "}"; }

    /** An anchor (accessory) or a material (shade) of the parent; an anchor may carry a suffix. */
    public static final class PartTarget implements Serializable {
        private final String target;
        private final String suffix;

        public PartTarget(final String target, final String suffix) {
            this.target = target;
            this.suffix = suffix;
        }

        /** One target for each id, without suffix. */
        public static List<PartTarget> from(final List<String> ids) {
            final List<PartTarget> targets = new ArrayList<>();
            if (ids != null) {
                for (final String id : ids) {
                    targets.add(new PartTarget(id, null));
                }
            }
            return targets;
        }

        /** A list of the one target, empty where the id is null. */
        public static List<PartTarget> fromAsList(final String id, final String suffix) {
            if (id == null) {
                return new ArrayList<>();
            }
            return new ArrayList<>(Collections.singletonList(new PartTarget(id, suffix)));
        }

        /** The id the server lists compatible parts under. */
        public String targetForCompatibility() { return target; }

        /** The node name in the 3D model: the id followed by its suffix. */
        public String targetFor3D() { return suffix == null ? target : target + suffix; }

        public String suffix() { return suffix; }

        @Override
        public boolean equals(final Object o) {
            if (!(o instanceof PartTarget)) {
                return false;
            }
            final PartTarget other = (PartTarget) o;
            return Objects.equals(target, other.target) && Objects.equals(suffix, other.suffix);
        }

        @Override
        public int hashCode() { return Objects.hash(target, suffix); }

        @Override
        public String toString() { return targetFor3D(); }
    }

    /** Level and parent of a part, and the targets it takes on the parent. */
    public static final class PartLocation implements Serializable {
        public final long level;
        public final long parentId;
        public final List<PartTarget> targets;
        public final List<String> targetsFor3D;
        public final List<String> targetsForCompatibility;

        public PartLocation(final long level, final long parentId, final List<PartTarget> targets) {
            this.level = level;
            this.parentId = parentId;
            this.targets = targets;
            this.targetsFor3D = new ArrayList<>();
            this.targetsForCompatibility = new ArrayList<>();
            for (final PartTarget target : targets) {
                targetsFor3D.add(target.targetFor3D());
                targetsForCompatibility.add(target.targetForCompatibility());
            }
        }

        /** The anchor an accessory hangs on: its first target. */
        public PartTarget firstTargetAsAnchor() { return targets.get(0); }

        @Override
        public boolean equals(final Object o) {
            if (!(o instanceof PartLocation)) {
                return false;
            }
            final PartLocation other = (PartLocation) o;
            return level == other.level && parentId == other.parentId && targets.equals(other.targets);
        }

        @Override
        public int hashCode() { return Objects.hash(level, parentId, targets); }

        @Override
        public String toString() { return "PartLocation{" + level + ", " + parentId + ", " + targets + "}"; }
    }

    /** The container (assembly or dressing) and the target (location or zone) a part is listed for. */
    public static final class PartCompatibility implements Serializable {
        public final long containerId;
        public final long targetId;

        public PartCompatibility(final long containerId, final long targetId) {
            this.containerId = containerId;
            this.targetId = targetId;
        }

        @Override
        public boolean equals(final Object o) {
            if (!(o instanceof PartCompatibility)) {
                return false;
            }
            final PartCompatibility other = (PartCompatibility) o;
            return containerId == other.containerId && targetId == other.targetId;
        }

        @Override
        public int hashCode() { return Objects.hash(containerId, targetId); }

        @Override
        public String toString() { return "PartCompatibility{" + containerId + ", " + targetId + "}"; }
    }
}
