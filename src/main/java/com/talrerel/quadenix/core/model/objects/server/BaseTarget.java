/*
 * Models a target whose persisted fields come from a TargetTempData snapshot. Several of its
 * values (name, guidance, one or more config targets, position, recap visibility and
 * price-category linking) are read either from its own fields or, once setTargetedModifiables has
 * supplied a configuration, from that configuration's targetValueInternal for the matching
 * override type. Static helpers pick targets out of an id-keyed map, optionally keeping only
 * overridable ones and only those the subclass's matches accepts. The constructor and fillTempData
 * move the persisted fields in and out of the snapshot, and fillExtraInformation carries the photo
 * and documents state to another instance. Equality uses class and id, hashing uses id, and
 * ordering mixes id with the catalog's sorting order, cached on first use.
 */
package com.talrerel.quadenix.core.model.objects.server;

import com.talrerel.quadenix.core.model.enums.SortingOrder;
import com.talrerel.quadenix.core.model.interfaces.Modifiable;
import com.talrerel.quadenix.core.model.interfaces.photos.PhotoableSingle;
import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.runtime.ItemSorting;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.util.DateUtils;
import app.util.Pair2;
import app.util.TextUtils2;

public abstract class BaseTarget
    implements Comparable<BaseTarget>,
        PhotoableSingle,
        Serializable,
        ItemSorting.Sortable {
  public final boolean isMasterTarget;
  /** When true, auto-apply is linked to other targets sharing one of the config targets. */
  public final boolean isLinkedToSimilarTargets;
  /**
   * Raw value; isLinkedUsingPriceCategories() returns the configuration's value instead when a
   * configuration is targeted.
   */
  private final boolean isLinkedUsingPriceCategories;
  /**
   * Filled lazily by getFileableInfo; setting it back to null makes the next call recompute it.
   */
  public Pair2<String, Long> fileableInfo;

  private final long id;
  private final String name;
  private final String configTarget;
  /**
   * Built once from configTarget at construction, so the raw string and raw set always describe
   * the same targets.
   */
  private final Set<String> configTargets;
  private final String guidance;
  private final int position;
  private final boolean isVisibleInRecap;
  private final boolean autoAddOnTheme;
  private final boolean filterable;
  private final boolean autoApplyEverywhere;
  private final boolean autoApplyOnModule;
  private final Catalog catalog;
  private Photo photo;
  /**
   * The only constructor-supplied value that can change later, through setOverridable;
   * overridableTargets reads the current value.
   */
  private boolean overridable;
  private boolean areDocumentsFilled;
  /**
   * When non-null, every override-aware getter passes this target, targetedAccessory and an
   * OverrideType to this configuration instead of reading its own field.
   */
  public Configuration targetedConfiguration;

  public Accessory targetedAccessory;
  /**
   * Stays null until the first sortingOrderWithCache call, and also stays null if sortingOrder
   * returns null, so that lookup is repeated on each call.
   */
  private SortingOrder cachedSorting;

  public BaseTarget(final TargetTempData data) {
    this.id = data.id;
    this.name = data.name;
    this.configTarget = data.configTarget;
    this.configTargets = TextUtils2.splitToSet(this.configTarget);
    this.guidance = data.guidance;
    this.position = data.position;
    this.isVisibleInRecap = data.isVisibleInRecap;
    this.overridable = data.overridable;
    this.filterable = data.filterable;
    this.autoAddOnTheme = data.autoAddOnTheme;
    this.isMasterTarget = data.isMasterTarget;
    this.isLinkedToSimilarTargets = data.isLinkedToSimilarTargets;
    this.isLinkedUsingPriceCategories = data.isLinkedUsingPriceCategories;
    autoApplyOnModule = data.autoApplyOnModule;
    // Derived: autoApplyOnModule implies autoApplyEverywhere. For example, data with
    // autoApplyEverywhere=false and autoApplyOnModule=true gives true here, and fillTempData then
    // writes true back to the snapshot.
    autoApplyEverywhere = data.autoApplyEverywhere || autoApplyOnModule;
    catalog = data.catalog;
  }

  /**
   * Overridable targets, in any order. Can filter out targets that don't match a set of expected
   * strings. When {@code searches} is null or has no elements, we won't do any filtering.
   */
  public static <T extends BaseTarget> Collection<T> overridableTargets(
      final Map<Long, T> targets, final String... searches) {
    return targetsInternal(targets, false, searches);
  }

  /**
   * All targets, overridable or not, in any order. Can filter out targets that don't match a set
   * of expected strings. When {@code searches} is null or has no elements, we won't do any
   * filtering.
   */
  public static <T extends BaseTarget> Collection<T> targets(
      final Map<Long, T> targets, final String... searches) {
    return targetsInternal(targets, true, searches);
  }

  /**
   * When no searches are done, return every kept target from <code>targets</code>. <br>
   * When <code>searches</code> is not null and not empty, return only the kept targets that match
   * them.
   *
   * @param targets Targets to filter.
   * @param includeAll Keep non overridable targets too; otherwise only overridable ones are kept.
   * @param searches Searches that we'll apply to each target to look for matches.
   */
  private static <T extends BaseTarget> Collection<T> targetsInternal(
      final Map<Long, T> targets,
      final boolean includeAll,
      final String... searches) {
    // A new list is built on every call, so callers can change the result without touching the
    // map.
    final Collection<T> targetsInternal = new ArrayList<>();
    final List<String> searchList;
    // Null and empty searches both disable filtering; calling overridableTargets(map) with no
    // search strings passes an empty array and so gets searchList == null.
    if (searches != null && searches.length > 0) {
      searchList = Arrays.asList(searches);
    } else {
      searchList = null;
    }
    // The result follows the iteration order of the map's values, which is why no order is
    // promised.
    for (final T target : targets.values()) {
      // Both conditions must hold. With includeAll false, a non-overridable target is dropped
      // before matches is ever called.
      if ((includeAll || target.overridable())
          && (searchList == null || target.matches(searchList))) {
        targetsInternal.add(target);
      }
    }
    return targetsInternal;
  }

  public final String configTarget() {
    // The configuration's result is cast to String, so it must return a String (or null) for
    // CONFIG_TARGET.
    return (targetedConfiguration == null)
        ? configTarget
        : (String)
            targetedConfiguration.targetValueInternal(
                this, targetedAccessory, BaseTargetOverride.OverrideType.CONFIG_TARGET);
  }

  @SuppressWarnings("unchecked")
  public final Set<String> configTargets() {
    // The unchecked cast is needed because targetValueInternal returns Object.
    return (targetedConfiguration == null)
        ? configTargets
        : (Set<String>)
            targetedConfiguration.targetValueInternal(
                this, targetedAccessory, BaseTargetOverride.OverrideType.CONFIG_TARGETS);
  }

  public abstract boolean matches(final Collection<String> searches);

  public final boolean autoAddOnTheme() {
    return autoAddOnTheme;
  }

  /**
   * Copies only runtime state, meaning the documents flag and the photo. The photo goes through
   * other.setPhoto, so any subclass override of setPhoto runs.
   */
  public final void fillExtraInformation(final BaseTarget other) {
    other.areDocumentsFilled = areDocumentsFilled;
    other.setPhoto(photo);
  }

  /**
   * Writes back every constructor input except configTargets, which the constructor rebuilds from
   * configTarget. The current overridable value is written, including any change made by
   * setOverridable.
   */
  public final void fillTempData(final TargetTempData tempData) {
    tempData.id = id;
    tempData.name = name;
    tempData.configTarget = configTarget;
    tempData.guidance = guidance;
    tempData.position = position;
    tempData.isVisibleInRecap = isVisibleInRecap;
    tempData.overridable = overridable;
    tempData.filterable = filterable;
    tempData.autoAddOnTheme = autoAddOnTheme;
    tempData.isMasterTarget = isMasterTarget;
    tempData.isLinkedToSimilarTargets = isLinkedToSimilarTargets;
    tempData.isLinkedUsingPriceCategories = isLinkedUsingPriceCategories;
    tempData.autoApplyEverywhere = autoApplyEverywhere;
    tempData.autoApplyOnModule = autoApplyOnModule;
    tempData.catalog = catalog;
  }

  public abstract Modifiable.ModifiableType modifiableType();

  public final boolean autoApplyOnModuleOnly() {
    return autoApplyOnModule;
  }

  public final boolean autoApplyEverywhere() {
    return autoApplyEverywhere;
  }

  @Override
  public final Pair2<String, Long> getFileableInfo() {
    // If getFileableInfoInternal returns null, the field stays null and the subclass method is
    // called again next time.
    if (fileableInfo == null) {
      fileableInfo = getFileableInfoInternal();
    }
    return fileableInfo;
  }

  public abstract Pair2<String, Long> getFileableInfoInternal();

  public final boolean filterable() {
    return filterable;
  }

  public boolean isRemovable() {
    return false;
  }

  public final long id() {
    return id;
  }

  public final boolean overridable() {
    return overridable;
  }

  public final String name() {
    // Override-aware; getRawName returns the stored name even while a configuration is targeted.
    return targetedConfiguration == null
        ? name
        : (String)
            targetedConfiguration.targetValueInternal(
                this, targetedAccessory, BaseTargetOverride.OverrideType.NAME);
  }

  public String getRawName() {
    return name;
  }

  public final String guidance() {
    return targetedConfiguration == null
        ? guidance
        : (String)
            targetedConfiguration.targetValueInternal(
                this, targetedAccessory, BaseTargetOverride.OverrideType.GUIDANCE);
  }

  public final boolean isLinkedUsingPriceCategories() {
    // The configuration's result is cast to Boolean and unboxed, so it must be non-null for this
    // type; the same holds for isVisibleInRecap and sortingPosition.
    return targetedConfiguration == null
        ? isLinkedUsingPriceCategories
        : (Boolean)
            targetedConfiguration.targetValueInternal(
                this,
                targetedAccessory,
                BaseTargetOverride.OverrideType.IS_LINKED_USING_PRICE_CATEGORIES);
  }

  public final boolean isVisibleInRecap() {
    return targetedConfiguration == null
        ? isVisibleInRecap
        : (Boolean)
            targetedConfiguration.targetValueInternal(
                this,
                targetedAccessory,
                BaseTargetOverride.OverrideType.IS_VISIBLE_IN_RECAP);
  }

  public final boolean isZone() {
    return modifiableType() == Modifiable.ModifiableType.SHADES;
  }

  public final boolean isLocation() {
    return modifiableType() == Modifiable.ModifiableType.ACCESSORIES;
  }

  public final void setOverridable(final boolean overridable) {
    this.overridable = overridable;
  }

  @Override
  public String toString() {
    // Uses the stored name, not the override-aware name().
    return name
        + (overridable ? " is overridable" : " not overridable")
        + " ("
        + id
        + ")";
  }

  @Override
  public int hashCode() {
    // The hash depends only on id. This stays consistent with equals, which additionally requires
    // the same runtime class.
    return DateUtils.combineHash(0, id);
  }

  @Override
  public boolean equals(final Object rhs) {
    return rhs != null
        && rhs.getClass().equals(getClass())
        && ((BaseTarget) rhs).id == this.id;
  }

  public abstract String targetAsString();

  /**
   * Sorting order of this target in its catalog's sorting, cached after the first call, using
   * {@link SortingOrder#NAME_ASC} when {@link #sortingOrder(ItemSorting)} gives none.
   */
  public final SortingOrder sortingOrderWithCache() {
    // Requires a non-null catalog, because its sorting is read on the first call.
    if (cachedSorting == null) {
      cachedSorting = sortingOrder(catalog.sorting());
    }
    // The NAME_ASC fallback is not stored in the cache.
    return cachedSorting == null ? SortingOrder.NAME_ASC : cachedSorting;
  }

  /**
   * Override this method to provide other sorting orders used to compare different targets of this
   * type.
   *
   * <p>Do not use directly, but instead call {@link #sortingOrderWithCache()}, which will handle
   * default behavior.
   */
  public abstract SortingOrder sortingOrder(ItemSorting sorting);

  /**
   * Passing a null configuration makes every override-aware getter return the stored fields again.
   */
  public void setTargetedModifiables(final Configuration targetedConfig, final Accessory targetedAccess) {
    targetedConfiguration = targetedConfig;
    targetedAccessory = targetedAccess;
  }

  /** Value of the given type on this target, ignoring any override. */
  public Object rawValueOf(final BaseTargetOverride.OverrideType type) {
    // Every type except ROTATION_INCREMENT is answered, because a target has no rotation
    // increment; that type falls to the IllegalArgumentException.
    switch (type) {
      case NAME:
        return name;
      case CONFIG_TARGET:
        return configTarget;
      case CONFIG_TARGETS:
        return configTargets;
      case GUIDANCE:
        return guidance;
      case IS_VISIBLE_IN_RECAP:
        return isVisibleInRecap;
      case IS_LINKED_USING_PRICE_CATEGORIES:
        return isLinkedUsingPriceCategories;
      case POSITION:
        return position;
      default:
        throw new IllegalArgumentException("Unsupported override type " + type);
    }
  }

  @Override
  public Photo photo() {
    return photo;
  }

  @Override
  public void setPhoto(final Photo photo) {
    this.photo = photo;
  }

  @Override
  public boolean areDocumentsFilled() {
    return areDocumentsFilled;
  }

  @Override
  public void setDocumentsFilled() {
    this.areDocumentsFilled = true;
  }

  @Override
  public int compareTo(final BaseTarget another) {
    // An id tie only decides the result when both targets agree on isZone, and then the result is
    // 0. Otherwise, including when the ids differ, the order comes from ItemSorting with this
    // receiver's sorting order. For example, a zone and a non-zone target with the same id are
    // ordered by sorting order, not treated as equal.
    if (isZone() == another.isZone()) {
      final int comparison = DateUtils.compareNullable(id, another.id);
      if (comparison == 0) {
        return comparison;
      }
    }
    return ItemSorting.compare(this, another, sortingOrderWithCache());
  }

  @Override
  public String sortingName() {
    return name();
  }

  @Override
  public BigDecimal sortingPrice() {
    // Price and family are constant for targets, so sorting orders based on them cannot separate
    // two targets.
    return BigDecimal.ZERO;
  }

  @Override
  public String sortingFamily() {
    return "";
  }

  @Override
  public int sortingPosition() {
    return (targetedConfiguration == null)
        ? position
        : (Integer)
            targetedConfiguration.targetValueInternal(
                this, targetedAccessory, BaseTargetOverride.OverrideType.POSITION);
  }

  public final Pair2<Boolean, Boolean> shouldLinkAutoApplyTo(final BaseTarget target) {
    // The first element reports whether auto-apply links to target; the second reports whether
    // that answer came from comparing config targets. The same id gives (true, false). Otherwise,
    // only this target's isLinkedToSimilarTargets flag decides whether the override-aware
    // config-target sets of both targets are checked with DateUtils.containsAny.
    if (target.id == id) {
      return new Pair2<>(true, false);
    } else if (isLinkedToSimilarTargets) {
      return new Pair2<>(DateUtils.containsAny(configTargets(), target.configTargets()), true);
    } else return new Pair2<>(false, false);
  }

  /**
   * Mutable carrier whose fields match what the constructor reads and what fillTempData writes.
   */
  public static class TargetTempData {
    public long id;
    public String name;
    public String configTarget;
    public String guidance;
    public int position;
    public boolean isVisibleInRecap;
    public boolean overridable;
    public boolean filterable;
    public boolean autoAddOnTheme;
    public boolean isMasterTarget;
    public boolean isLinkedToSimilarTargets;
    public boolean isLinkedUsingPriceCategories;
    public boolean autoApplyEverywhere;
    public boolean autoApplyOnModule;
    public Catalog catalog;
  }
}
