/*
 * Models a priced theme built from BaseThemeTempData. Most price answers are delegated to a
 * Configuration once linkTo has been called, and the rest of the Priceable contract returns fixed
 * zero or null values. Links are collected, and the first non-null item family among them becomes
 * the theme's family and subtitle, recomputed lazily after links are added. Ordering groups themes
 * by class, then applies the linked configuration's catalog sorting order before falling back to
 * id. Equality uses class and id, and hashing uses id. fillTempData and copyExtraInfoIn give
 * subclasses what they need to implement copy().
 */
package com.talrerel.quadenix.core.model.objects.server;

import com.talrerel.quadenix.core.model.enums.SortingOrder;
import com.talrerel.quadenix.core.model.enums.enums_3d.ConfigurationPartType;
import com.talrerel.quadenix.core.model.enums.prices.PriceDisplayMode;
import com.talrerel.quadenix.core.model.enums.prices.PromoPriceEnabling;
import com.talrerel.quadenix.core.model.enums.prices.TaxMode;
import com.talrerel.quadenix.core.model.enums.prices.UserPriceChoice;
import com.talrerel.quadenix.core.model.interfaces.Priceable;
import com.talrerel.quadenix.core.model.interfaces.photos.PhotoableSingle;
import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.runtime.ItemSorting;
import com.talrerel.quadenix.core.model.objects.runtime.price.ConfigurationPrices;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.functional.Function;
import app.util.DateUtils;
import app.util.TextUtils2;

