/*
 * Holds one catalog structure: its fixed catalog attributes, its model documents, and two id-keyed
 * maps of targets (assembly locations for ACCESSORIES and zones for SHADES), which the Modifiable
 * methods pick by ModifiableType. Targets are bound to the Configuration given to linkTo, both
 * when linkTo runs and when saveTarget adds one, so either order of the two calls leaves every
 * target pointing at the current configuration. Static helpers convert between three support
 * booleans, a SupportType and a three-bit database flag (floor 1, up 2, ceiling 4). Instances are
 * built from a mutable StructureTempData holder, which copy() also uses to clone the structure
 * along with copies of its targets.
 */
package com.talrerel.quadenix.core.model.objects.server;

import app.model.loader.ModelHelpers;

import com.talrerel.quadenix.core.model.enums.shades.ShadeOpacityStyle;
import com.talrerel.quadenix.core.model.enums.shades.ShadeRotationStyle;
import com.talrerel.quadenix.core.model.interfaces.Modifiable;
import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.runtime.configuration.ModuleManager;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.util.DateUtils;

import app.util.Pair2;

import enums.SupportType;

public class Structure implements Serializable, Modifiable{
    /**
     * Returned as-is by models(), so callers share this list; copy() adds the same Document
     * references to the new structure's list.
     */
    private final List<Document> models = new ArrayList<>();
    /**
     * @see #areDocumentsFilled()
     */
    private boolean areDocumentsFilled;

    @Override
    public List<Document> models() { return models; }

