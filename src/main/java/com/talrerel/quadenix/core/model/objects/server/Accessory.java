/*
 * An accessory part built from a mutable temp-data holder. It keeps catalogue data such as
 * descriptions, raw X/Y/Z dimensions, prices, weight and shade styles. It also holds two id-keyed
 * target maps: assembly locations, served for the ACCESSORIES modifiable type, and zones, served
 * for SHADES. Its male locations are matched against locations from another relationship to find
 * where the accessory fits, with a score that decides the best candidates. Targets are bound to
 * the accessory and its current configuration when they are saved, and rebound by linkTo. copy
 * rebuilds the part through a fresh temp-data object and stores its own copies of every target.
 */
package com.talrerel.quadenix.core.model.objects.server;

import com.google.common.collect.Lists;
import com.talrerel.quadenix.core.model.application.Model;
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration;
import com.talrerel.quadenix.core.model.enums.Dimension;
import com.talrerel.quadenix.core.model.enums.SortingOrder;
import com.talrerel.quadenix.core.model.enums.accessories.AccessoryMirrorAxis;
import com.talrerel.quadenix.core.model.enums.catalog.MeasurementSystem;
import com.talrerel.quadenix.core.model.enums.enums_3d.ConfigurationPartType;
import com.talrerel.quadenix.core.model.enums.references.ReferencesMode;
import com.talrerel.quadenix.core.model.enums.shades.ShadeOpacityStyle;
import com.talrerel.quadenix.core.model.enums.shades.ShadeRotationStyle;
import com.talrerel.quadenix.core.model.interfaces.Modifiable;
import com.talrerel.quadenix.core.model.interfaces.Taggable;
import com.talrerel.quadenix.core.model.interfaces.TargetOverrider;
import com.talrerel.quadenix.core.model.interfaces.Weightable;
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance;
import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.runtime.ItemSorting;
import com.talrerel.quadenix.core.model.objects.runtime.configuration.ModuleManager;
import com.talrerel.quadenix.core.model.objects.server.parts.categories.AccessoryCategory;
import com.talrerel.quadenix.core.model.objects.server.types.ServerProductType;
import com.talrerel.quadenix.core.model.utils.StresslessTextsUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.flooring.ProductType;

import util.Comparisons;
import app.util.Pair2;

import geometry.Rotation;
import geometry.Translation;
import geometry.Transformations;

/**
 * A part that is also a holder of targets. Its own modifiable type is ACCESSORIES, while its
 * targets serve both accessories and shades.
 */
