package com.talrerel.quadenix.core.model.utils;

import app.util.ApiMapping;

import com.talrerel.quadenix.core.model.application.Model;
import com.talrerel.quadenix.core.model.enums.application.Strings;
import com.talrerel.quadenix.core.model.objects.server.Catalog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashSet;
import java.util.Set;

/**
 * Utility class for price manipulation.
 */
public final class PriceUtils {
  // - CONSTANTS

  /**
   * Separator between a price and it's currency.
   */
  private static final String SEPARATOR = " ";
  /**
   * Currencies to put before the price number.
   */
  private static final Set<String> BEFORE_PRICE;

  static {
    BEFORE_PRICE = new HashSet<>();
    // Symbols in this set go before the number with no space, e.g. "$12.50"; three-letter codes
    // also go first.
    BEFORE_PRICE.add("£");
    BEFORE_PRICE.add("$");
  }

  /**
   * Scale for precision used when dividing prices.
   */
  private static final int PRICE_DIVIDE_SCALE = 6;

  // - CONSTRUCTOR

  /**
   * Constructor.
   */
  private PriceUtils() {
    // Shouldn't be instantiated.
  }

  // - ECOTAX

  /**
   * Build a string for a price that includes the ecotax, by inserting the price formatted by
   * {@link #priceAsString(Catalog, BigDecimal)} into the cached ecotax sentence.
   * @param catalog Catalog.
   * @param price Price
   * @return String, or {@code null} if the price couldn't be formatted.
   */
  public static String ecotaxIncludedAsString(Catalog catalog, BigDecimal price) {
    String priceString = priceAsString(catalog, price);
    if (priceString == null) {
      return null;
    } else {
      // Plain text replacement: every "%s" in the cached sentence is replaced, and no other format
      // codes are read.
      return Model.instance().cachedText(Strings.PRICE_SENTENCE_ECOTAX_INCLUDED).replace(
              "%s", priceString
          );
    }
  }

  // - FORMAT

  /**
   * @see #priceAsString(Catalog, BigDecimal, boolean)
   * @param catalog Catalog.
   * @param price Price.
   * @return String.
   */
  public static String priceAsString(Catalog catalog, BigDecimal price) {
    return priceAsString(catalog, price, true);
  }

  /**
   * Null if price is 0 or less.
   * Price without money symbol, with 2 decimal number if number is not round and no decimal number otherwise
   * @param price Price.
   * @return String.
   */
  public static String priceAsStringWithoutMoneySymbol(BigDecimal price) {
    // Zero or negative prices give null; a null price throws here.
    if (price.compareTo(BigDecimal.ZERO) <= 0) {
      return null;
    }
    // Fractional part, e.g. 12.345 - 12 = 0.345.
    final BigDecimal decimalNumbers = price.subtract(price.setScale(0, RoundingMode.DOWN));
    if (0 < decimalNumbers.compareTo(BigDecimal.ZERO)) {
      // With a fraction there are always two places: 12.5 gives "12.50", 12.345 gives "12.35",
      // 12.001 gives "12.00".
      price = price.setScale(2, RoundingMode.HALF_UP);
    } else {
      // A whole price drops its decimals: 12 gives "12"; toPlainString below keeps 10 as "10"
      // rather than "1E+1".
      price = price.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
    }
    return price.toPlainString();
  }

  /**
   * String representation of the price in the catalog currency.
   */
  public static String priceAsString(Catalog catalog, BigDecimal price, boolean orderChangeAllowed) {
    final String priceString = priceAsStringWithoutMoneySymbol(price);
    // Without order change the catalog is never read, so it may be null on this path.
    if (priceString == null || !orderChangeAllowed) {
      return priceString;
    }

    final String currency = catalog.currency();
    final StringBuilder b = new StringBuilder(8);

    // Three-letter codes are followed by a space, e.g. "EUR 12.50".
    final boolean takeThreeChars = 3 == currency.length();
    if (takeThreeChars || BEFORE_PRICE.contains(currency)) {
      b.append(currency);
      if (takeThreeChars) {
        b.append(SEPARATOR);
      }
      b.append(priceString);
    } else {
      ApiMapping.append(b, priceString, SEPARATOR, currency);
    }
    return b.toString();
  }

  // - NUMBER UTILS

  /**
   * Divide using the PRICE_DIVIDE_SCALE.
   * @param price Price
   * @param operand Operand
   * @return BigDecimal
   */
  public static BigDecimal divide(BigDecimal price, BigDecimal operand) {
    // Six decimals, HALF_EVEN: 10 / 3 gives 3.333333; a zero operand throws ArithmeticException.
    return price.divide(operand, PRICE_DIVIDE_SCALE, RoundingMode.HALF_EVEN);
  }
}