    /**
     * Accessory targets keyed by target id; saving a second target with the same id replaces the
     * first.
     */
    private final Map<Long, AssemblyLocation> locations = new HashMap<>();
    /**
     * Shade targets keyed by target id, with the same replace-on-duplicate rule as locations.
     */
    private final Map<Long, Zone> zones = new HashMap<>();
    @Override
    public <T extends BaseTarget>Collection<T> overridableTargets(final ModifiableType type, final String... forFamilies) {
        // Family filtering is done by BaseTarget.overridableTargets; any ModifiableType other than
        // ACCESSORIES or SHADES yields an empty list rather than an error.
        switch (type) {
            case ACCESSORIES:
                return (Collection<T>) BaseTarget.overridableTargets(locations, forFamilies);
            case SHADES:
                return (Collection<T>) BaseTarget.overridableTargets(zones, forFamilies);
            default:
                return Collections.emptyList();
        }
    }
    @Override
    public <T extends BaseTarget> Map<Long, T> targets(final ModifiableType type) {
        switch (type) {
            case ACCESSORIES:
                // Returns the live map, not a copy, so changes made by the caller alter this
                // structure's targets; the unchecked cast relies on the caller asking for the
                // matching target type.
                return (Map<Long, T>) this.locations;
            case SHADES:
                return (Map<Long, T>) this.zones;
            default:
                return Collections.emptyMap();
        }
    }
    @Override
    public <T extends BaseTarget> Collection<T> allTargets(final ModifiableType type) {
        switch (type) {
            case ACCESSORIES:
                // A live values view of the map, so it reflects later saves.
                return (Collection<T>) this.locations.values();
            case SHADES:
                return (Collection<T>) this.zones.values();
            default:
                return Collections.emptyList();
        }
    }
    @Override
    public void saveTarget(final ModifiableType modifiableType, final BaseTarget target, final boolean useACopy) {
        // Unlike the lookup methods, an unsupported type throws here instead of being ignored.
        switch (modifiableType) {
            case ACCESSORIES:
                AssemblyLocation assemblyLocation = (AssemblyLocation)target;
                if (useACopy) {
                    // With useACopy the stored object is the copy, so later edits to the caller's
                    // target do not reach this structure.
                    assemblyLocation = assemblyLocation.copy();
                }
                // Keyed by the incoming target's id; a target whose id is already present replaces
                // the earlier one.
                this.locations.put(target.id(), assemblyLocation);
                // Binds the stored target to the current configuration, which is null until linkTo
                // is called; linkTo rebinds it later.
                assemblyLocation.setTargetedModifiables(this.configuration(), null);
                break;
            case SHADES:
                Zone zone = (Zone) target;
                if (useACopy) {
                    zone = zone.copy();
                }
                this.zones.put(target.id(), zone);
                zone.setTargetedModifiables(this.configuration(), null);
                break;
            default:
                throw new IllegalArgumentException("Unsupported modifiable type : " + modifiableType);
        }

    }
    @Override
    public <T extends BaseTarget> Collection<T> filteredTargets(final ModifiableType modifiableType, final String... filters) {
        switch (modifiableType) {
            case ACCESSORIES:
                return (Collection<T>) BaseTarget.targets(this.locations, filters);
            case SHADES:
                return (Collection<T>) BaseTarget.targets(this.zones, filters);
            default:
                return Collections.emptyList();
        }
    }
    @Override
    public Long containerId(final ModifiableType modifiableType) {
        // Without a linked configuration there is no furniture to read, so both types give null.
        if (this.linkedConfig == null) {return null;}
        switch (modifiableType) {
            case ACCESSORIES:
                return this.linkedConfig.furniture().assemblyId();
            case SHADES:
                return this.linkedConfig.furniture().dressingId();
            default:
                return null;
        }
    }
    public static SupportType supportFromBooleans(
            final boolean canStandOnFloor,
            final boolean canBeFixedToWall,
            final boolean canBeHangedFromCeiling
    ) {
        // The nested checks return the widest combination, but only some combinations are
        // distinct: floor with ceiling and no wall gives floor, and all false also gives floor.
        // E.g. (false, true, true) gives wall_or_ceiling, and (true, true, false) gives
        // floor_and_wall.
        if (canStandOnFloor) {
            if (canBeFixedToWall) {
                if (canBeHangedFromCeiling) {
                    return SupportType.floor_or_wall_or_ceiling;
                }
                return SupportType.floor_and_wall;
            }
            return SupportType.floor;
        }
        if (canBeFixedToWall) {
            if (canBeHangedFromCeiling) {
                return SupportType.wall_or_ceiling;
            }
            return SupportType.wall;
        }
        if (canBeHangedFromCeiling) {
            return SupportType.ceiling;
        }
        return SupportType.floor;
    }
    private static final int FLOOR_FLAG   = 1; // 0b001.
    private static final int UP_FLAG      = 2; // 0b010.
    private static final int CEILING_FLAG = 4; // 0b100.
    /**
     * MOVE and ROTATE reuse the floor and ceiling bits, so support and transformation flags share
     * one bit layout.
     */
    private static final int MOVE_FLAG    = FLOOR_FLAG;
    private static final int ROTATE_FLAG  = CEILING_FLAG;
    /**
     * All three bits set, value 7.
     */
    private static final int DEFAULT_FLAG = FLOOR_FLAG | UP_FLAG | CEILING_FLAG;
    private static final int WALL_FLAG    = UP_FLAG;
    public static int dbSupportFlagFromBooleans(
            final boolean canBeFixedToWall,
            final boolean canStandOnFloor,
            final boolean canBeHangedFromCeiling) {
        // The argument order here is wall, floor, ceiling, which differs from supportFromBooleans.
        // E.g. wall and ceiling only gives 2 | 4 = 6.
        int flags = canStandOnFloor ? FLOOR_FLAG : 0;
        if (canBeFixedToWall) {flags |= UP_FLAG;}
        if (canBeHangedFromCeiling) {flags |= CEILING_FLAG;}

        return flags;
    }
    public static int dbTransformationFlagFromBooleans(
            final boolean canBeMoved,
            final boolean canBeMagnetized,
            final boolean canBeRotated) {
        int flags = canBeMoved ? MOVE_FLAG : 0;
        // Magnetized is stored in the UP bit, which transformationFlag() reads back as UP_FLAG.
        if (canBeMagnetized) {flags |= UP_FLAG;}
        if (canBeRotated) {flags |= ROTATE_FLAG;}
        return flags;
    }
    public static SupportType supportFromDBFlag(final int supportFlag) {
        // Each bit is tested on its own, and bits above the third are ignored. E.g. 6 decodes to
        // wall and ceiling, giving wall_or_ceiling, while 5 (floor and ceiling) decodes to floor.
        final boolean canStandOnFloor = (supportFlag & FLOOR_FLAG) == FLOOR_FLAG;
        final boolean canSupportUp = (supportFlag & UP_FLAG) == UP_FLAG;
        final boolean canBeHangedFromCeiling = (supportFlag & CEILING_FLAG) == CEILING_FLAG;
        return supportFromBooleans(canStandOnFloor, canSupportUp, canBeHangedFromCeiling);
    }
    private final long id;
    public long id() { return this.id; }

    private Configuration linkedConfig;
    /**
     * Created once with this structure as its owner; copy() does not carry it over, because the
     * new structure builds its own.
     */
    private final ModuleManager moduleManager = new ModuleManager(this);

