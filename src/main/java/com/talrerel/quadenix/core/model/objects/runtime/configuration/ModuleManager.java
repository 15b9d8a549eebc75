/*
 * ModuleManager groups the accessories of a Modifiable into a module and answers price, weight,
 * shade and left-to-right position queries for that module. Almost every public query first walks
 * up the parent links with findModuleRoot and delegates to the root's manager, so all members of
 * one module read the same cached lists. The accessory list, shade list and module index are
 * cached behind dirty flags, which invalidateModule and invalidateModuleShades reset when the
 * configuration changes. Price values come from configuration.prices().modules(), which is handed
 * this manager as the Priceable; a null configuration gives zero, null strings, or a direct call.
 */
package com.talrerel.quadenix.core.model.objects.runtime.configuration;

import com.talrerel.quadenix.core.model.enums.assembly.LocationOrientation;
import com.talrerel.quadenix.core.model.enums.prices.PriceDisplayMode;
import com.talrerel.quadenix.core.model.enums.prices.PromoPriceEnabling;
import com.talrerel.quadenix.core.model.enums.prices.TaxMode;
import com.talrerel.quadenix.core.model.enums.prices.UserPriceChoice;
import com.talrerel.quadenix.core.model.interfaces.Modifiable;
import com.talrerel.quadenix.core.model.interfaces.Optionable;
import com.talrerel.quadenix.core.model.interfaces.Priceable;
import com.talrerel.quadenix.core.model.interfaces.Weightable;
import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.server.Accessory;
import com.talrerel.quadenix.core.model.objects.server.AssemblyLocation;
import com.talrerel.quadenix.core.model.objects.server.Catalog;
import com.talrerel.quadenix.core.model.objects.server.Shade;
import com.talrerel.quadenix.core.model.utils.WeightUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.accessories.PriceAccessor;

import app.functional.Function;

import app.util.Pair2;

public class ModuleManager implements Priceable, Weightable {

  /**
   * Returned as the module index of the structure module. The list-building methods also compare
   * it with the root modifiable's idAsParent() to decide whether to add the furniture or the
   * structure.
   */
  private static final int STRUCTURE_INDEX = -1;
  private final Modifiable modifiable;
  /**
   * Cached result of computeModuleIndexFromLeft, valid only while isModuleIndexDirty is false.
   */
  private int moduleIndexFromLeft;
  /**
   * The dirty flags start true, so the first read of each cache computes it.
   */
  private boolean areModuleAccessoriesDirty = true;
  private boolean isModuleIndexDirty = true;
  private boolean areModuleShadesDirty = true;
  /**
   * The same list object is handed out by accessoriesOfModule(), so callers see it cleared and
   * refilled in place when it is recomputed.
   */
  private final List<Accessory> accessoriesOfModule = new ArrayList<>();
  private final List<Shade> shadesOfModule = new ArrayList<>();

  /**
   * Create a new ModuleManager for the given {@code Modifiable}.
   *
   * @param modifiable the {@code Modifiable} whose modules the instance will manage
   */
  public ModuleManager(final Modifiable modifiable) {
    this.modifiable = modifiable;
  }

  /**
   * Find and return the list of accessories belonging to this module.
   *
   * @return The list of accessories belonging to this module
   */
  private List<Accessory> accessoriesOfModuleInternal() {
    // In a modular configuration, only a modular Modifiable collects accessories, so a non-modular
    // root gets an empty list. In a non-modular configuration, every accessory of the
    // configuration belongs to this single module.
    if (areModuleAccessoriesDirty) {
      accessoriesOfModule.clear();
      final Configuration configuration = configuration();
      if (configuration != null) {
        if (configuration.isModular()) {
          if (modifiable.isModular()) {
            findAccessoriesFromModuleRoot(accessoriesOfModule, configuration, modifiable);
          }
        } else {
          accessoriesOfModule.addAll(configuration.accessories().values());
        }
      }
      // The flag is cleared even when the configuration is null, so an empty list stays cached
      // until invalidateModule is called.
      areModuleAccessoriesDirty = false;
    }
    return accessoriesOfModule;
  }

