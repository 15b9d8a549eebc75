package com.talrerel.quadenix.core.model.objects.runtime.price;

import com.talrerel.quadenix.core.model.configuration.ModelConfiguration;
import com.talrerel.quadenix.core.model.enums.enums_3d.ConfigurationPartType;
import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.runtime.options.OptionManager;
import com.talrerel.quadenix.core.model.objects.server.BasePart;
import com.talrerel.quadenix.core.model.objects.server.Catalog;
import com.talrerel.quadenix.core.model.objects.server.Option;
import com.talrerel.quadenix.core.model.objects.server.Shade;
import com.talrerel.quadenix.core.model.utils.PriceUtils;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Computes per-part prices from the configuration held by the given ConfigurationPrices. The shown
 * paths return zero, not null, when prices are hidden or ignored.
 */
public final class PartPrices implements Serializable {
    private final ConfigurationPrices configPrice;

    public PartPrices(final ConfigurationPrices configPrice) {
        this.configPrice = configPrice;
    }

    /**
     * Obtenir le prix à afficher dans une liste. Si une option correspond à la pièce et définit un prix, ce prix est utilisé.
     *
     * @param part La pièce.
     * @param hidePricesForManufactoring Prix calculé pour la préparation : ignore le réglage d'affichage des prix et ne
     *     multiplie pas le prix d'un tissu par son nombre d'unités.
     */
    private BigDecimal priceForListInternal(final BasePart<?, ?> part, final boolean hidePricesForManufactoring) {
        // The global and per-part hiding checks come first, so they also zero the price returned
        // by priceForPreparation.
        if (ModelConfiguration.arePriceDetailsHidden || part.hidePricesInLists) return BigDecimal.ZERO;

        final Configuration configuration = part.configuration();
        // With a null configuration the option lookup is skipped, and priceInternal reads the
        // configuration held by configPrice instead of the part's own.
        if (configuration != null && (hidePricesForManufactoring || configuration.displayPrice(true))) {
            final Option option = OptionManager.optionMatching(configuration, part);
            if (option != null) {
                // A null result means the option sets no price, so the part's own price is used
                // further down.
                final BigDecimal priceFromOption = option.price(null);
                if (priceFromOption != null) {
                    final Catalog catalog = part.catalog();
                    // The option VAT falls back to the furniture VAT, and that one rate also taxes
                    // the option's ecotax and ecomobilier.
                    final BigDecimal partVat = option.vat(configuration.furniture().vat());

                    BigDecimal partEcotax = option.ecotax(null);
                    // An option without its own ecotax uses the part's, which is taxed with the
                    // part's VAT and goes through the ignore and display checks.
                    if (partEcotax == null) {
                        partEcotax = ecotax(part);
                    } else {
                        partEcotax = ConfigurationPrices.computeTaxesForEcotax(partEcotax,
                                partVat, configuration, catalog);
                    }

                    BigDecimal partEcomobilier = option.ecomobilier(null);
                    if (partEcomobilier == null) {
                        partEcomobilier = ecomobilier(part);
                    } else {
                        partEcomobilier = ConfigurationPrices.computeTaxesForEcomobilier(partEcomobilier,
                                partVat, configuration, catalog);
                    }

                    // This path never multiplies a shade price by its units and never calls
                    // adjustPriceOf, unlike priceInternal.
                    return ConfigurationPrices.computePrice(priceFromOption, partEcotax,
                            partEcomobilier, partVat, configuration, catalog);
                }
            }
        }

        // For lists a shade price is multiplied by its units. For preparation it is not, and the
        // display settings are bypassed.
        return priceInternal(part, hidePricesForManufactoring, !hidePricesForManufactoring);
    }

    /**
     * Prix de la pièce.
     *
     * @param part La pièce.
     * @param isForManufacturing Ignore le réglage d'affichage des prix et les prix ignorés par la configuration.
     * @param isForList Multiplie le prix d'un tissu par son nombre d'unités.
     */
    private BigDecimal priceInternal(
            final BasePart<?, ?> part, final boolean isForManufacturing, final boolean isForList) {
        if (!isForManufacturing && (
                !configPrice.configuration.displayPrice(true) ||
                        configPrice.configuration.ignorePartPrices(part.partType())
        )) {
            return BigDecimal.ZERO;
        }

        final Catalog catalog = part.catalog();
        final Configuration configuration = configPrice.configuration;
        // ecotax and ecomobilier still apply the display and ignore checks, so a manufacturing
        // price can hold a raw price with zero taxes.
        BigDecimal result = ConfigurationPrices.computePrice(
                ConfigurationPrices.rawPriceOf(configuration, part),
                ecotax(part), ecomobilier(part), part.vat(), configuration, catalog
        );
        if (part.partType() == ConfigurationPartType.shade) {
            if (isForList) {
                // A null unit count leaves the price unchanged. Otherwise 12 per unit with 2.5
                // units gives 30.
                final BigDecimal numberOfUnits = ((Shade) part).numberOfUnitsForSurface();
                if (numberOfUnits != null)
                    result = result.multiply(numberOfUnits);
            }
            // Runs for every shade price, after any unit multiplication, so the adjustment sees
            // the multiplied amount.
            result = configPrice.configurables().adjustPriceOf((Shade) part, result);
        }

        return result;
    }