    private boolean isConstructionDataReady;

    private final String name;
    private final BigDecimal price;
    private final int catalogId;
    private final String reference;
    private final BigDecimal surface;

    @Override
    public ShadeOpacityStyle shadeOpacityStyle() {
        return shadeOpacityStyle;
    }

    private final ShadeOpacityStyle shadeOpacityStyle;
    @Override
    public ShadeRotationStyle shadeRotationStyle() { return shadeRotationStyle; }
    private final ShadeRotationStyle shadeRotationStyle;
    private final boolean isRoom;
    private final SupportType support;
    public SupportType support() { return support; }
    private final int transformationFlag;
    private final boolean isShelf;

    private final boolean needsShelf;
    /**
     * Public final fields, set once in the constructor and carried over by copy().
     */
    @SuppressWarnings("unused")
    public final boolean isIncludedInDimensions, extendClickableArea;

    /**
     * Takes every attribute from the holder; models and targets start empty, and the filled and
     * ready flags start false until they are set later.
     */
    public Structure(final StructureTempData structureTempData) {
        this.id = structureTempData.id;
        this.name = structureTempData.name;
        this.price = structureTempData.price;
        this.catalogId = structureTempData.catalogId;
        this.transformationFlag = structureTempData.transformations;
        this.reference = structureTempData.reference;
        this.surface = structureTempData.surface;
        this.shadeOpacityStyle = structureTempData.shadeOpacityStyle;
        this.shadeRotationStyle = structureTempData.shadeRotationStyle;
        this.isRoom = structureTempData.isRoom;
        this.support = structureTempData.support;

        this.isShelf  = structureTempData.isShelf;
        this.needsShelf = structureTempData.needsShelf;

        this.isIncludedInDimensions = structureTempData.isIncludedInDimensions;
        this.extendClickableArea = structureTempData.extendClickableArea;
    }

    /**
     * Mutable holder, filled field by field before the constructor is called. The defaults are
     * empty strings, zero price and surface, DEACTIVATED shade styles, floor support and all
     * transformations allowed.
     */
    public static class StructureTempData{
        public long id;
        public String name = "";
        /**
         * The chained assignment sets both price and surface to BigDecimal.ZERO.
         */
        public BigDecimal price, surface = price = BigDecimal.ZERO;
        public int catalogId;
        public String reference = "";

        public ShadeOpacityStyle shadeOpacityStyle = ShadeOpacityStyle.DEACTIVATED;
        public ShadeRotationStyle shadeRotationStyle = ShadeRotationStyle.DEACTIVATED;
        public boolean isRoom, isShelf, needsShelf, isIncludedInDimensions, extendClickableArea;
        public SupportType support = SupportType.floor;
        public int transformations = Structure.DEFAULT_FLAG;
    }

    @Override
    public Modifiable parentModifiable() { return null; }

    @Override
    public AssemblyLocation parentLocation() { return null; }

    public final boolean isShelf() { return this.isShelf; }

    public final boolean needsShelf() { return this.needsShelf; }

    @Override
    public void setDocumentsFilled() { this.areDocumentsFilled = true; }

    @Override
    public boolean areDocumentsFilled() { return areDocumentsFilled; }

    @Override
    public void setConstructionDataReady() { this.isConstructionDataReady = true; }

    @Override
    public boolean isConstructionDataReady() { return isConstructionDataReady; }

    /**
     * Replaces the configuration and rebinds every location and zone already saved; targets saved
     * afterwards are bound by saveTarget itself.
     */
    public void linkTo(final Configuration parentConfiguration) {
        this.linkedConfig = parentConfiguration;
        for (final AssemblyLocation location: this.locations.values()) {
            location.setTargetedModifiables(this.linkedConfig, null);
        }
        for (final Zone zone: this.zones.values()) {
            zone.setTargetedModifiables(this.linkedConfig, null);
        }
    }
    @Override
    public Configuration configuration() {
        return this.linkedConfig;
    }

    @Override
    public boolean isModular() {
        // An unlinked structure is treated as non-modular.
        return this.linkedConfig == null ? false : this.linkedConfig.isModular();
    }

    @Override
    public Catalog catalog() { return linkedConfig == null ? null : linkedConfig.requireCatalog(); }
    @Override
    public long idAsParent() { return -1L; }
    @Override
    public BigDecimal surface() { return surface; }
    @Override
    public void parentLocationChain(final Set<Pair2<Long, AssemblyLocation>> inChains) {}