  /**
   * Compute the index of the current module wrt the other modules of the configuration.
   *
   * @return the index of the current module wrt the other modules of the configuration
   */
  private int computeModuleIndexFromLeft() {
    // Without a configuration, the module counts as the structure module.
    final Configuration configuration = configuration();
    if (configuration == null) {
      return STRUCTURE_INDEX;
    }
    Accessory modularAccessoryOnTheLeft = null;
    final List<Accessory> accessoriesOfModule = accessoriesOfModule();
    AssemblyLocation modularLeftAssembly = null;
    // Takes the first accessory of the module that has a modular LEFT location, together with that
    // location.
    for (final Accessory accessory : accessoriesOfModule) {
      modularLeftAssembly = locationOf(configuration, accessory, LocationOrientation.LEFT);
      if (modularLeftAssembly != null) {
        modularAccessoryOnTheLeft = accessory;
        break;
      }
    }

    if (modularAccessoryOnTheLeft != null) {
      // When an accessory sits on that left location, the index is one more than its module's
      // index. For example, a left neighbour in module 2 gives 3. The neighbour's index can in
      // turn recurse further left, and the chain ends at a module with no left neighbour.
      final Accessory accessoryAtLeftLocation =
          configuration.accessoryOnParentAndLocation(
              modularAccessoryOnTheLeft.idAsParent(), modularLeftAssembly.id());
      if (accessoryAtLeftLocation != null) {
        return indexFromAccessoryOnTheLeft(accessoriesOfModule, accessoryAtLeftLocation) + 1;
      }
    }

    // Inner case
    final Modifiable moduleRoot = findModuleRoot().modifiable;
    if (!(moduleRoot instanceof Accessory)) {
      return STRUCTURE_INDEX;
    }
    final Accessory rootAccessory = (Accessory) moduleRoot;
    final AssemblyLocation parentLocation = rootAccessory.parentLocation();
    final Modifiable parentModifiable = rootAccessory.parentModifiable();
    // A root accessory with no parent location or parent modifiable gets index 0.
    if (parentLocation == null || parentModifiable == null) {
      return 0;
    }
    // A level above zero is taken to mean the parent is an accessory, hence the cast. Hanging on
    // the parent's LEFT gives 1, on its RIGHT gives the parent's index plus 1, and any other
    // orientation gives the parent's index unchanged.
    if (parentModifiable.level() > 0L) {
      final Accessory accessoryOnLeft = (Accessory) parentModifiable;
      switch (parentLocation.orientation()) {
        case LEFT:
          return 1;
        case RIGHT:
          return indexFromAccessoryOnTheLeft(accessoriesOfModule, accessoryOnLeft) + 1;
        default:
          return indexFromAccessoryOnTheLeft(accessoriesOfModule, accessoryOnLeft);
      }
    } else {
      // Change level
      final AssemblyLocation leftLocation =
          locationOf(configuration, parentModifiable, LocationOrientation.LEFT);
      if (leftLocation == null) {
        return 1;
      } else if (parentLocation.id() == leftLocation.id()) {
        return 1;
      } else {
        final Accessory modularAccessoryAtLeft =
            configuration.accessoryOnParentAndLocation(
                parentModifiable.idAsParent(), leftLocation.id());
        if (modularAccessoryAtLeft == null) {
          return 1;
        }
        return indexFromAccessoryOnTheLeft(accessoriesOfModule, modularAccessoryAtLeft) + 1;
      }
    }
  }

  /**
   * Called on the module root, so every member of a module reports the same cost price.
   */
  private BigDecimal costPriceInternal() {
    final Configuration configuration = configuration();
    if (configuration == null) {
      return BigDecimal.ZERO;
    }
    return configuration.prices().modules().costPrice(this);
  }

  /**
   * Return the ecomobilier code of the managed accessory, or else the one of the configuration.
   *
   * @return The ecomobilier code of this module.
   */
  private String ecomobilierCodeInternal() {
    // An accessory root uses its own code, and any other root falls back to the configuration's
    // code.
    if (modifiable instanceof Accessory) {
      return ((Accessory) modifiable).ecomobilierCode();
    } else {
      final Configuration configuration = configuration();
      if (configuration == null) {
        return null;
      }
      return configuration.ecomobilierCode();
    }
  }

