package com.talrerel.quadenix.core.model.objects.runtime.price;

import com.talrerel.quadenix.core.model.enums.prices.Application;
import com.talrerel.quadenix.core.model.enums.prices.Variable;
import com.talrerel.quadenix.core.model.interfaces.PriceConfigurable;
import com.talrerel.quadenix.core.model.objects.server.PriceConfiguration;
import com.talrerel.quadenix.core.model.objects.server.Shade;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashSet;
import java.util.Set;

/**
 * Applies the price configurations of the configuration's items: a rule is in force for an item
 * once the item has been added to the configuration with it. IGNORE_PRICE makes the item free;
 * PERCENT_FURNITURE_PRICE prices it at a percentage (its own price) of the furniture's, added to or
 * replacing its price.
 */
public final class ConfigurableManager implements Serializable {
    private static final BigDecimal HUNDRED = BigDecimal.valueOf(100);

    private final ConfigurationPrices configPrice;
    private final Set<PriceConfigurable.PriceConfigurableInfo> addedItems = new HashSet<>();

    public ConfigurableManager(final ConfigurationPrices configPrice) {
        this.configPrice = configPrice;
    }

    /** Puts the rules of the item in force. */
    public void notifyItemAdded(final PriceConfigurable item) {
        addedItems.add(item.priceConfigurableInfo());
    }

    public boolean isRuleActivated(final PriceConfigurable item, final PriceConfiguration rule) {
        return addedItems.contains(item.priceConfigurableInfo()) && item.priceConfigurations().contains(rule);
    }

    /** The shade's price once the rules in force are applied. */
    public BigDecimal adjustPriceOf(final Shade shade, final BigDecimal price) {
        if (!shade.hasPriceConfigurations()) {
            return price;
        }
        BigDecimal result = price;
        for (final PriceConfiguration rule : shade.priceConfigurations()) {
            if (!isRuleActivated(shade, rule)) {
                continue;
            }
            if (rule.variable() == Variable.IGNORE_PRICE) {
                return BigDecimal.ZERO;
            }
            if (rule.variable() == Variable.PERCENT_FURNITURE_PRICE) {
                final BigDecimal percent = shade.mainValueFor(rule.variable());
                if (percent == null) {
                    continue;
                }
                final BigDecimal value = configPrice.furniture().price().multiply(percent)
                        .divide(HUNDRED, 2, RoundingMode.HALF_UP);
                result = rule.application() == Application.REPLACE ? value : result.add(value);
            }
        }
        return result;
    }
}
