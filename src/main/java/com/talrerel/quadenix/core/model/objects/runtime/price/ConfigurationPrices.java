/*
 * Computes and formats prices for a configuration. The static helpers turn a catalog price into a
 * displayed price in several steps: they remove the ecotax and ecomobilier amounts that the
 * catalog already includes, apply the model's price coefficient, and convert between tax modes
 * with a cached VAT multiplier. They then add ecotax and ecomobilier back according to their
 * display modes. An instance holds temporary override fields, set by startPriceDisplayMode and
 * cleared by endPriceDisplayMode. The static helpers read these fields through
 * configuration.prices(). The instance also sums an accessor over the configuration's furniture,
 * themes, accessories and shades, and priceFullText builds the text shown for each display format
 * and usage.
 */
package com.talrerel.quadenix.core.model.objects.runtime.price;

import app.accessories.PriceAccessor;
import app.accessories.PriceAccessorExtended;
import app.accessories.PriceMapper;
import app.functional.Function;
import app.util.Pair2;

import com.talrerel.quadenix.core.model.application.Model;
import com.talrerel.quadenix.core.model.enums.application.Strings;
import com.talrerel.quadenix.core.model.enums.prices.PriceDisplayFormat;
import com.talrerel.quadenix.core.model.enums.prices.PriceDisplayMode;
import com.talrerel.quadenix.core.model.enums.prices.PromoPriceEnabling;
import com.talrerel.quadenix.core.model.enums.prices.TaxMode;
import com.talrerel.quadenix.core.model.enums.prices.UserPriceChoice;
import com.talrerel.quadenix.core.model.interfaces.Priceable;
import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.runtime.options.OptionManager;
import com.talrerel.quadenix.core.model.objects.server.Accessory;
import com.talrerel.quadenix.core.model.objects.server.Catalog;
import com.talrerel.quadenix.core.model.objects.server.Shade;
import com.talrerel.quadenix.core.model.utils.PriceUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigurationPrices implements Serializable {
  /**
   * Caches 1 + vat / 100 for each VAT rate, so each rate is divided only once. The map is static
   * and shared by every instance. BigDecimal keys compare with equals, which checks scale, so 20
   * and 20.0 get separate entries.
   */
  private static final Map<BigDecimal, BigDecimal> PRECOMPUTED_VAT_MULTIPLIER = new HashMap<>();

  /**
   * VAT percentage used by vat() when neither the option nor a catalog supplies one. It is divided
   * by 100, so 20 gives a multiplier of 1.20.
   */
  public static final BigDecimal DEFAULT_VAT = BigDecimal.valueOf(20);

  /**
   * Each sub-price helper receives this instance, so it shares the same configuration and the same
   * override state.
   */
  private final ConfigurableManager configurableManager = new ConfigurableManager(this);
  private final FurniturePrices furniturePrices = new FurniturePrices(this);
  private final ModulePrices modulePrices = new ModulePrices(this);
  private final PartPrices partPrices = new PartPrices(this);
  private final ThemePrices themePrices = new ThemePrices(this);
  public final Configuration configuration;

  /*
   * Parameters for currently active price calculation override
   * */
  private TaxMode displayTaxModeOverride;
  /**
   * Each override is null when no display mode is active, which lets the helpers fall back to
   * catalog values and then to defaults.
   */
  private PriceDisplayMode ecotaxDisplayModeOverride;
  private PriceDisplayMode ecomobilierDisplayModeOverride;
  private UserPriceChoice userPriceChoice;
  private PromoPriceEnabling promoPriceEnabling;

  public ConfigurationPrices(final Configuration configuration) {
    this.configuration = configuration;
  }

  // region Static utils
  private static BigDecimal addEcomobilierToPrice(
      final Configuration configuration,
      final Catalog catalog,
      final BigDecimal price,
      final BigDecimal ecomobilier) {
    // Precedence is the active override, then the catalog's ecomobilier display mode, then
    // INCLUDED when there is no catalog.
    PriceDisplayMode ecomobilierDisplayMode =
        (configuration != null) ? configuration.prices().ecomobilierDisplayModeOverride : null;

    if (ecomobilierDisplayMode == null) {
      ecomobilierDisplayMode =
          (catalog != null) ? catalog.ecomobilierDisplayMode : PriceDisplayMode.INCLUDED;
    }
    return ecomobilierDisplayMode.isIncluded ? price.add(ecomobilier) : price;
  }

  private static BigDecimal addEcotaxToPrice(
      final Configuration configuration,
      final Catalog catalog,
      final BigDecimal price,
      final BigDecimal ecotax) {
    PriceDisplayMode ecotaxDisplayMode =
        (configuration != null) ? configuration.prices().ecotaxDisplayModeOverride : null;

    // With no override, a global WITHOUT_ECOTAX format forces NOT_INCLUDED before the catalog is
    // consulted. An explicit override still wins over this format.
    if (ecotaxDisplayMode == null) {
      if (Model.instance().priceDisplayFormat() == PriceDisplayFormat.WITHOUT_ECOTAX) {
        ecotaxDisplayMode = PriceDisplayMode.NOT_INCLUDED;
      } else {
        ecotaxDisplayMode =
            (catalog != null) ? catalog.ecotaxDisplayMode : PriceDisplayMode.INCLUDED;
      }
    }
    return ecotaxDisplayMode.isIncluded ? price.add(ecotax) : price;
  }

  public static BigDecimal computePrice(
      final BigDecimal basePrice,
      final BigDecimal ecotax,
      final BigDecimal ecomobilier,
      final BigDecimal vat,
      final Configuration configuration,
      final Catalog catalog) {
    // A null base price counts as zero. ecotax and ecomobilier must be non-null, because
    // BigDecimal.subtract throws on null.
    BigDecimal finalBasePrice = (basePrice == null) ? BigDecimal.ZERO : basePrice;

    // A null catalog is treated as if both amounts were already included, so both are subtracted.
    // Example: base 120, ecotax 2, ecomobilier 3 gives 115.
    if (catalog == null || catalog.isEcotaxIncludedInPrice) {
      finalBasePrice = finalBasePrice.subtract(ecotax);
    }
    if (catalog == null || catalog.isEcomobilierIncludedInPrice) {
      finalBasePrice = finalBasePrice.subtract(ecomobilier);
    }

    finalBasePrice = finalBasePrice.multiply(Model.instance().correctedPriceCoefficient(catalog));

    // Continuing the example: with data WITH_TAX, display WITHOUT_TAX, VAT 20 and a coefficient of
    // 1, 115 / 1.20 is about 95.83. Ecotax and ecomobilier are added back afterwards without VAT
    // conversion, giving about 100.83 when both are INCLUDED.
    BigDecimal result =
        computeTaxes(
            finalBasePrice,
            vat,
            priceDataTaxMode(catalog),
            priceDisplayTaxMode(configuration, catalog));

    result = addEcotaxToPrice(configuration, catalog, result, ecotax);

    return addEcomobilierToPrice(configuration, catalog, result, ecomobilier);
  }

  private static BigDecimal computeTaxes(
      final BigDecimal price,
      final BigDecimal vat,
      final TaxMode taxMode,
      final TaxMode displayTaxMode) {
    // When the data mode and display mode match, the price is returned unchanged and the VAT is
    // never read.
    if (taxMode == displayTaxMode) {
      return price;
    }

    BigDecimal taxesMultiplier = PRECOMPUTED_VAT_MULTIPLIER.get(vat);
    if (taxesMultiplier == null) {
      taxesMultiplier =
          PriceUtils.divide(vat, new BigDecimal(100)).add(BigDecimal.ONE); // 1.00 + vat / 100
      PRECOMPUTED_VAT_MULTIPLIER.put(vat, taxesMultiplier);
    }
    // WITHOUT_TAX divides by the multiplier and WITH_TAX multiplies by it. Any other mode throws.
    switch (displayTaxMode) {
      case WITHOUT_TAX:
        return PriceUtils.divide(price, taxesMultiplier);
      case WITH_TAX:
        return price.multiply(taxesMultiplier);
      default:
        throw new IllegalArgumentException("Unknown price display mode" + displayTaxMode);
    }
  }

  private static TaxMode ecomobilierDataTaxMode(final Catalog catalog) {
    return catalog == null ? TaxMode.DEFAULT_TAX_MODE : catalog.ecomobilierDataMode;
  }

  private static TaxMode ecotaxDataTaxMode(final Catalog catalog) {
    return catalog == null ? TaxMode.DEFAULT_TAX_MODE : catalog.ecotaxDataMode;
  }

  private static TaxMode priceDataTaxMode(final Catalog catalog) {
    return catalog == null ? TaxMode.DEFAULT_TAX_MODE : catalog.priceDataMode;
  }

  private static TaxMode priceDisplayTaxMode(
      final Configuration configuration, final Catalog catalog) {
    // Precedence is the active override, then the catalog's price display mode, then the default
    // tax mode.
    TaxMode priceDisplayMode =
        (configuration != null) ? configuration.prices().displayTaxModeOverride : null;
    if (priceDisplayMode != null) {
      return priceDisplayMode;
    }
    return (catalog == null) ? TaxMode.DEFAULT_TAX_MODE : catalog.priceDisplayMode;
  }

  public static String priceForDetailPopup(final Priceable priceable) {
    return priceFullText(priceable, PriceOutputUsage.DETAIL_POPUP, "\n");
  }

  public static String priceForMail(final Priceable priceable, final String separator) {
    return priceFullText(priceable, PriceOutputUsage.MAIL_CONFIGURATION, separator);
  }

  public static String priceForRecap(final Priceable priceable) {
    return priceFullText(priceable, PriceOutputUsage.RECAP_TOTAL, "\n");
  }

  private static String priceFullText(
      final Priceable priceable, final PriceOutputUsage usage, final String separator) {
    // Wraps one priceable with quantity 1 so that it shares the collection path.
    final List<Pair2<Integer, Priceable>> priceables = new ArrayList<>();
    priceables.add(new Pair2<>(1, priceable));

    return priceFullText(priceables, usage, separator);
  }

  public static BigDecimal rawPriceOf(
      final Configuration configuration, final Priceable priceable) {
    // Promotional prices are enabled unless the active display mode explicitly overrides this.
    PromoPriceEnabling promoPriceEnabling = PromoPriceEnabling.ENABLED;
    if (configuration != null) {
      final PromoPriceEnabling promoPriceEnablingOverride =
          configuration.prices().promoPriceEnabling;
      if (promoPriceEnablingOverride != null) {
        promoPriceEnabling = promoPriceEnablingOverride;
      }
    }
    return priceable.rawPrice(promoPriceEnabling.isEnabled);
  }

  public static BigDecimal vat(
      final BigDecimal priceVat, final OptionManager optionManager, final Catalog catalog) {
    // When an option manager is given, its selected option derives the VAT from priceVat. A null
    // result falls back to the catalog's VAT, or to DEFAULT_VAT when there is no catalog.
    BigDecimal result = priceVat;
    if (optionManager != null) {
      result = optionManager.selected().vat(priceVat);
    }
    if (result == null) {
      return (catalog == null) ? DEFAULT_VAT : catalog.vat;
    }
    return result;
  }

  // endregion

  // region Price display mode

  public final boolean displayPrice() {
    // A configuration without furniture never shows prices. Otherwise the user choice override
    // defaults to ENABLED and the furniture decides.
    if (!configuration.hasFurniture()) {
      return false;
    }

    final UserPriceChoice currentUserPriceChoice =
        (userPriceChoice != null) ? userPriceChoice : UserPriceChoice.ENABLED;
    return configuration.furniture().displayPrice(currentUserPriceChoice);
  }

  public final void endPriceDisplayMode() {
    // Clears all five overrides at once, so later calculations use catalog values and defaults
    // again.
    displayTaxModeOverride = null;
    ecotaxDisplayModeOverride = null;
    ecomobilierDisplayModeOverride = null;
    userPriceChoice = null;
    promoPriceEnabling = null;
  }

  public final void startPriceDisplayMode(
      final TaxMode displayTaxMode,
      final PriceDisplayMode ecotaxMode,
      final PriceDisplayMode ecomobilierMode,
      final UserPriceChoice userPriceChoice,
      final PromoPriceEnabling promoPriceEnabling) {
    // Null arguments leave that aspect without an override, so it keeps its catalog or default
    // behaviour.
    this.displayTaxModeOverride = displayTaxMode;
    this.ecotaxDisplayModeOverride = ecotaxMode;
    this.ecomobilierDisplayModeOverride = ecomobilierMode;
    this.userPriceChoice = userPriceChoice;
    this.promoPriceEnabling = promoPriceEnabling;
  }
  // endregion

  // region Extended computed prices
  /* The following methods sum a price value over the whole configuration
   * */
  public final BigDecimal totalCostPrice() {
    catalog();
    return totalInternal(PriceAccessor.selectorCostPrice);
  }

  public final BigDecimal totalEcomobilier() {
    catalog();
    return totalInternal(PriceAccessorExtended.selectorEcomobilierB);
  }

  public final BigDecimal totalEcotax() {
    catalog();
    return totalInternal(PriceAccessor.selectorEcotaxB);
  }

  /**
   * Sums one price value, picked by priceAccessor, over the configuration.
   */
  public final BigDecimal totalInternal(Function<Priceable, BigDecimal> priceAccessor) {
    // A loaded predefined project replaces the whole sum, and this check runs before the
    // displayPrice check.
    if (configuration.hasLoadedPredefinedProject()) {
      return priceAccessor.call(configuration.predefinedProject().loadedProject);
    }

    BigDecimal result = BigDecimal.ZERO;
    // Returns zero when the configuration hides prices.
    if (!configuration.displayPrice(true)) {
      return result;
    }

    if (configuration.furniture() != null) {
      result = result.add(priceAccessor.call(configuration.furniture()));
    }
    // An assembly theme with a price replaces the accessories instead of adding to them. Example:
    // furniture 500, a priced assembly theme 40 and accessories 10 + 15 give 540, not 565.
    if (configuration.assemblyThemeInstance().hasThemeWithPrice()) {
      result = result.add(priceAccessor.call(configuration.assemblyThemeInstance().theme()));
    } else {
      for (final Accessory accessory : configuration.accessories().values()) {
        result = result.add(priceAccessor.call(accessory));
      }
    }
    // Shades follow the same rule: a priced theme counts instead of the individual shades.
    if (configuration.themeInstance().hasThemeWithPrice()) {
      result = result.add(priceAccessor.call(configuration.themeInstance().theme()));
    } else {
      for (final Shade shade : configuration.shades().values()) {
        result = result.add(priceAccessor.call(shade));
      }
    }
    return result;
  }

  public final BigDecimal totalStartingEcomobilier() {
    catalog();
    return totalInternal(PriceAccessorExtended.selectorStartingEcomobilierB);
  }

  public final BigDecimal totalStartingEcotax() {
    catalog();
    return totalInternal(PriceAccessorExtended.selectorStartingEcotax);
  }

  public final BigDecimal totalStartingPrice() {
    catalog();
    return totalInternal(PriceAccessor.selectorStartingPrice);
  }

  public final BigDecimal totalStartingPromoPrice() {
    catalog();
    return totalInternal(PriceAccessorExtended.selectorPromoPrice);
  }
  // endregion

  // region Price output

  public final <RETURN> RETURN withPriceDisplayMode(
      final TaxMode displayTaxMode,
      final PriceDisplayMode ecotaxMode,
      final PriceDisplayMode ecomobilierMode,
      final UserPriceChoice userPriceChoice,
      final PromoPriceEnabling promoPriceEnabling,
      final Priceable object,
      final Function<Priceable, RETURN> function) {
    // The overrides apply only while function runs. Calls cannot be nested, because
    // endPriceDisplayMode clears every override rather than restoring earlier ones.
    startPriceDisplayMode(
        displayTaxMode, ecotaxMode, ecomobilierMode, userPriceChoice, promoPriceEnabling);
    final RETURN result = function.call(object);
    endPriceDisplayMode();
    return result;
  }

  public static <PRICEABLE extends Priceable> String priceForDetailPopup(
      final Collection<Pair2<Integer, PRICEABLE>> priceables) {
    return priceFullText(priceables, PriceOutputUsage.DETAIL_POPUP, "\n");
  }

  public static <PRICEABLE extends Priceable> String priceForMail(
      final Collection<Pair2<Integer, PRICEABLE>> priceables, final String separator) {
    return priceFullText(priceables, PriceOutputUsage.MAIL_CONFIGURATION, separator);
  }

  public static String priceForRecap(final Collection<? extends Priceable> priceables) {
    // Each priceable counts once, with quantity 1.
    final List<Pair2<Integer, Priceable>> casted = new ArrayList<>();
    for (final Priceable priceable : priceables) {
      casted.add(new Pair2<>(1, priceable));
    }
    return priceFullText(casted, PriceOutputUsage.RECAP_TOTAL, "\n");
  }

  private static <PRICEABLE extends Priceable> String priceFullText(
      final Collection<Pair2<Integer, PRICEABLE>> priceables,
      final PriceOutputUsage usage,
      final String separator) {

    // An empty collection yields null text.
    if (priceables.isEmpty()) {
      return null;
    }

    // True only under the global WITHOUT_ECOTAX format. Only then is the second total accumulated.
    final boolean isEcotaxIncluded =
        Model.instance().priceDisplayFormat() == PriceDisplayFormat.WITHOUT_ECOTAX;

    BigDecimal totalGooodPricesTTCEcotaxExcluded = BigDecimal.ZERO;
    BigDecimal totalGooodPricesTTCEcotaxIncluded = BigDecimal.ZERO;
    BigDecimal totalEcotax = BigDecimal.ZERO;

    Catalog catalog = null;
    // Each pair's first value is a quantity. Example: (2, item priced 50) adds 100 to the total.
    for (final Pair2<Integer, PRICEABLE> priceable : priceables) {
      final BigDecimal productPriceIncludingQuantity = BigDecimal.valueOf(priceable.first);
      final Priceable priceableValue = priceable.second;
      totalGooodPricesTTCEcotaxIncluded =
          totalGooodPricesTTCEcotaxIncluded.add(
              priceableValue.price().multiply(productPriceIncludingQuantity));

      if (isEcotaxIncluded) {
        // Adds the value that the priceable returns for a PriceMapper built from the quantity. The
        // priceable evaluates it with ecotax display forced to INCLUDED and the other overrides
        // left null.
        totalGooodPricesTTCEcotaxExcluded =
            totalGooodPricesTTCEcotaxExcluded.add(
                (BigDecimal)
                    priceableValue.withPriceDisplayMode(
                        null,
                        PriceDisplayMode.INCLUDED,
                        null,
                        null,
                        null,
                        new PriceMapper(productPriceIncludingQuantity, 1)));
      }

      totalEcotax =
          totalEcotax.add(priceableValue.ecotax().multiply(productPriceIncludingQuantity));
      // Keeps the catalog of the first priceable whose catalog is non-null. Later priceables are
      // assumed to format with it.
      if (catalog == null) {
        catalog = priceableValue.catalog();
      }
    }

    final String totalGoodPriceTTCEcotaxIncludedText =
        catalog != null ? PriceUtils.priceAsString(catalog, totalGooodPricesTTCEcotaxIncluded) : null;
    // There is no text when no priceable had a catalog or when formatting yields null.
    if (totalGoodPriceTTCEcotaxIncludedText == null) {
      return null;
    }
    final StringBuilder result = new StringBuilder(50);

    switch (Model.instance().priceDisplayFormat()) {
      case DEFAULT:
        switch (usage) {
          case DETAIL_POPUP:
          case RECAP_TOTAL:
            result.append(Model.instance().capitalizedWithColon(Strings.PRICE_TOTAL));
            result.append(" ");
            result.append(totalGoodPriceTTCEcotaxIncludedText);
            // The ecotax line is appended only when the ecotax text is non-null, after the
            // caller's separator.
            String ecotaxText = PriceUtils.ecotaxIncludedAsString(catalog, totalEcotax);
            if (ecotaxText != null) {
              result.append(separator);
              result.append(ecotaxText);
            }
            break;
          case DATASHEET_ECOTAX:
            ecotaxText = PriceUtils.ecotaxIncludedAsString(catalog, totalEcotax);
            if (ecotaxText != null) {
              result.append(ecotaxText);
            }
            break;
          case MAIL_TOTAL:
          case MAIL_CONFIGURATION:
            result.append(totalGoodPriceTTCEcotaxIncludedText);
            // Within the mail usages, the ecotax text is added only for a usage flagged
            // isForTotal, and on the same line after a space.
            if (usage.isForTotal) {
              ecotaxText = PriceUtils.ecotaxIncludedAsString(catalog, totalEcotax);
              if (ecotaxText != null) {
                result.append(" ");
                result.append(ecotaxText);
              }
            }
            break;
          case DATASHEET_PRICE:
            result.append(totalGoodPriceTTCEcotaxIncludedText);
            break;
          case CART_TOTAL:
          case CART_CONFIGURATION:
            if (usage.isForTotal) {
              result.append(Model.instance().capitalizedWithColon(Strings.PRICE_TOTAL));
              result.append(" ");
            }
            result.append(totalGoodPriceTTCEcotaxIncludedText);
            break;
          default:
            throw new IllegalArgumentException("Unsupported usage: " + usage);
        }
        break;
      case WITHOUT_ECOTAX:
        switch (usage) {
          case DETAIL_POPUP:
          case RECAP_TOTAL:
            result.append(Model.instance().capitalizedWithColon(Strings.PRICE_TOTAL_WITH_TAXES));
            result.append(" ");
            result.append(totalGoodPriceTTCEcotaxIncludedText);
            // Produces up to three lines joined by the separator: the total with taxes, the
            // ecotax, and the total from the ecotax-forced accumulator. The last two appear only
            // when the ecotax text is non-null.
            String ecotaxText = PriceUtils.priceAsString(catalog, totalEcotax);
            if (ecotaxText != null) {
              result.append(separator);
              result.append(Model.instance().capitalizedWithColon(Strings.PRICE_ECOTAX));
              result.append(" ");
              result.append(ecotaxText);
              final String totalText =
                  PriceUtils.priceAsString(catalog, totalGooodPricesTTCEcotaxExcluded);
              result.append(separator);
              result.append(
                  Model.instance()
                      .capitalizedWithColon(Strings.PRICE_TOTAL_WITH_TAXES_AND_ECOTAX));
              result.append(" ");
              result.append(totalText);
            }
            break;
          case DATASHEET_ECOTAX:
            // Appends nothing in this format, so the final check returns null.
            break;
          case MAIL_TOTAL:
            result.append(totalGoodPriceTTCEcotaxIncludedText);
            ecotaxText = PriceUtils.priceAsString(catalog, totalEcotax);
            if (ecotaxText != null) {
              result.append(separator);
              result.append(Model.instance().capitalizedWithColon(Strings.PRICE_ECOTAX));
              result.append(" ");
              result.append(ecotaxText);
              final String totalText =
                  PriceUtils.priceAsString(catalog, totalGooodPricesTTCEcotaxExcluded);
              result.append(separator);
              result.append(
                  Model.instance()
                      .capitalizedWithColon(Strings.PRICE_TOTAL_WITH_TAXES_AND_ECOTAX));
              result.append(" ");
              result.append(totalText);
            }
            break;
          case MAIL_CONFIGURATION:
            result.append(PriceUtils.priceAsString(catalog, totalGooodPricesTTCEcotaxExcluded));
            break;
          case DATASHEET_PRICE:
            result.append(PriceUtils.priceAsString(catalog, totalGooodPricesTTCEcotaxExcluded));
            break;
          case CART_TOTAL:
          case CART_CONFIGURATION:
            final String totalText =
                PriceUtils.priceAsString(catalog, totalGooodPricesTTCEcotaxExcluded);
            if (usage.isForTotal) {
              result.append(Model.instance().capitalizedWithColon(Strings.PRICE_TOTAL));
              result.append(" ");
            }
            result.append(totalText);
            break;
          default:
            throw new IllegalArgumentException("Unsupported usage: " + usage);
        }
        break;
      default:
        throw new IllegalArgumentException(
            "Unsupported price display format: " + Model.instance().priceDisplayFormat());
    }

    // Empty text is reported as null rather than as an empty string.
    final String text = result.toString();
    return text.isEmpty() ? null : text;
  }

  public static BigDecimal priceTimesQuantity(
      final BigDecimal quantity, final Priceable priceable) {
    // Multiplies the priceable's displayed price by quantity, for example 3 x 19.90 = 59.70.
    return priceMultipliedBy(quantity, priceable);
  }

  public static BigDecimal computeTaxesForEcomobilier(
      final BigDecimal price,
      final BigDecimal vat,
      final Configuration configuration,
      final Catalog catalog) {
    // The ecomobilier amount is converted from its own data tax mode, not the price's, to the
    // current display tax mode.
    return computeTaxes(
        price, vat, ecomobilierDataTaxMode(catalog), priceDisplayTaxMode(configuration, catalog));
  }

  public static BigDecimal computeTaxesForEcotax(
      final BigDecimal price,
      final BigDecimal vat,
      final Configuration configuration,
      final Catalog catalog) {
    // The ecotax amount is converted from its own data tax mode to the current display tax mode.
    return computeTaxes(
        price, vat, ecotaxDataTaxMode(catalog), priceDisplayTaxMode(configuration, catalog));
  }

  public static String ecotaxForDatasheet(final Priceable priceable) {
    // In the WITHOUT_ECOTAX format this returns null, because that branch appends nothing for
    // DATASHEET_ECOTAX.
    return priceFullText(priceable, PriceOutputUsage.DATASHEET_ECOTAX, "\n");
  }

  private static BigDecimal priceMultipliedBy(
      final BigDecimal quantity, final Priceable priceable) {
    return priceable.price().multiply(quantity);
  }

  public static String priceForCart(final Priceable priceable) {
    return priceFullText(priceable, PriceOutputUsage.CART_CONFIGURATION, "\n");
  }

  public static <PRICEABLE extends Priceable>
      String priceForCartTotal(final Collection<Pair2<Integer, PRICEABLE>> priceables) {
    return priceFullText(priceables, PriceOutputUsage.CART_TOTAL, "\n");
  }

  public static String priceForDatasheet(final Priceable priceable) {
    return priceFullText(priceable, PriceOutputUsage.DATASHEET_PRICE, "\n");
  }

  public static <PRICEABLE extends Priceable> String priceForMailTotal(
      final Collection<Pair2<Integer, PRICEABLE>> priceables, final String separator) {
    return priceFullText(priceables, PriceOutputUsage.MAIL_TOTAL, separator);
  }

  // endregion

  public final Catalog catalog() {
    return configuration.catalog();
  }

  public final ConfigurableManager configurables() {
    return configurableManager;
  }

  public final FurniturePrices furniture() {
    return furniturePrices;
  }

  public final ModulePrices modules() {
    return modulePrices;
  }

  public final PartPrices parts() {
    return partPrices;
  }

  public final ThemePrices themes() {
    return themePrices;
  }

  public final BigDecimal total() {
    // Subject to the same predefined-project and hidden-price rules as totalInternal.
    return totalInternal(PriceAccessor.selectorPriceC);
  }

  public final String totalAsString() {
    // Formats the total with the configuration's catalog.
    return PriceUtils.priceAsString(catalog(), total());
  }

  public final String totalEcotaxAsString() {
    return PriceUtils.ecotaxIncludedAsString(catalog(), totalEcotax());
  }
}