  private BigDecimal ecomobilierInternal() {
    final Configuration configuration = configuration();
    if (configuration == null) {
      return BigDecimal.ZERO;
    }
    return configuration.prices().modules().ecomobilier(this);
  }

  private String ecotaxAsStringInternal() {
    final Configuration configuration = configuration();
    if (configuration == null) {
      return null;
    }
    return configuration.prices().modules().ecotaxAsString(this);
  }

  private BigDecimal ecotaxInternal() {
    final Configuration configuration = configuration();
    if (configuration == null) {
      return BigDecimal.ZERO;
    }
    return configuration.prices().modules().ecotax(this);
  }

  /**
   * Recursively collect the given {@code Modifiable} if it is an accessory, then its non-modular
   * child accessories.
   *
   * @param list List to populate with accessories
   * @param c Configuration to use to get children of a {@code Modifiable}
   * @param modifiable Modifiable below which to search for more accessories.
   */
  private static void findAccessoriesFromModuleRoot(
      final List<Accessory> list, final Configuration c, final Modifiable modifiable) {
    // Collects depth-first with the parent before its children, and stops descending at modular
    // children because each of those starts its own module. For example, root R with a non-modular
    // child A (which has a child B) and a modular child M yields R, A, B.
    if (modifiable instanceof Accessory) {
      list.add(((Accessory) modifiable));
    }
    final List<Accessory> accessoriesOnParent = c.accessoriesOnParent(modifiable.idAsParent());
    for (final Accessory a : accessoriesOnParent) {
      if (!a.isModular()) {
        findAccessoriesFromModuleRoot(list, c, a);
      }
    }
  }

  private ModuleManager findModuleRoot() {
    final Configuration configuration = configuration();
    // In a non-modular configuration, the whole configuration is one module owned by the
    // structure's manager.
    if (configuration != null && !configuration.isModular()) {
      return configuration.structure().moduleManager();
    }
    Modifiable current = this.modifiable;
    Modifiable next;
    // Climbs parents until it reaches a modular Modifiable or one with no parent. That
    // Modifiable's manager is the root, even if it is not modular.
    while (true) {
      if (current.isModular()) {
        break;
      }
      next = current.parentModifiable();
      if (next == null) {
        break;
      }
      current = next;
    }
    return current.moduleManager();
  }

  private boolean hasCrossedOutPriceInternal() {
    // Any single priceable with a crossed-out price is enough, and an empty module gives false.
    for (final Priceable priceable : priceablesOfModule()) {
      if (priceable.hasCrossedOutPrice()) {
        return true;
      }
    }
    return false;
  }

  private boolean hasPromoPriceInternal() {
    for (final Priceable priceable : priceablesOfModule()) {
      if (priceable.hasPromoPrice()) {
        return true;
      }
    }
    return false;
  }

  /**
   * If {@code accessoryOnTheLeft} is contained in the given list, return 1. Otherwise return the
   * moduleIndexFromLeft() of its own module.
   *
   * @param modularAccessoriesSortedByLocation List of accessories searched for accessoryOnTheLeft.
   * @param accessoryOnTheLeft Accessory to find.
   * @return the module index of the module the input {@code accessoryOnTheLeft} belongs to
   */
  private static int indexFromAccessoryOnTheLeft(
      final List<Accessory> modularAccessoriesSortedByLocation, final Accessory accessoryOnTheLeft) {
    // Membership uses List.contains, so it relies on Accessory equality. Otherwise the result is
    // the neighbour's own cached module index, which may trigger its computation.
    if (modularAccessoriesSortedByLocation.contains(accessoryOnTheLeft)) {
      return 1;
    }
    return accessoryOnTheLeft.moduleManager().moduleIndexFromLeft();
  }