    /**
     * @return Whether one of the models is a parametric file.
     */
    public boolean isParametric() {
        for (final Document d: this.models) {
            // Stops at the first model whose file type is exactly "param"; an empty model list
            // gives false.
            if (d.fileType().equals("param")) {return true;}
        }
        return false;
    }

    /**
     * Builds a new structure through StructureTempData, then copies the per-instance state. The
     * configuration link is not copied, so the copy's targets stay bound to null until linkTo is
     * called on the copy.
     */
    public final Structure copy() {
        final StructureTempData structureTempData = new StructureTempData();
        structureTempData.id = this.id;
        structureTempData.name = this.name;
        structureTempData.price = this.price;
        structureTempData.catalogId = this.catalogId;
        structureTempData.reference = this.reference;
        structureTempData.surface = this.surface;
        structureTempData.shadeOpacityStyle = this.shadeOpacityStyle;
        structureTempData.shadeRotationStyle = this.shadeRotationStyle;
        structureTempData.isRoom = this.isRoom;
        structureTempData.support = this.support;
        structureTempData.transformations = this.transformationFlag;
        structureTempData.isShelf = this.isShelf;
        structureTempData.needsShelf = this.needsShelf;
        structureTempData.isIncludedInDimensions = this.isIncludedInDimensions;
        structureTempData.extendClickableArea = this.extendClickableArea;

        final Structure copy = new Structure(structureTempData);
        copy.areDocumentsFilled = this.areDocumentsFilled;
        // The list is new but holds the same Document objects.
        copy.models.addAll(this.models);
        for (final AssemblyLocation location: this.locations.values()) {
            // Passing true stores a copy of each target, so edits to the clone's targets do not
            // reach this structure.
            copy.saveTarget(ModifiableType.ACCESSORIES, location, true);
        }
        for (final Zone zone: this.zones.values()) {
            copy.saveTarget(ModifiableType.SHADES, zone, true);
        }
        copy.isConstructionDataReady = this.isConstructionDataReady;
        return copy;
    }

    @Override
    public ModuleManager moduleManager() { return this.moduleManager; }

    @Override
    public long level() { return 0L; }

    @Override
    public String toString() {
        return ModelHelpers.newBuilderFrom("Structure ").append(this.id).toString();
    }

    @Override
    public boolean equals(final Object o) {
        // Identity is the id alone, and subclasses never match because the class must be exactly
        // Structure; hashCode also uses only the id, which keeps the two consistent.
        return (o != null
               && o.getClass() == Structure.class
               && ((Structure) o).id == this.id
        );
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash = DateUtils.combineHash(hash, id);
        return hash;
    }

    @Override
    public String reference() { return this.reference; }

    @Override
    public String reference(final boolean isUnder, final boolean isAgainstTheWall, final boolean isAttachedToTheCeiling) {
        // The placement flags are ignored, so every placement gets the same reference.
        return this.reference;
    }

    @Override
    public Pair2<String, Long> getFileableInfo() { return new Pair2<>("structure", this.id); }

    @Override
    public List<Document> models(final String modelType) {
        // Filtering by model type is done by Document.documentsFor over the full model list.
        return Document.documentsFor(this.models, modelType);
    }

    public String getName() { return this.name; }
    public int getCatalogId() { return this.catalogId; }
    public BigDecimal getPrice() { return this.price; }
    public String getReference() { return this.reference; }

    public boolean isRoom() { return isRoom; }
    /**
     * @return BIT flag. Binary encoding:
     * {@code 111}<br/>
     * First bit set if it can be moved.<br/>
     * Second bit set if it can be moved up.<br/>
     * Third bit set if it can be rotated.
     */
    public int transformationFlag() {
        // Rebuilds the value from the three known bits only, so any extra stored bits are dropped.
        // E.g. a stored 5 returns 5 (move and rotate), while a stored 8 has no known bit set and
        // returns DEFAULT_FLAG, which is 7.
        int flags = 0;
        if ((this.transformationFlag & MOVE_FLAG) == MOVE_FLAG) {flags |= MOVE_FLAG;}
        if ((this.transformationFlag & UP_FLAG) == UP_FLAG) {flags |= UP_FLAG;}
        if ((this.transformationFlag & ROTATE_FLAG) == ROTATE_FLAG) {flags |= ROTATE_FLAG;}
        // No flag set: allow all transformations.
        if (flags == 0) {
        	return DEFAULT_FLAG;
        }
        return flags;
    }
}
