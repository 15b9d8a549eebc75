/*
 * Prices a furniture from its raw price, ecotax, ecomobilier and VAT rate, each worked out through
 * ConfigurationPrices. The static methods price a furniture with no configuration, passing null
 * for it and deciding display with the user's choice set to ENABLED. The instance methods price
 * the furniture of the configuration held by configPrice and decide display with that
 * configuration. Every path goes through the same private helpers, which check the display flag
 * first and return zero when it is false.
 */
package com.talrerel.quadenix.core.model.objects.runtime.price;

import com.talrerel.quadenix.core.model.enums.prices.UserPriceChoice;
import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.server.Catalog;
import com.talrerel.quadenix.core.model.objects.server.Furniture;
import com.talrerel.quadenix.core.model.utils.PriceUtils;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Prices of a furniture: of the configuration's furniture (instance methods), or of a furniture
 * outside any configuration (static methods, with the user's price choice). Zero when not displayed.
 */
public final class FurniturePrices implements Serializable {
    /**
     * Source of the configuration and catalog for the instance methods; the static methods never
     * read it.
     */
    private final ConfigurationPrices configPrice;

    public FurniturePrices(final ConfigurationPrices configPrice) {
        this.configPrice = configPrice;
    }

    /**
     * One VAT rate, from the furniture's own VAT, its option manager and its catalog, so that
     * price, ecotax and ecomobilier are all taxed at the same rate.
     */
    private static BigDecimal vatOf(final Furniture furniture) {
        return ConfigurationPrices.vat(furniture.vat(), furniture.optionManager(), furniture.catalog());
    }

    /**
     * Zero when the furniture has no ecotax or its prices are hidden; otherwise
     * ConfigurationPrices taxes the raw ecotax at the furniture's VAT rate.
     */
    private static BigDecimal ecotaxOf(final Configuration configuration, final Furniture furniture,
                                       final boolean displayed) {
        final BigDecimal ecotax = furniture.rawEcotax();
        if (ecotax == null || !displayed) {
            return BigDecimal.ZERO;
        }
        return ConfigurationPrices.computeTaxesForEcotax(ecotax, vatOf(furniture), configuration, furniture.catalog());
    }

    /**
     * Works like ecotaxOf, for the ecomobilier.
     */
    private static BigDecimal ecomobilierOf(final Configuration configuration, final Furniture furniture,
                                            final boolean displayed) {
        final BigDecimal ecomobilier = furniture.rawEcomobilier();
        if (ecomobilier == null || !displayed) {
            return BigDecimal.ZERO;
        }
        return ConfigurationPrices.computeTaxesForEcomobilier(ecomobilier, vatOf(furniture), configuration,
                furniture.catalog());
    }

    /**
     * The display flag is checked once here, so ecotaxOf and ecomobilierOf get true and return
     * their taxed amounts rather than zero.
     */
    private static BigDecimal priceOf(final Configuration configuration, final Furniture furniture,
                                      final boolean displayed) {
        if (!displayed) {
            return BigDecimal.ZERO;
        }
        final Catalog catalog = furniture.catalog();
        return ConfigurationPrices.computePrice(ConfigurationPrices.rawPriceOf(configuration, furniture),
                ecotaxOf(configuration, furniture, true), ecomobilierOf(configuration, furniture, true),
                vatOf(furniture), configuration, catalog);
    }

    /**
     * The raw cost price, with no tax applied; zero when it is missing or hidden.
     */
    private static BigDecimal costPriceOf(final Furniture furniture, final boolean displayed) {
        final BigDecimal costPrice = furniture.rawCostPrice();
        return costPrice != null && displayed ? costPrice : BigDecimal.ZERO;
    }

    /**
     * Outside a configuration there is no user setting to read, so display is asked as if the user
     * had enabled prices.
     */
    private static boolean displayed(final Furniture furniture) {
        return furniture.displayPrice(UserPriceChoice.ENABLED);
    }

    // region Furniture outside a configuration

    public static BigDecimal price(final Furniture furniture) {
        return priceOf(null, furniture, displayed(furniture));
    }

    public static String priceAsString(final Furniture furniture) {
        return PriceUtils.priceAsString(furniture.catalog(), price(furniture));
    }

    public static BigDecimal costPrice(final Furniture furniture) {
        return costPriceOf(furniture, displayed(furniture));
    }

    public static BigDecimal ecotax(final Furniture furniture) {
        return ecotaxOf(null, furniture, displayed(furniture));
    }

    public static String ecotaxAsString(final Furniture furniture) {
        return PriceUtils.ecotaxIncludedAsString(furniture.catalog(), ecotax(furniture));
    }

    public static BigDecimal ecomobilier(final Furniture furniture) {
        return ecomobilierOf(null, furniture, displayed(furniture));
    }

    // endregion

    // region The configuration's furniture

    private Furniture furniture() {
        // Read again at each call, so a furniture changed in the configuration is priced at once.
        return configPrice.configuration.furniture();
    }

    private boolean displayed() {
        return configPrice.configuration.displayPrice(true);
    }

    public BigDecimal price() {
        return priceOf(configPrice.configuration, furniture(), displayed());
    }

    public String priceAsString() {
        // Formatted with the configuration's catalog, where the static variant uses the
        // furniture's own catalog.
        return PriceUtils.priceAsString(configPrice.catalog(), price());
    }

    public BigDecimal costPrice() {
        return costPriceOf(furniture(), displayed());
    }

    public BigDecimal ecotax() {
        return ecotaxOf(configPrice.configuration, furniture(), displayed());
    }

    public String ecotaxAsString() {
        return PriceUtils.ecotaxIncludedAsString(configPrice.catalog(), ecotax());
    }

    public BigDecimal ecomobilier() {
        return ecomobilierOf(configPrice.configuration, furniture(), displayed());
    }

    // endregion
}