  private static AssemblyLocation locationOf(
      final Configuration c, final Modifiable modifiable, final LocationOrientation orientation) {
    // Scans the ACCESSORIES targets in order and returns the first one with the requested
    // orientation that isModularLocation accepts, given the accessory currently placed on it. That
    // accessory may be null. The result is null when no target qualifies.
    final List<AssemblyLocation> locations =
        new ArrayList<>(modifiable.<AssemblyLocation>allTargets(Modifiable.ModifiableType.ACCESSORIES));
    for (final AssemblyLocation l : locations) {
      if (l.orientation() == orientation) {
        final Accessory a =
            c.accessoryOnParentAndLocation(modifiable.idAsParent(), l.id());
        if (l.isModularLocation(a)) {
          return l;
        }
      }
    }
    return null;
  }

  private String priceAsStringInternal() {
    final Configuration configuration = configuration();
    if (configuration == null) {
      return null;
    }
    return configuration.prices().modules().priceAsString(this);
  }

  private BigDecimal priceInternal() {
    final Configuration configuration = configuration();
    if (configuration == null) {
      return BigDecimal.ZERO;
    }
    return configuration.prices().modules().price(this);
  }

  /**
   * Collect the shades placed on the accessories of this module.
   *
   * @return the list of shades belonging to the {@link com.talrerel.quadenix.core.model.objects.server.Structure} or {@link com.talrerel.quadenix.core.model.objects.server.Accessory}
   *     using this module manager
   */
  private List<Shade> shadesOfModuleInternal() {
    if (areModuleShadesDirty) {
      // The accessory list is fetched first so that a stale accessory cache is rebuilt before
      // shades are gathered from it. Shades are added in accessory order.
      final List<Accessory> accessoriesOfModule = accessoriesOfModule();
      shadesOfModule.clear();
      final Configuration configuration = configuration();
      if (configuration != null) {
        for (final Accessory accessory : accessoriesOfModule) {
          shadesOfModule.addAll(configuration.shadesOnParent(accessory.idAsParent()));
        }
      }
      areModuleShadesDirty = false;
    }
    return shadesOfModule;
  }

  private BigDecimal startingEcomobilierInternal() {
    final Configuration configuration = configuration();
    if (configuration == null) {
      return BigDecimal.ZERO;
    }
    return configuration.prices().modules().startingEcomobilier(this);
  }

  private BigDecimal startingEcotaxInternal() {
    final Configuration configuration = configuration();
    if (configuration == null) {
      return BigDecimal.ZERO;
    }
    return configuration.prices().modules().startingEcotax(this);
  }

  private BigDecimal startingPriceInternal() {
    final Configuration configuration = configuration();
    if (configuration == null) {
      return BigDecimal.ZERO;
    }
    return configuration.prices().modules().startingPrice(this);
  }

  private BigDecimal startingPromoPriceInternal() {
    final Configuration configuration = configuration();
    if (configuration == null) {
      return BigDecimal.ZERO;
    }
    return configuration.prices().modules().startingPromoPrice(this);
  }

  private <RETURN> RETURN withPriceDisplayModeInternal(
      final TaxMode taxMode,
      final PriceDisplayMode priceDisplayMode,
      final PriceDisplayMode promoDisplayMode,
      final UserPriceChoice userPriceChoice,
      final PromoPriceEnabling promoPriceEnabling,
      final Function<Priceable, RETURN> consumer) {
    final Configuration configuration = configuration();
    // With a configuration, the display modes are applied around the consumer call. Without one,
    // the consumer runs directly on this manager with no mode change.
    if (configuration != null) {
      return configuration
          .prices()
          .withPriceDisplayMode(
              taxMode,
              priceDisplayMode,
              promoDisplayMode,
              userPriceChoice,
              promoPriceEnabling,
              this,
              consumer);
    } else {
      return consumer.call(this);
    }
  }

  public List<Optionable> accessoriesAndFurnitureOfModule() {
    // Builds a new list on each call, so callers may modify it without touching the cache.
    final ModuleManager moduleRoot = findModuleRoot();
    final List<Optionable> accessories = new ArrayList<>(moduleRoot.accessoriesOfModuleInternal());
    if (moduleRoot.modifiable.idAsParent() == STRUCTURE_INDEX) {
      final Configuration configuration = moduleRoot.configuration();
      if (configuration != null) {
        accessories.add(configuration.furniture());
      }
    }
    return accessories;
  }

