/*
 * Models an attachment point on an assembly. It is built once from a LocationTempData holder and
 * never changes afterwards. When a configuration is targeted, its orientation and mirror flags are
 * read relative to the parent location of the targeted accessory, so a location under a mirrored
 * parent reads as flipped on that axis. The static filter pairs locations with saved part targets
 * by internal id. copy() sends all fields through a fresh holder, and the other overrides use the
 * internal id for matching, display and comparison.
 */
package com.talrerel.quadenix.core.model.objects.server;

import com.talrerel.quadenix.core.model.enums.SortingOrder;
import com.talrerel.quadenix.core.model.enums.assembly.LocationOrientation;
import com.talrerel.quadenix.core.model.interfaces.Modifiable;
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance;
import com.talrerel.quadenix.core.model.objects.runtime.ItemSorting;

import app.accessories.PriceAccessor;
import app.accessories.PriceAccessorExtended;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import app.util.Pair2;

import app.functional.Function;

public class AssemblyLocation extends BaseTarget {
  // --------------------- Instance memory
  private final String zonesGuidance;
  private final String internalId;
  private final boolean removable;
  private final boolean rotatable;
  private final boolean allowParentRotation;
  private final boolean allowShadePanel;
  private final LocationOrientation orientation;
  private final boolean isMirroringXAxis;
  private final boolean isMirroringYAxis;
  private final boolean isMirroringZAxis;
  private final AssemblyTags tags;

  /* ----------------- Memory facility
  ---------------------------------------------- */

  public AssemblyLocation(final LocationTempData tempData) {
    // The base class reads its shared target fields from the same holder first. The tags object is
    // kept by reference, not copied.
    super(tempData);
    this.zonesGuidance = tempData.zonesGuidance;
    this.internalId = tempData.internalId;
    this.removable = tempData.removable;
    this.rotatable = tempData.rotatable;
    this.allowParentRotation = tempData.allowParentRotation;
    this.allowShadePanel = tempData.allowShadePanel;
    this.orientation = tempData.orientation;
    this.isMirroringXAxis = tempData.isMirroringXAxis;
    this.isMirroringYAxis = tempData.isMirroringYAxis;
    this.isMirroringZAxis = tempData.isMirroringZAxis;
    this.tags = tempData.tags;
  }

  // --------------------- Override logic
  // Inverts the value when the parent location of the targeted accessory is mirrored on the selected axis
  private boolean correctedMirrorValue(
      final boolean mirrorValue, final Function<AssemblyLocation, Boolean> mirrorSelector) {
    // Each of the three guards returns the stored flag unchanged. So without a targeted
    // configuration, accessory or parent location, the value is the one loaded from the temp data.
    if (this.targetedConfiguration == null) {
      return mirrorValue;
    }
    final Accessory accessory = this.targetedAccessory;
    if (accessory == null) {
      return mirrorValue;
    }
    final AssemblyLocation parentLocation = accessory.parentLocation();
    if (parentLocation == null) {
      return mirrorValue;
    }
    return mirrorSelector.call(parentLocation).booleanValue() ? !mirrorValue : mirrorValue;
  }

  /**
   * Maps each location's numeric id to the saved part target whose compatibility key equals the
   * location's internal id, and leaves out locations with no match. For example, saved targets
   * keyed "a" and "b" with locations (id 7, "a") and (id 9, "c") give {7 -> target "a"}. If two
   * saved targets share a key, the later one wins.
   */
  public static Map<Long, PartInstance.PartTarget> filterOverridableTargets(
      final Collection<AssemblyLocation> target, final Collection<PartInstance.PartTarget> saved) {
    final Map<Long, PartInstance.PartTarget> mapTarget = new HashMap<>();
    final Map<String, PartInstance.PartTarget> mapSaved = new HashMap<>();
    for (final PartInstance.PartTarget partTarget : saved) {
      mapSaved.put(partTarget.targetForCompatibility(), partTarget);
    }
    for (final AssemblyLocation assemblyLocation : target) {
      if (mapSaved.containsKey(assemblyLocation.internalId)) {
        mapTarget.put(assemblyLocation.id(), mapSaved.get(assemblyLocation.internalId));
      }
    }
    return mapTarget;
  }

  /**
   * fillTempData fills the base fields before the subclass fields are copied. fillExtraInformation
   * runs on the finished instance. The original and the copy share one tags object.
   */
  public AssemblyLocation copy() {
    final AssemblyLocation.LocationTempData tempData = new LocationTempData();
    this.fillTempData(tempData);
    tempData.zonesGuidance = zonesGuidance;
    tempData.internalId = internalId;
    tempData.removable = removable;
    tempData.rotatable = rotatable;
    tempData.allowParentRotation = allowParentRotation;
    tempData.allowShadePanel = allowShadePanel;
    tempData.orientation = orientation;
    tempData.isMirroringXAxis = isMirroringXAxis;
    tempData.isMirroringYAxis = isMirroringYAxis;
    tempData.isMirroringZAxis = isMirroringZAxis;
    tempData.tags = tags;
    final AssemblyLocation assemblyLocation = new AssemblyLocation(tempData);
    this.fillExtraInformation(assemblyLocation);
    return assemblyLocation;
  }

  /* ----------------- Getters
  -------------------------------------------------------- */