    /**
     * Zero when the part type is ignored, when no cost price is set, or when prices are not
     * displayed.
     */
    public BigDecimal costPrice(final BasePart<?, ?> part) {
        if (configPrice.configuration.ignorePartPrices(part.partType())) return BigDecimal.ZERO;
        final BigDecimal price = part.rawCostPrice();
        return price != null && configPrice.configuration.displayPrice(true) ? price : BigDecimal.ZERO;
    }

    public BigDecimal ecomobilier(final BasePart<?, ?> part) {
        if (configPrice.configuration.ignorePartPrices(part.partType())) return BigDecimal.ZERO;
        // The raw ecomobilier is taxed with the part's VAT. It is zero when the type is ignored,
        // the value is missing or prices are not displayed.
        final BigDecimal price = part.rawEcomobilier();
        if (price != null && configPrice.configuration.displayPrice(true)) {
            final Catalog catalog = part.catalog();
            return ConfigurationPrices.computeTaxesForEcomobilier(price, part.vat(),
                    configPrice.configuration, catalog);
        }
        return BigDecimal.ZERO;
    }

    public BigDecimal ecotax(final BasePart<?, ?> part) {
        if (configPrice.configuration.ignorePartPrices(part.partType())) return BigDecimal.ZERO;
        // Same rules as ecomobilier, applied to the raw ecotax.
        final BigDecimal price = part.rawEcotax();
        if (price != null && configPrice.configuration.displayPrice(true)) {
            final Catalog catalog = part.catalog();
            return ConfigurationPrices.computeTaxesForEcotax(price, part.vat(),
                    configPrice.configuration, catalog);
        }
        return BigDecimal.ZERO;
    }

    /**
     * <p>Obtenir le détail du nombre d'unités du tissu, éventuellement suivi du prix unitaire.</p>
     * <p>Renvoie null si le tissu n'a pas de détail d'unités.</p>
     */
    public String numberOfUnitsDetails(final Shade shade, boolean hidePricesForManufactoring) {
        if (hidePricesForManufactoring) {
            // A true flag is kept only when the shade's prices are ignored or not displayed. A
            // false argument stays false.
            hidePricesForManufactoring = configPrice.configuration.ignorePartPrices(shade.partType())
                    || !configPrice.configuration.displayPrice(true);
        }

        if (shade.hasUnitDetails(true)) {
            final BigDecimal numberOfUnits = shade.numberOfUnitsForSurface();
            // hasUnitDetails(true) is relied on to mean a non-null unit count. toPlainString
            // avoids exponent forms such as 1E+1.
            final StringBuilder result = new StringBuilder(numberOfUnits.toPlainString());

            result.append(" ").append(shade.unit());
            if (hidePricesForManufactoring) {
                final String partPrice = PriceUtils.priceAsString(
                        configPrice.catalog(),
                        priceInternal(shade, false, false)
                );

                // When no price text is produced, only the count and unit are shown.
                if (partPrice != null) {
                    result.append(" : ").append(numberOfUnits.toPlainString())
                            .append(" x ").append(partPrice);
                }
            }
            return result.toString();
        }
        return null;
    }

    /**
     * Obtenir le montant de l'éco-taxe pour l'afficher correctement.
     */
    public String ecotaxAsString(final BasePart<?, ?> part) {
        return PriceUtils.ecotaxIncludedAsString(
                configPrice.catalog(), ecotax(part)
        );
    }

    /**
     * Obtenir le prix de la pièce. Le prix d'un tissu est multiplié par son nombre d'unités.
     *
     * @param part La pièce.
     * @return Le prix de la pièce, ou 0 si les prix ne sont pas affichés ou sont ignorés pour ce type de pièce.
     */
    public BigDecimal price(final BasePart<?, ?> part) {
        return priceInternal(part, false, true);
    }

    public String priceAsString(final BasePart<?, ?> part) {
        return PriceUtils.priceAsString(configPrice.catalog(), price(part));
    }

    /**
     * Obtenir le prix à afficher dans une liste.
     */
    public String priceAsStringForList(final BasePart<?, ?> part) {
        return PriceUtils.priceAsString(configPrice.catalog(), priceForList(part));
    }

    public BigDecimal priceForList(final BasePart<?, ?> part) {
        return priceForListInternal(part, false);
    }

    /**
     * Obtenir le prix pour la préparation, même si l'affichage des prix est désactivé.
     */
    public BigDecimal priceForPreparation(final BasePart<?, ?> part) {
        return priceForListInternal(part, true);
    }
}