  /**
   * Resets only this instance's caches. Since the list queries read from the module root's
   * manager, the root's manager is the one whose invalidation they see. Neighbouring modules keep
   * their cached indexes.
   */
  public void invalidateModule() {
    areModuleAccessoriesDirty = true;
    isModuleIndexDirty = true;
    accessoriesOfModule.clear();
    invalidateModuleShades();
  }

  /**
   * Drops only the shades; the accessory cache stays valid.
   */
  public void invalidateModuleShades() {
    areModuleShadesDirty = true;
    shadesOfModule.clear();
  }

  /**
   * Same as accessoriesAndFurnitureOfModule, except that the structure itself is added instead of
   * the furniture.
   */
  public List<Modifiable> modifiablesOfModule() {
    final ModuleManager moduleRoot = findModuleRoot();
    final List<Modifiable> modifiables = new ArrayList<>(moduleRoot.accessoriesOfModuleInternal());
    if (moduleRoot.modifiable.idAsParent() == STRUCTURE_INDEX) {
      final Configuration configuration = moduleRoot.configuration();
      if (configuration != null) {
        modifiables.add(configuration.structure());
      }
    }
    return modifiables;
  }

  /**
   * Find the first modifiable of the module having a modular location with the given orientation.
   *
   * @return the couple (modifiable, assembly location), or null if none is found
   */
  public final Pair2<Modifiable, AssemblyLocation> modularLocationForOrientation(
      final LocationOrientation orientation) {
    final Configuration configuration = configuration();
    if (configuration == null) {
      return null;
    }
    // Accessories are checked before the structure, so an accessory location wins over a structure
    // location with the same orientation.
    final List<Modifiable> modifiablesOfModule = modifiablesOfModule();
    for (final Modifiable modifiable : modifiablesOfModule) {
      final AssemblyLocation assemblyLocation = locationOf(configuration, modifiable, orientation);
      if (assemblyLocation != null) {
        return new Pair2<>(modifiable, assemblyLocation);
      }
    }
    return null;
  }

  /**
   * The first computation may recurse through neighbouring modules' managers. The value can be -1
   * for the structure module or 0 for a root with no parent attachment.
   */
  public int moduleIndexFromLeft() {
    if (isModuleIndexDirty) {
      moduleIndexFromLeft = computeModuleIndexFromLeft();
      isModuleIndexDirty = false;
    }
    return moduleIndexFromLeft;
  }

  /**
   * Retrieve the list of Optionables belonging to the current module manager.
   *
   * @return List of Optionables belonging to the current module manager.
   */
  public List<Optionable> optionablesOfModule() {
    // Order is accessories, then their shades, then the furniture for the structure module.
    final ModuleManager moduleRoot = findModuleRoot();
    final List<Optionable> optionables =
        new ArrayList<>(moduleRoot.accessoriesOfModuleInternal());
    optionables.addAll(moduleRoot.shadesOfModuleInternal());
    if (moduleRoot.modifiable.idAsParent() == STRUCTURE_INDEX) {
      final Configuration configuration = moduleRoot.configuration();
      if (configuration != null) {
        optionables.add(configuration.furniture());
      }
    }
    return optionables;
  }

  /**
   * Retrieve the list of Priceables belonging to the current module manager.
   *
   * @return List of Priceables belonging to the current module manager.
   */
  public List<Priceable> priceablesOfModule() {
    // Same content and order as optionablesOfModule, typed for pricing checks such as
    // hasPromoPriceInternal.
    final ModuleManager moduleRoot = findModuleRoot();
    final List<Priceable> priceables =
        new ArrayList<>(moduleRoot.accessoriesOfModuleInternal());
    priceables.addAll(moduleRoot.shadesOfModuleInternal());
    if (moduleRoot.modifiable.idAsParent() == STRUCTURE_INDEX) {
      final Configuration configuration = moduleRoot.configuration();
      if (configuration != null) {
        priceables.add(configuration.furniture());
      }
    }
    return priceables;
  }

