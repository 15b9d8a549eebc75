package com.talrerel.quadenix.core.model.objects.runtime.price;

import com.talrerel.quadenix.core.model.configuration.ModelConfiguration;
import com.talrerel.quadenix.core.model.objects.server.BaseTheme;
import com.talrerel.quadenix.core.model.utils.PriceUtils;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Prices of the themes of the configuration. A theme has no taxes of its own; without a price of
 * its own it costs nothing (its parts are priced instead).
 */
public final class ThemePrices implements Serializable {
    private final ConfigurationPrices configPrice;

    public ThemePrices(final ConfigurationPrices configPrice) {
        this.configPrice = configPrice;
    }

    private BigDecimal computed(final BaseTheme<?> theme, final BigDecimal basePrice) {
        if (basePrice == null) {
            return BigDecimal.ZERO;
        }
        return ConfigurationPrices.computePrice(basePrice, BigDecimal.ZERO, BigDecimal.ZERO, theme.vat(),
                configPrice.configuration, configPrice.catalog());
    }

    /** The theme's own price, zero when prices are not displayed. */
    public BigDecimal price(final BaseTheme<?> theme) {
        if (!configPrice.configuration.displayPrice(true) || !theme.useThemePrice()) {
            return BigDecimal.ZERO;
        }
        return computed(theme, theme.rawPrice(true));
    }

    public String priceAsString(final BaseTheme<?> theme) {
        return PriceUtils.priceAsString(configPrice.catalog(), price(theme));
    }

    private BigDecimal priceForListInternal(final BaseTheme<?> theme, final boolean forPreparation) {
        if (ModelConfiguration.arePriceDetailsHidden) {
            return BigDecimal.ZERO;
        }
        if (!forPreparation && !configPrice.configuration.displayPrice(true)) {
            return BigDecimal.ZERO;
        }
        // Lists show the display price: the one set for the theme, else its own.
        return computed(theme, theme.displayPrice());
    }

    public BigDecimal priceForList(final BaseTheme<?> theme) {
        return priceForListInternal(theme, false);
    }

    public String priceAsStringForList(final BaseTheme<?> theme) {
        return PriceUtils.priceAsString(configPrice.catalog(), priceForList(theme));
    }

    /** The list price even where prices are not displayed, for the preparation. */
    public BigDecimal priceForPreparation(final BaseTheme<?> theme) {
        return priceForListInternal(theme, true);
    }
}