public class Accessory
    extends BasePart<Accessory, AccessoryCategory>
    implements Modifiable, TargetOverrider, Weightable {

  /**
   * Set to true only by setConstructionDataReady and carried over by copy. Nothing in this class
   * sets it back to false.
   */
  private boolean isConstructionDataReady;

  /**
   * Not taken from the temp data. It is filled later through setType and combined with
   * typeFromClassifier in productType.
   */
  private ServerProductType type;

  /**
   * Assembly locations keyed by target id, exposed as the ACCESSORIES targets. Entries are written
   * through saveTarget.
   */
  private final Map<Long, AssemblyLocation> locations = new HashMap<>();

  /**
   * Zones keyed by target id, exposed as the SHADES targets and written through saveTarget.
   */
  private final Map<Long, Zone> zones = new HashMap<>();
  /** Target overrides */
  private final Map<Pair2<ModifiableType, Long>, BaseTargetOverride> targetOverrides = new HashMap<>();

  /**
   * Male locations used to search for compatible locations on other parts. copy adds the same
   * AssemblyMaleLocation objects to the copy instead of duplicating them.
   */
  private final List<AssemblyMaleLocation> maleLocations = new ArrayList<>();
  /**
   * Built with this accessory as its owner at construction time.
   */
  private final ModuleManager moduleManager = new ModuleManager(this);
  /**
   * The field is final, so its instance is never replaced. setTransformations updates it through
   * set, so a reference obtained from transformations() keeps pointing at this accessory's
   * transformations.
   */
  private final Transformations transformations = new Transformations(new Translation(), new Rotation());

  public final String commercialDescription;
  public final String technicalDescription;
  public final String productAdvantages;
  private final boolean isModular;
  public final boolean isEmpty;
  public final boolean isIncludedInDimensions;
  public final boolean extendClickableArea;
  public final boolean isSelectable;
  private final ProductType typeFromClassifier;
  /**
   * Defaults to zero in the temp data. weight has no default and may be null.
   */
  private final BigDecimal surface;
  private final BigDecimal weight;
  private final ShadeOpacityStyle shadeOpacityStyle;
  private final ShadeRotationStyle shadeRotationStyle;
  private final VolumeCheckerData volumeCheckerData;
  private final boolean hasIncrementalAnchorId;
  /**
   * Stored without conversion. getDimension converts the chosen value through MeasurementSystem on
   * every read.
   */
  private final BigDecimal x;
  private final BigDecimal y;
  private final BigDecimal z;
  /**
   * The four starting amounts may be null. Their getters turn null into zero.
   */
  private final BigDecimal startingPrice;
  private final BigDecimal startingEcomobilier;
  private final BigDecimal startingEcotax;
  private final BigDecimal startingPromoPrice;

  /**
   * Copies every field from the temp data, building volumeCheckerData from the nested temp object.
   * The type, targets, male locations, overrides and construction flag are not part of the temp
   * data, so copy fills them in after construction.
   */
  public Accessory(final AccessoryTempData accessoryTempData) {
    super(accessoryTempData);
    commercialDescription = accessoryTempData.commercialDescription;
    technicalDescription = accessoryTempData.technicalDescription;
    productAdvantages = accessoryTempData.productAdvantages;
    isModular = accessoryTempData.isModular;
    isEmpty = accessoryTempData.isEmpty;
    isIncludedInDimensions = accessoryTempData.isIncludedInDimensions;
    extendClickableArea = accessoryTempData.extendClickableArea;
    isSelectable = accessoryTempData.isSelectable;
    typeFromClassifier = accessoryTempData.typeFromClassifier;
    surface = accessoryTempData.surface;
    weight = accessoryTempData.weight;
    shadeOpacityStyle = accessoryTempData.shadeOpacityStyle;
    shadeRotationStyle = accessoryTempData.shadeRotationStyle;
    volumeCheckerData = new VolumeCheckerData(
        accessoryTempData.volumeCheckerTempData);
    hasIncrementalAnchorId = accessoryTempData.hasIncrementalAnchorId;
    x = accessoryTempData.x;
    y = accessoryTempData.y;
    z = accessoryTempData.z;
    startingPrice = accessoryTempData.startingPrice;
    startingEcomobilier = accessoryTempData.startingEcomobilier;
    startingEcotax = accessoryTempData.startingEcotax;
    startingPromoPrice = accessoryTempData.startingPromoPrice;
  }

  /**
   * Concatenates, in male-location order, what each male location finds compatible. A location
   * matched by two male locations appears twice. The capacity of 2 only sizes the list.
   */
  public final List<AssemblyLocation> allCompatibleLocations(
      final Collection<AssemblyLocation> locationsFromOtherRelationship) {
    final ArrayList<AssemblyLocation> compatibleLocations = Lists.newArrayListWithCapacity(2);
    for (final AssemblyMaleLocation maleLocation : maleLocations) {
      compatibleLocations.addAll(
          maleLocation.allCompatibleLocations(
              locationsFromOtherRelationship));
    }
    return compatibleLocations;
  }

  /**
   * Returns the live values of the location or zone map, cast to whatever T the caller asks for. A
   * mismatched T fails only when an element is used. Other modifiable types get an empty immutable
   * list.
   */
  @Override @SuppressWarnings("unchecked") public
  <T extends BaseTarget> Collection<T> allTargets(final ModifiableType
      modifiableType) {
    switch (modifiableType) {
      case ACCESSORIES:
        return (Collection<T>) (Collection) locations.values();
      case SHADES:
        return (Collection<T>) (Collection) zones.values();
      default:
        return Collections.emptyList();
    }
  }

  /**
   * Takes the first of the best candidates, or null when there are none. The order comes from
   * bestCompatibleLocations, so ties resolve to the male location searched first.
   */
  public final AssemblyLocation bestCompatibleLocation(
      final Collection<AssemblyLocation> locationsFromOtherRelationship,
      final AssemblyLocation maleLocation, final boolean allowPartialMatch) {
    final List<AssemblyLocation> bestLocations =
        bestCompatibleLocations(locationsFromOtherRelationship, maleLocation,
            allowPartialMatch);
    return bestLocations.isEmpty() ? null : bestLocations.get(0);
  }

  /**
   * Asks each male location for its best locations and their score. It keeps the list with the
   * highest score and merges lists whose score ties exactly. For example, scores 0.5 [A], 1.0 [B],
   * 1.0 [C] give [B, C] at 1.0. Without allowPartialMatch, anything whose best score is not
   * exactly 1.0 is cleared: with 0.5 [A] alone the result is empty. A male location that returns
   * an empty list is ignored.
   */
  public final List<AssemblyLocation> bestCompatibleLocations(
      final Collection<AssemblyLocation> locationsFromOtherRelationship,
      final AssemblyLocation maleLocation, final boolean allowPartialMatch) {
    List<AssemblyLocation> bestLocations = new ArrayList<>();
    double bestScore = 0d;
    for (final AssemblyMaleLocation maleLoc : maleLocations) {
      final Pair2<List<AssemblyLocation>, Double> newLocations =
          maleLoc.bestCompatibleLocations(
              locationsFromOtherRelationship, maleLocation);
      // The empty-list test lets the first non-empty result be taken whatever its score against
      // the initial 0.
      if (!newLocations.first.isEmpty()
          && (bestLocations.isEmpty() || newLocations.second >= bestScore)) {
        // Equal scores are merged, a better score replaces the current best
        if (Double.compare(newLocations.second, bestScore) == 0) {
          bestLocations.addAll(newLocations.first);
          continue;
        }
        bestLocations = newLocations.first;
        bestScore = newLocations.second;
      }
    }
    // Double.compare requires an exact 1.0. A score that is close to 1.0 but not equal still
    // counts as partial.
    if (!allowPartialMatch && Double.compare(bestScore, 1d) != 0) {
      bestLocations.clear();
    }
    return bestLocations;
  }

  /**
   * A modular accessory is refused as a default accessory whatever the location. Otherwise the
   * answer is false only when this accessory already holds an assembly-location target with that
   * id.
   */
  public final boolean canBeUsedAsDefaultOnLocation(final boolean isDefaultAccessory,
                                                    final long locationId) {
    if (isDefaultAccessory && isModular()) {
      return false;
    }
    return !targets(ModifiableType.ACCESSORIES).containsKey(locationId);
  }

  /**
   * Returns null until the accessory is linked to a configuration. Accessory targets belong to the
   * furniture's assembly, and shade targets belong to its dressing.
   */
  @Override public Long containerId(final ModifiableType modifiableType) {
    if (configuration() == null) {
      return null;
    }
    switch (modifiableType) {
      case ACCESSORIES:
        return configuration().furniture().assemblyId();
      case SHADES:
        return configuration().furniture().dressingId();
      default:
        return null;
    }
  }

  /**
   * Works on a fresh map keyed by zone id, so removing entries never touches the zones field.
   * Shades are looked up by this part's relationship id, the same value idAsParent returns. For
   * example, zones 1, 2 and 3 with one shade targeting zone 2 give zones 1 and 3.
   */
  public final Collection<Zone> emptyZones(final Configuration configuration) {
    final Map<Long, Zone> newZones = new HashMap<>();
    for (final Zone zone : zones()) {
      newZones.put(zone.id(), zone);
    }
    for (final Shade shade : configuration.shadesOnParent(relationship().id())) {
      newZones.remove(shade.relationship().compatibility().targetId);
    }
    return newZones.values();
  }

  /**
   * Like allTargets, but narrowed by BaseTarget.targets to the given product types.
   */
  @Override @SuppressWarnings("unchecked") public
  <T extends BaseTarget> Collection<T> filteredTargets(final ModifiableType
      modifiableType, final String... productTypes) {
    switch (modifiableType) {
      case ACCESSORIES:
        return (Collection<T>) BaseTarget.targets(locations, productTypes);
      case SHADES:
        return (Collection<T>) BaseTarget.targets(zones, productTypes);
      default:
        return Collections.emptyList();
    }
  }

  /**
   * Uses the catalog's measurement system, fetched with the argument true.
   */
  public BigDecimal getDimension(final Dimension dimension) {
    return getDimension(dimension, catalog().measurementSystem(true));
  }

  /**
   * True as soon as any listed axis is mirrored by the parent location. With no parent location,
   * or no axes passed, the result is false. The default branch throws for any enum constant not
   * handled here.
   */
  @Override public boolean isMirrored(final AccessoryMirrorAxis... axis) {
    final AssemblyLocation assemblyLocation = parentLocation();
    if (assemblyLocation == null) {
      return false;
    }
    for (final AccessoryMirrorAxis mirror : axis) {
      switch (mirror) {
        case MIRROR_X:
          if (assemblyLocation.isMirroringXAxis()) {
            return true;
          }
          break;
        case MIRROR_Y:
          if (assemblyLocation.isMirroringYAxis()) {
            return true;
          }
          break;
        case MIRROR_Z:
          if (assemblyLocation.isMirroringZAxis()) {
            return true;
          }
          break;
        default:
          throw new IllegalArgumentException("Unknwon mirror type " + mirror);
      }
    }
    return false;
  }

  /**
   * Checks the configuration: a modular accessory counts as modular here only when there is no
   * configuration or the configuration is modular.
   */
  @Override public boolean isModular() {
    return isModular(false);
  }

  /**
   * Only mirroring on the X axis of the parent location calls for a mirrored photo. Y and Z
   * mirroring are ignored.
   */
  @Override public boolean isPhotoMirrorNeeded() {
    final AssemblyLocation assemblyLocation = parentLocation();
    if (assemblyLocation == null) {
      return false;
    }
    return assemblyLocation.isMirroringXAxis();
  }

  /**
   * saveTarget binds targets to whatever configuration() was when they were stored, which may have
   * been null. Rebinding every location and zone after the super call makes them point at the new
   * configuration.
   */
  @Override public void linkTo(final Configuration configuration) {
    super.linkTo(configuration);
    for (final AssemblyLocation location : this.locations.values()) {
      location.setTargetedModifiables(configuration(), this);
    }
    for (final Zone zone : zones.values()) {
      zone.setTargetedModifiables(configuration(), this);
    }
  }

  /**
   * Like filteredTargets, but uses BaseTarget.overridableTargets.
   */
  @Override @SuppressWarnings("unchecked") public
  <T extends BaseTarget> Collection<T> overridableTargets(final ModifiableType
      modifiableType, final String... productTypes) {
    switch (modifiableType) {
      case ACCESSORIES:
        return (Collection<T>) BaseTarget.overridableTargets(locations, productTypes);
      case SHADES:
        return (Collection<T>) BaseTarget.overridableTargets(zones, productTypes);
      default:
        return Collections.emptyList();
    }
  }

  /**
   * Adds this part's parent location, keyed by its relationship's parent id, then recurses into
   * the parent modifiable. The set therefore collects the whole chain up to the root, and the set
   * itself removes duplicate pairs.
   */
  @Override public void parentLocationChain(final Set<Pair2<Long, AssemblyLocation>> parentLocationSet) {
    final AssemblyLocation parentLocation = parentLocation();
    if (parentLocation != null) {
      parentLocationSet.add(new Pair2<>(relationship().location().parentId, parentLocation));
    }
    final Modifiable parent = parentModifiable();
    if (parent != null) {
      parent.parentLocationChain(parentLocationSet);
    }
  }

  /**
   * In the references mode checked here, and only when no reference pattern exists, a generated
   * reference is tried first. A null from the generator falls back to the inherited reference.
   */
  @Override public String reference() {
    if (Model.instance().referencesMode() == ReferencesMode.STRESSLESS && !hasReferencePattern()) {
      final String stresslessReference =
          StresslessTextsUtils.stresslessReference(this);
      if (stresslessReference != null) {
        return stresslessReference;
      }
    }
    return super.reference();
  }

  /**
   * With copy set, the stored target is a copy, so this accessory does not share it with the
   * source. The entry is keyed by target.id(), so a target with an existing id replaces the old
   * one. A target whose class does not match the type throws ClassCastException. Unsupported types
   * throw IllegalArgumentException.
   */
  @Override public
      void saveTarget(final ModifiableType modifiableType,
                      final BaseTarget target, final boolean copy) {
    switch (modifiableType) {
      case ACCESSORIES:
        @SuppressWarnings("CastToConcreteClass")
        AssemblyLocation location = (AssemblyLocation) target;
        if (copy) {
          location = location.copy();
        }
        locations.put(target.id(), location);
        location.setTargetedModifiables(configuration(), this);
        break;
      case SHADES:
        @SuppressWarnings("CastToConcreteClass") Zone zone = (Zone) target;
        if (copy) {
          zone = zone.copy();
        }
        zones.put(target.id(), zone);
        zone.setTargetedModifiables(configuration(), this);
        break;
      default:
        throw new IllegalArgumentException("Unsupported modifiable type : " + modifiableType);
    }
  }

  /**
   * null becomes zero, so callers can add these amounts without null checks. The same applies to
   * the three getters below.
   */
  @Override public BigDecimal startingEcomobilier() {
    return startingEcomobilier == null ? BigDecimal.ZERO : startingEcomobilier;
  }

  @Override public BigDecimal startingEcotax() {
    return startingEcotax == null ? BigDecimal.ZERO : startingEcotax;
  }

  @Override public BigDecimal startingPrice() {
    return startingPrice == null ? BigDecimal.ZERO : startingPrice;
  }

  @Override public BigDecimal startingPromoPrice() {
    return startingPromoPrice == null ? BigDecimal.ZERO : startingPromoPrice;
  }

  /**
   * Returns the live maps, so writes through the result change this accessory's targets. Other
   * modifiable types get an empty immutable map.
   */
  @Override @SuppressWarnings("unchecked") public <T extends BaseTarget> Map<Long, T> targets(
      final ModifiableType modifiableType) {
    switch (modifiableType) {
      case ACCESSORIES:
        return (Map<Long, T>) (Map) locations;
      case SHADES:
        return (Map<Long, T>) (Map) zones;
      default:
        return Collections.emptyMap();
    }
  }

  /**
   * Keeps the current relationship.
   */
  @Override public final Accessory copy() {
    return copy(relationship());
  }

  /**
   * Does nothing beyond copying with the given relationship. This class adds no runtime info of
   * its own to strip.
   */
  @Override public Accessory copyWithoutRuntimeInfo(final PartInstance relationship) {
    return copy(relationship);
  }

  /**
   * Picks the raw x, y or z value, and any other Dimension value throws. The value is converted
   * from the catalog to the requested system, and a null conversion result is reported as zero.
   */
  public BigDecimal getDimension(final Dimension dimension,
                                 final MeasurementSystem system) {
    final BigDecimal dim;
    switch (dimension) {
      case X:
        dim = x;
        break;
      case Y:
        dim = y;
        break;
      case Z:
        dim = z;
        break;
      default:
        throw new IllegalArgumentException("Dimension " + dimension + " is not available on " + this);
    }
    final BigDecimal convertedDim = MeasurementSystem.convertDimension(catalog(), dim, system);
    return convertedDim == null ? BigDecimal.ZERO : convertedDim;
  }

  /**
   * A non-modular accessory is never modular. When the flag is true, the answer is true without
   * looking at the configuration. Otherwise the answer depends on the configuration: with the
   * stored flag set and a non-modular configuration, isModular(true) gives true but
   * isModular(false) gives false.
   */
  public boolean isModular(final boolean accountConfiguration) {
    if (!isModular) {
      return false;
    }
    if (accountConfiguration) {
      return true;
    }
    final Configuration configuration = configuration();
    return configuration == null || configuration.isModular();
  }

  /**
   * Rebuilds the accessory through a fresh temp-data object, then adds what the constructor cannot
   * take. Targets are copied one by one through saveTarget, which gives the copy its own
   * instances. Male locations and override values are added as the same objects. The map and list
   * themselves are new.
   */
  public final Accessory copy(final PartInstance relationship) {
    final AccessoryTempData accessoryTempData = new AccessoryTempData();
    fillTempData(accessoryTempData, relationship);
    accessoryTempData.commercialDescription = commercialDescription;
    accessoryTempData.technicalDescription = technicalDescription;
    accessoryTempData.productAdvantages = productAdvantages;
    accessoryTempData.isModular = isModular;
    accessoryTempData.isEmpty = isEmpty;
    accessoryTempData.isIncludedInDimensions = isIncludedInDimensions;
    accessoryTempData.extendClickableArea = extendClickableArea;
    accessoryTempData.isSelectable = isSelectable;
    accessoryTempData.typeFromClassifier = typeFromClassifier;
    accessoryTempData.surface = surface;
    accessoryTempData.weight = weight;
    accessoryTempData.shadeOpacityStyle = shadeOpacityStyle;
    accessoryTempData.shadeRotationStyle = shadeRotationStyle;
    // Merges into the temp object the fresh AccessoryTempData creates, rather than handing over
    // this accessory's VolumeCheckerData.
    accessoryTempData.volumeCheckerTempData.mergeWith(volumeCheckerData);
    accessoryTempData.hasIncrementalAnchorId = hasIncrementalAnchorId;
    accessoryTempData.x = x;
    accessoryTempData.y = y;
    accessoryTempData.z = z;
    accessoryTempData.startingPrice = startingPrice;
    accessoryTempData.startingEcomobilier = startingEcomobilier;
    accessoryTempData.startingEcotax = startingEcotax;
    accessoryTempData.startingPromoPrice = startingPromoPrice;
    final Accessory copy = new Accessory(accessoryTempData);
    copyExtraInfoIn(copy);
    // Goes through set on the copy's own Transformations instance, so the two accessories do not
    // share one transformations field.
    copy.setTransformations(transformations);

    for (final AssemblyLocation location : locations.values()) {
      copy.saveTarget(ModifiableType.ACCESSORIES, location, true);
    }
    for (final Zone zone : zones.values()) {
      copy.saveTarget(ModifiableType.SHADES, zone, true);
    }
    copy.type = type;
    copy.maleLocations.addAll(maleLocations);
    copy.targetOverrides.putAll(targetOverrides);
    copy.isConstructionDataReady = isConstructionDataReady;
    return copy;
  }

  /**
   * Returns 0 for every part, so runtime info never orders accessories.
   */
  @Override public int compareRuntimeInfo(final BasePart<?, ?> part) {
    return 0;
  }

  /**
   * Labels file info with the type name "accessory" and the part id.
   */
  @Override public Pair2<String, Long> getFileableInfoInternal() {
    return new Pair2<>("accessory", id());
  }

  /**
   * The live list, so changes made by callers alter the male locations this accessory matches
   * with.
   */
  public final List<AssemblyMaleLocation> getMaleLocations() {
    return maleLocations;
  }

  public final ServerProductType getType() {
    return type;
  }

  public boolean hasIncrementalAnchorId() {
    return hasIncrementalAnchorId;
  }

  /**
   * Passes no product types to overridableTargets.
   */
  public boolean hasShades() {
    return !overridableTargets(ModifiableType.SHADES).isEmpty();
  }

  /**
   * The relationship id is the key under which children, such as the shades read by emptyZones,
   * find this part.
   */
  @Override public long idAsParent() {
    return relationship().id();
  }

  @Override public boolean isConstructionDataReady() {
    return isConstructionDataReady;
  }

  /**
   * Both recap answers come from global flags in ModelConfiguration, so they are the same for
   * every accessory.
   */
  @Override public boolean isDisplayedInRecapIfNotOverridable() {
    return ModelConfiguration.areNonConfigurableAccessoriesDisplayedInRecap;
  }

  @Override public boolean isDisplayedInRecapInternal() {
    return ModelConfiguration.areAccessoriesDisplayedInRecap;
  }

  /**
   * The same level the nested Comparator sorts by.
   */
  @Override public long level() {
    return relationship().location().level;
  }

  @Override public ModifiableType modifiableType() {
    return ModifiableType.ACCESSORIES;
  }

  @Override public ModuleManager moduleManager() {
    return moduleManager;
  }

  /**
   * The cast throws ClassCastException if the parent target is not an AssemblyLocation.
   */
  @Override public AssemblyLocation parentLocation() {
    return (AssemblyLocation) parentTarget();
  }

  @Override public ConfigurationPartType partType() {
    return ConfigurationPartType.accessory;
  }

  /**
   * Combines the type given through setType with the type from the classifier. Before setType is
   * called, the type is null.
   */
  public final ProductType productType() {
    return ServerProductType.getProductType(type, typeFromClassifier);
  }

  /**
   * Returns the inherited typeId, which is separate from the type field.
   */
  public final Long productTypeId() {
    return this.typeId;
  }

  /**
   * A one-way switch. This class offers no way to clear it.
   */
  @Override public void setConstructionDataReady() {
    isConstructionDataReady = true;
  }

  public final void setTransformations(final Transformations transformations) {
    this.transformations.set(transformations);
  }

  public final void setType(final ServerProductType type) {
    this.type = type;
  }

  @Override public ShadeOpacityStyle shadeOpacityStyle() {
    return shadeOpacityStyle;
  }

  @Override public ShadeRotationStyle shadeRotationStyle() {
    return shadeRotationStyle;
  }

  @Override public SortingOrder sortingOrder(final ItemSorting itemSorting) {
    return itemSorting.accessories;
  }

  @Override public BigDecimal surface() {
    return surface;
  }

  @Override public Taggable.TaggableType taggableType() {
    return Taggable.TaggableType.ACCESSORY;
  }

  @Override public String targetOverrideType() {
    return "accessory";
  }

  @Override public Map<Pair2<ModifiableType, Long>, BaseTargetOverride> targetOverrides() {
    return targetOverrides;
  }

  public final Transformations transformations() {
    return transformations;
  }

  public final VolumeCheckerData volumeCheckerData() {
    return volumeCheckerData;
  }

  @Override public BigDecimal weight() {
    return weight;
  }

  /**
   * A live view of the zone map values, with the same backing as allTargets for SHADES.
   */
  @Override public Collection<Zone> zones() {
    return allTargets(ModifiableType.SHADES);
  }

  /**
   * A mutable holder read by the constructor and filled by copy. Surface and x, y, z default to
   * zero, the shade styles to DEACTIVATED and the classifier type to DEFAULT. Weight and the
   * starting amounts default to null.
   */
  static public class AccessoryTempData extends PartTempData {
    public String commercialDescription;
    public String technicalDescription;
    public String productAdvantages;
    public boolean isModular;
    public boolean isEmpty;
    public boolean isIncludedInDimensions;
    public boolean extendClickableArea;
    public boolean isSelectable;
    public BigDecimal surface = BigDecimal.ZERO;
    public BigDecimal weight;
    public ShadeOpacityStyle shadeOpacityStyle = ShadeOpacityStyle.DEACTIVATED;
    public ShadeRotationStyle shadeRotationStyle = ShadeRotationStyle.DEACTIVATED;
    public final VolumeCheckerData.VolumeCheckerDataTempData volumeCheckerTempData =
        new VolumeCheckerData.VolumeCheckerDataTempData();
    public ProductType typeFromClassifier = ProductType.DEFAULT;
    public boolean hasIncrementalAnchorId;
    public BigDecimal x = BigDecimal.ZERO;
    public BigDecimal y = BigDecimal.ZERO;
    public BigDecimal z = BigDecimal.ZERO;
    public BigDecimal startingPrice;
    public BigDecimal startingEcomobilier;
    public BigDecimal startingEcotax;
    public BigDecimal startingPromoPrice;
  }

  /**
   * Orders accessories by the level of their relationship location through
   * Comparisons.nullsafeCompare.
   */
  public static class Comparator
      implements java.util.Comparator<Accessory> {

    @Override public int compare(final Accessory accessory,
                        final Accessory accessory2) {
      return Comparisons.nullsafeCompare(accessory.relationship().location().level,
          accessory2.relationship().location().level);
    }
  }
}