  public final boolean isModularLocation(final Accessory replacerAccessory) {
    // A targeted configuration that is not modular rules out modularity at once. Otherwise, with
    // no replacer, any corrected orientation other than UNKNOWN counts as modular, and with a
    // replacer its isModular(true) decides.
    if (this.targetedConfiguration != null && !this.targetedConfiguration.isModular()) {
      return false;
    }
    if (replacerAccessory == null) {
      return this.orientation() != LocationOrientation.UNKNOWN;
    } else {
      return replacerAccessory.isModular(true);
    }
  }

  // Flips the orientation along the axes on which the parent location is mirrored
  public final LocationOrientation orientation() {
    if (this.targetedConfiguration == null) {
      return this.orientation;
    }

    final Accessory accessory = targetedAccessory;
    if (accessory == null) {
      return this.orientation;
    }

    final AssemblyLocation assemblyLocation = accessory.parentLocation();
    if (assemblyLocation == null) {
      return this.orientation;
    }

    // The parent's public mirror getters are corrected against its own targeted accessory, so
    // flips compose up the parent chain. For example, TOP becomes BOTTOM when the parent reads as
    // Y-mirrored, but stays TOP if the grandparent's Y mirror cancels the parent's stored one.
    // START and UNKNOWN never flip.
    switch (this.orientation) {
      case UNKNOWN:
        return LocationOrientation.UNKNOWN;
      case TOP:
        return assemblyLocation.isMirroringYAxis() ? LocationOrientation.BOTTOM : this.orientation;
      case BOTTOM:
        return assemblyLocation.isMirroringYAxis() ? LocationOrientation.TOP : this.orientation;
      case FRONT:
        return assemblyLocation.isMirroringZAxis() ? LocationOrientation.BACK : this.orientation;
      case BACK:
        return assemblyLocation.isMirroringZAxis() ? LocationOrientation.FRONT : this.orientation;
      case LEFT:
        return assemblyLocation.isMirroringXAxis() ? LocationOrientation.RIGHT : this.orientation;
      case RIGHT:
        return assemblyLocation.isMirroringXAxis() ? LocationOrientation.LEFT : this.orientation;
      case START:
        return LocationOrientation.START;
      default:
        return LocationOrientation.UNKNOWN;
    }
  }

  /**
   * Locations report no rotation increment override. Every other override type is resolved by the
   * base class.
   */
  @Override
  public Object rawValueOf(final BaseTargetOverride.OverrideType type) {
    if (type == BaseTargetOverride.OverrideType.ROTATION_INCREMENT) {
      return null;
    }
    return super.rawValueOf(type);
  }

  public final String zonesGuidance() {
    return zonesGuidance;
  }

  public final boolean isRotatable() {
    return this.rotatable;
  }

  public final boolean allowParentRotation() {
    return this.allowParentRotation;
  }

  public final boolean allowShadePanel() {
    return this.allowShadePanel;
  }

  @Override
  public final boolean isRemovable() {
    return this.removable;
  }

  @Override
  public Modifiable.ModifiableType modifiableType() {
    return Modifiable.ModifiableType.ACCESSORIES;
  }

  public final String internalId() {
    return internalId;
  }

  /**
   * Each axis getter passes its stored flag with the selector named for the same axis. The result
   * is inverted when that selector returns true for the parent location.
   */
  public final boolean isMirroringXAxis() {
    return correctedMirrorValue(isMirroringXAxis, PriceAccessor.selectorMirrorX);
  }

  public final boolean isMirroringYAxis() {
    return correctedMirrorValue(isMirroringYAxis, PriceAccessorExtended.selectorMirrorY);
  }

  public final boolean isMirroringZAxis() {
    return correctedMirrorValue(isMirroringZAxis, PriceAccessorExtended.selectorMirrorZ);
  }

  public final AssemblyTags tags() {
    return this.tags;
  }

  /* ----------------- Real stuff ----------------------------------------------
  */

  @Override
  public boolean matches(final Collection<String> target) {
    // Matches by membership of the internal id in the given collection, so an empty collection
    // never matches.
    return target.contains(this.internalId);
  }

  @Override
  public String targetAsString() {
    return internalId;
  }

  /**
   * The key pairs a fixed kind label with the numeric id, not with the internal id.
   */
  @Override
  public Pair2<String, Long> getFileableInfoInternal() {
    return new Pair2<>("accessorization::location", this.id());
  }

  @Override
  public SortingOrder sortingOrder(final ItemSorting sorting) {
    return sorting.assemblyLocations;
  }

  /* ----------------- Others
  ----------------------------------------------------- */

  @Override
  public String toString() {
    return super.toString() + " Internal id : " + internalId;
  }

  /* ---------------------------------------------------------------------------------------
  Tempdata
  ---------------------------------------------------------------------------------------- */

  public static final class LocationTempData extends TargetTempData {
    /**
     * Mutable holder that the constructor reads once and that copy() fills. Any field left unset
     * keeps its Java default of null or false.
     */
    public String zonesGuidance;
    public String internalId;
    public boolean removable;
    public boolean rotatable;
    public boolean allowParentRotation;
    public boolean allowShadePanel;
    public LocationOrientation orientation;
    public boolean isMirroringXAxis;
    public boolean isMirroringYAxis;
    public boolean isMirroringZAxis;
    public AssemblyTags tags;
  }
}