public abstract class BaseTheme<L extends BaseThemeLinks>
    implements Serializable,
        Comparable<BaseTheme<?>>,
        PhotoableSingle,
        Priceable,
        ItemSorting.Sortable {

  /** Theme's unique identifier. */
  private final long id;
  /** Theme's name. */
  private final String name;
  /** Theme's position, used for sorting. */
  private final int position;
  /** Theme's reference. */
  private final String reference;
  /** Theme's price. */
  private final BigDecimal price;
  /** Whether this theme is the default one or not. */
  private final boolean isDefault;
  /** ID of the container element associated with this theme. */
  private final long containerId;

  public final String rawConfigChoice;
  /**
   * Split from rawConfigChoice once at construction.
   */
  public final Set<String> configChoices;
  /** Links used to create the family. */
  private final List<L> links = new ArrayList<>();
  /**
   * Null until linkTo is called; while null, the price methods return zero, null or
   * forcedBehavior's result instead of delegating.
   */
  public Configuration linkedConfig;
  /**
   * When non-null, displayPrice() returns this value instead of rawPrice(true).
   */
  public BigDecimal displayPrice;
  private String cachedFamily;
  /**
   * Starts true, so the first family() call scans the links.
   */
  private boolean needFamilyComputation = true;
  private Photo photo;
  private SortingOrder cachedSorting;
  private boolean areDocumentsFilled;

  public BaseTheme(final BaseThemeTempData tempData) {
    this.id = tempData.id;
    this.name = tempData.name;
    this.position = tempData.position;
    this.reference = tempData.reference;
    this.price = tempData.price;
    this.isDefault = tempData.isDefault;
    this.containerId = tempData.containerId;
    this.rawConfigChoice = tempData.configChoice;
    this.configChoices = TextUtils2.splitToSet(rawConfigChoice);
  }

  /**
   * Themes of different classes are ordered by class name. Otherwise, when the ids differ and this
   * theme is linked to a configuration, the catalog's sorting order is used; when that gives no
   * difference, we default to id comparison.
   */
  @Override
  public int compareTo(final BaseTheme theme) {
    // Themes of different classes are ordered by fully qualified class name alone, before ids or
    // sorting are considered.
    if (theme.getClass() != getClass()) {
      return getClass().getName().compareTo(theme.getClass().getName());
    } else {
      final int comparison = DateUtils.compareNullable(id, theme.id);
      // Equal ids return 0 without consulting sorting. When ids differ and sorting gives 0, the id
      // comparison keeps distinct themes from comparing as equal.
      if (comparison != 0 && linkedConfig != null) {
        final int sortingComparison = ItemSorting.compare(this, theme, sortingOrderInternal());
        if (sortingComparison != 0) return sortingComparison;
      }
      return comparison;
    }
  }

  private SortingOrder sortingOrderInternal() {
    // Filled only once a configuration is linked. linkTo does not clear it, so a later change of
    // configuration keeps the first order found.
    if (cachedSorting == null && linkedConfig != null) {
      cachedSorting = sortingOrder(linkedConfig.requireCatalog().sorting());
    }
    return cachedSorting == null ? SortingOrder.NAME_ASC : cachedSorting;
  }

  public abstract ConfigurationPartType associatedPartType();

  @Override
  public final BigDecimal price() {
    // Zero while unlinked; otherwise the linked configuration's theme prices decide.
    return linkedConfig == null ? BigDecimal.ZERO : linkedConfig.prices().themes().price(this);
  }

  @Override
  public String priceAsString() {
    return linkedConfig == null ? null : linkedConfig.prices().themes().priceAsString(this);
  }

  public String priceAsStringForList() {
    return linkedConfig == null ? null : linkedConfig.prices().themes().priceAsStringForList(this);
  }

  @Override
  public BigDecimal startingPrice() {
    return BigDecimal.ZERO;
  }

  @Override
  public BigDecimal startingPromoPrice() {
    return BigDecimal.ZERO;
  }

  @Override
  public BigDecimal startingEcomobilier() {
    return BigDecimal.ZERO;
  }

  @Override
  public BigDecimal startingEcotax() {
    return BigDecimal.ZERO;
  }

  @Override
  public BigDecimal costPrice() {
    return BigDecimal.ZERO;
  }

  public BigDecimal priceForList() {
    return linkedConfig == null
        ? BigDecimal.ZERO
        : linkedConfig.prices().themes().priceForList(this);
  }

  public BigDecimal priceForPreparation() {
    // Requires linkTo to have been called, because linkedConfig is dereferenced without a null
    // check.
    return linkedConfig.prices().themes().priceForPreparation(this);
  }

  @Override
  public boolean hasPromoPrice() {
    return false;
  }

  @Override
  public BigDecimal ecomobilier() {
    return BigDecimal.ZERO;
  }

  @Override
  public BigDecimal ecotax() {
    return BigDecimal.ZERO;
  }

  @Override
  public String ecotaxAsString() {
    return null;
  }

  @Override
  public String ecomobilierCode() {
    return null;
  }

  public final BigDecimal displayPrice() {
    // Without an override, this is the stored price, which may be null since rawPrice ignores its
    // tax flag.
    return hasOverridenDisplayPrice() ? displayPrice : rawPrice(true);
  }

  @Override
  public boolean hasCrossedOutPrice() {
    return false;
  }

  @Override
  public BigDecimal crossedOutPrice() {
    return BigDecimal.ZERO;
  }

  @Override
  public int sortingPosition() {
    return position;
  }

  @Override
  public String sortingName() {
    return name;
  }

  @Override
  public BigDecimal sortingPrice() {
    return displayPrice();
  }

  @Override
  public String sortingFamily() {
    // The second family() call hits the cache filled by the first.
    return family() == null ? "" : family();
  }

  public final boolean hasOverridenDisplayPrice() {
    return displayPrice != null;
  }

  public long id() {
    return id;
  }

  public final void addLink(final L link) {
    // Clearing the cache here makes the next family() call rescan the links, including the new
    // one.
    cachedFamily = null;
    needFamilyComputation = true;
    links.add(link);
  }

  public final void addLinks(final List<L> links) {
    cachedFamily = null;
    needFamilyComputation = true;
    this.links.addAll(links);
  }

  public final List<L> links() {
    return links;
  }

  /**
   * The photo is assigned directly rather than through setPhoto. Links are appended to any links
   * the copy already has, and addLinks resets the copy's family cache.
   */
  public void copyExtraInfoIn(final BaseTheme<L> copy) {
    copy.areDocumentsFilled = areDocumentsFilled;
    copy.photo = photo;
    copy.addLinks(links);
  }

  public long dressingId() {
    return containerId;
  }

  public final void fillTempData(final BaseThemeTempData tempData) {
    tempData.id = id;
    tempData.name = name;
    tempData.reference = reference;
    tempData.price = price;
    tempData.isDefault = isDefault;
    tempData.containerId = containerId;
    tempData.position = position;
    // Writing the raw string back lets a new instance rebuild configChoices from it.
    tempData.configChoice = rawConfigChoice;
  }

  /**
   * Family of the first link that has one, cached until links change.
   *
   * @return null when no link has a family
   */
  public final String family() {
    // The first link with a non-null itemFamily wins; for links whose families are null, "X" and
    // "Y", the result is "X". If no link has one, the result is null and is cached until links
    // change.
    if (needFamilyComputation) {
      cachedFamily = null;
      for (final L link : links) {
        if (link.itemFamily() != null) {
          cachedFamily = link.itemFamily();
          break;
        }
      }
      needFamilyComputation = false;
    }
    return cachedFamily;
  }

  public boolean isDefault() {
    return isDefault;
  }

  @Override
  public void setDocumentsFilled() {
    this.areDocumentsFilled = true;
  }

  @Override
  public boolean areDocumentsFilled() {
    return areDocumentsFilled;
  }

  public final String subtitle() {
    return family();
  }

  @Override
  public Photo photo() {
    return photo;
  }

  @Override
  public void setPhoto(final Photo photo) {
    this.photo = photo;
  }

  public void setDisplayPrice(final BigDecimal displayPrice) {
    this.displayPrice = displayPrice;
  }

  public String name() {
    return name;
  }

  @Override
  public String toString() {
    return name;
  }

  public String reference() {
    return reference;
  }

  @Override
  public int hashCode() {
    // The long id is narrowed to its low 32 bits. Equal themes share an id, so they still share a
    // hash.
    return (int) id();
  }

  @Override
  public boolean equals(final Object obj) {
    return obj != null
        && obj.getClass() == getClass()
        && (((BaseTheme) obj).id() == id());
  }

  /** Get the sorting order for this theme in its catalog's sorting. */
  public abstract SortingOrder sortingOrder(ItemSorting sorting);

  public final void linkTo(final Configuration configuration) {
    linkedConfig = configuration;
  }

  @Override
  public Catalog catalog() {
    // Null while unlinked, which vat() then passes on to ConfigurationPrices.
    return linkedConfig == null ? null : linkedConfig.catalog();
  }

  @Override
  public <RETURN> RETURN withPriceDisplayMode(
      final TaxMode mode,
      final PriceDisplayMode recapMode,
      final PriceDisplayMode nomenclatureMode,
      final UserPriceChoice choice,
      final PromoPriceEnabling enabling,
      final Function<Priceable, RETURN> forcedBehavior) {

    // An unlinked theme runs forcedBehavior on itself; a linked one lets the configuration's
    // prices choose the behaviour.
    return (linkedConfig == null)
        ? forcedBehavior.call(this)
        : linkedConfig
            .prices()
            .withPriceDisplayMode(mode, recapMode, nomenclatureMode, choice, enabling, this, forcedBehavior);
  }

  public final boolean useThemePrice() {
    // True whenever the stored price is non-null, because rawPrice returns it for either tax flag.
    return rawPrice(true) != null;
  }

  @Override
  public BigDecimal rawPrice(boolean withTax) {
    return price;
  }

  public BigDecimal vat() {
    return ConfigurationPrices.vat(null, null, catalog());
  }

  /** Create a new theme with the data from this theme. */
  public abstract BaseTheme<L> copy();

  public abstract static class BaseThemeTempData {
    public long id;
    /**
     * Name and reference default to empty strings, and price defaults to null.
     */
    public String name = "";
    public String reference = "";
    public BigDecimal price;
    public boolean isDefault;
    public long containerId;
    public int position;
    public String configChoice;
  }
}