  /**
   * The weight of a module is the sum of its accessories' weights, plus the furniture's weight for
   * the structure module.
   *
   * @return weight of a module
   */
  @Override
  public BigDecimal weight() {
    // Shades are not included in the sum, unlike in priceablesOfModule.
    final ModuleManager moduleRoot = findModuleRoot();
    final List<Weightable> accessoriesAndFurniture =
        new ArrayList<>(moduleRoot.accessoriesOfModuleInternal());
    if (moduleRoot.modifiable.idAsParent() == STRUCTURE_INDEX) {
      final Configuration configuration = moduleRoot.configuration();
      if (configuration != null) {
        accessoriesAndFurniture.add(configuration.furniture());
      }
    }
    return WeightUtils.weightSum(accessoriesAndFurniture);
  }

  /**
   * May return null; every caller in this class checks for null before using it.
   */
  private Configuration configuration() {
    return modifiable.configuration();
  }

  public List<Accessory> accessoriesOfModule() {
    return findModuleRoot().accessoriesOfModuleInternal();
  }

  @Override
  public Catalog catalog() {
    return modifiable.catalog();
  }

  @Override
  public BigDecimal costPrice() {
    return findModuleRoot().costPriceInternal();
  }

  @Override
  public BigDecimal crossedOutPrice() {
    // Runs PriceAccessor.selectorPriceB with promo prices disabled and the other modes left null,
    // then casts the generic result to BigDecimal.
    return (BigDecimal) withPriceDisplayMode(null, null, null, null, PromoPriceEnabling.DISABLED, PriceAccessor.selectorPriceB);
  }

  @Override
  public BigDecimal ecomobilier() {
    return findModuleRoot().ecomobilierInternal();
  }

  @Override
  public String ecomobilierCode() {
    return findModuleRoot().ecomobilierCodeInternal();
  }

  @Override
  public BigDecimal ecotax() {
    return findModuleRoot().ecotaxInternal();
  }

  @Override
  public String ecotaxAsString() {
    return findModuleRoot().ecotaxAsStringInternal();
  }

  @Override
  public boolean hasCrossedOutPrice() {
    return findModuleRoot().hasCrossedOutPriceInternal();
  }

  @Override
  public boolean hasPromoPrice() {
    return findModuleRoot().hasPromoPriceInternal();
  }

  /**
   * True when there is no configuration, or when the module root is not an Accessory and no left
   * neighbour is found.
   */
  public final boolean isStructureModule() {
    return moduleIndexFromLeft() == STRUCTURE_INDEX;
  }

  /**
   * Returns the Modifiable that owns the shared caches for this module.
   */
  public Modifiable moduleRootModifiable() {
    return findModuleRoot().modifiable;
  }

  @Override
  public BigDecimal price() {
    return findModuleRoot().priceInternal();
  }

  @Override
  public String priceAsString() {
    return findModuleRoot().priceAsStringInternal();
  }

  @Override
  public BigDecimal rawPrice(final boolean withTax) {
    return null;
  }

  public List<Shade> shadesOfModule() {
    return findModuleRoot().shadesOfModuleInternal();
  }

  @Override
  public BigDecimal startingEcomobilier() {
    return findModuleRoot().startingEcomobilierInternal();
  }

  @Override
  public BigDecimal startingEcotax() {
    return findModuleRoot().startingEcotaxInternal();
  }

  @Override
  public BigDecimal startingPrice() {
    return findModuleRoot().startingPriceInternal();
  }

  @Override
  public BigDecimal startingPromoPrice() {
    return findModuleRoot().startingPromoPriceInternal();
  }

  @Override
  public <RETURN> RETURN withPriceDisplayMode(
      final TaxMode taxMode,
      final PriceDisplayMode priceDisplayMode,
      final PriceDisplayMode promoDisplayMode,
      final UserPriceChoice userPriceChoice,
      final PromoPriceEnabling promoPriceEnabling,
      final Function<Priceable, RETURN> consumer) {
    // Delegates to the root, so display-mode handling is applied once per module rather than per
    // member.
    return findModuleRoot()
        .withPriceDisplayModeInternal(
            taxMode, priceDisplayMode, promoDisplayMode, userPriceChoice, promoPriceEnabling, consumer);
  }
}
