/*
 * An option identified by its id, holding raw price data and descriptive strings. Each value is
 * read through an accessor that falls back to a caller-supplied default when the stored value is
 * null. Price and ecotax add an override layer above the raw value: modifyPrice and modifyEcotax
 * set it, and resetModifications clears both. Equality, hashing and ordering use the id only, so
 * two options with equal ids but different prices are equal.
 */
package com.talrerel.quadenix.core.model.objects.server;

import java.io.Serializable;
import java.math.BigDecimal;

import app.util.DateUtils;

public class Option implements Comparable<Option>, Serializable {

  /** Constructor. */
  public Option(
    final long id,
    final BigDecimal rawPrice,
    final BigDecimal rawEcotax,
    final BigDecimal rawVat,
    final String rawEcomobilierCode,
    final BigDecimal rawEcomobilier,
    final BigDecimal rawCostPrice,
    final BigDecimal rawPromoPrice,
    final String reference,
    final String refExt,
    final String name,
    final String url) {
    this.id = id;
    this.rawPrice = rawPrice;
    this.rawEcotax = rawEcotax;
    this.rawVat = rawVat;
    this.rawEcomobilierCode = rawEcomobilierCode;
    this.rawEcomobilier = rawEcomobilier;
    this.rawCostPrice = rawCostPrice;
    this.rawPromoPrice = rawPromoPrice;
    this.reference = reference;
    this.externalReference = refExt;
    this.name = name;
    this.url = url;
  }

  /**
   * The lookup order is override, then raw, then default. With no override, a raw 5 and a default
   * of 3 give 5; after modifyEcotax(7) the result is 7.
   */
  public BigDecimal ecotax(final BigDecimal defaultEcotax) {
    if (modifiedEcotax != null) {
      return modifiedEcotax;
    }
    if (rawEcotax != null) {
      return rawEcotax;
    }
    return defaultEcotax;
  }

  @Override
  public boolean equals(final Object o) {
    // Only exact Option instances match; a subclass instance is never equal.
    if (o == null || o.getClass() != Option.class) {
      return false;
    }
    final Option other = (Option) o;
    return id == other.id;
  }

  /**
   * Follows the same order as ecotax: with no override, a null raw price and a default of 100
   * yield 100. Passing null to modifyPrice removes the override.
   */
  public BigDecimal price(final BigDecimal defaultPrice) {
    if (modifiedPrice != null) {
      return modifiedPrice;
    }
    if (rawPrice != null) {
      return rawPrice;
    }
    return defaultPrice;
  }

  /**
   * Declared final, so subclasses cannot change it. After this call, price and ecotax return raw
   * or default values again.
   */
  public final void resetModifications() {
    modifiedPrice = null;
    modifiedEcotax = null;
  }

  @Override
  public int compareTo(final Option other) {
    return DateUtils.compareNullable(id, other.id);
  }

  /**
   * Cost price, eco-mobilier, its code, VAT, name, reference and url have no override, only
   * value-or-default.
   */
  public BigDecimal costPrice(final BigDecimal defaultPrice) {
    if (rawCostPrice != null) {
      return rawCostPrice;
    }
    return defaultPrice;
  }

  public BigDecimal ecomobilier(final BigDecimal defaultEcomobilier) {
    if (rawEcomobilier != null) {
      return rawEcomobilier;
    }
    return defaultEcomobilier;
  }

  public String ecomobilierCode(final String defaultEcomobilierCode) {
    if (rawEcomobilierCode != null) {
      return rawEcomobilierCode;
    }
    return defaultEcomobilierCode;
  }

  public String externalReference() {
    return externalReference;
  }

  @Override
  public int hashCode() {
    int hashCode = 0;
    hashCode = DateUtils.combineHash(hashCode, id);
    return hashCode;
  }

  public void modifyEcotax(final BigDecimal newEcotax) {
    modifiedEcotax = newEcotax;
  }

  public void modifyPrice(final BigDecimal newPrice) {
    modifiedPrice = newPrice;
  }

  public String name(final String defaultName) {
    if (name != null) {
      return name;
    }
    return defaultName;
  }

  /**
   * Unlike the other amounts there is no default here, so the result may be null.
   */
  public BigDecimal promoPrice() {
    return rawPromoPrice;
  }

  public String reference(final String defaultReference) {
    if (reference != null) {
      return reference;
    }
    return defaultReference;
  }

  @Override
  public String toString() {
    // Shows the raw price even when an override is set.
    return id + ", " + reference + ", " + rawPrice;
  }

  public String url(final String defaultUrl) {
    if (url != null) {
      return url;
    }
    return defaultUrl;
  }

  public BigDecimal vat(final BigDecimal defaultVat) {
    if (rawVat != null) {
      return rawVat;
    }
    return defaultVat;
  }

  /** Id. */
  private final long id;

  /** Current option meta-id. */
  public static final long CURRENT_OPTION_ID = -2;
  /** No option meta-id. */
  public static final long NO_OPTION_ID = -1;

  /** Raw price. */
  public final BigDecimal rawPrice;

  /** Raw Ecotax. */
  public final BigDecimal rawEcotax;

  /** Raw VAT. */
  public final BigDecimal rawVat;

  /** Raw éco-mobilier code. */
  public final String rawEcomobilierCode;

  /** Raw éco-mobilier. */
  public final BigDecimal rawEcomobilier;

  /** Raw cost price. */
  public final BigDecimal rawCostPrice;

  /** Raw promotional price. */
  public final BigDecimal rawPromoPrice;

  /** Reference. */
  public final String reference;

  /** External reference. */
  public final String externalReference;

  /** Name. */
  public final String name;

  /** URL. */
  public final String url;

  /** Modified price. */
  private BigDecimal modifiedPrice;

  /** Modified Ecotax. */
  private BigDecimal modifiedEcotax;
}
