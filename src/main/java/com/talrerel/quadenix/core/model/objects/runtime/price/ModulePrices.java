/*
 * Sums per-module price values over the priceables listed by a ModuleManager, using the parent
 * ConfigurationPrices for the configuration and the catalog. Each public method passes a single
 * accessor to totalInternal. The string variants format the result with the parent's catalog.
 */
package com.talrerel.quadenix.core.model.objects.runtime.price;

import app.accessories.PriceAccessor;
import app.accessories.PriceAccessorExtended;
import app.functional.Function;

import com.talrerel.quadenix.core.model.interfaces.Priceable;
import com.talrerel.quadenix.core.model.objects.runtime.configuration.ModuleManager;
import com.talrerel.quadenix.core.model.utils.PriceUtils;

import java.io.Serializable;
import java.math.BigDecimal;

public final class ModulePrices implements Serializable {
  private final ConfigurationPrices configPrice;

  public ModulePrices(final ConfigurationPrices fullPrice) {
    this.configPrice = fullPrice;
  }

  private BigDecimal totalInternal(
      final ModuleManager moduleManager,
      final Function<Priceable, BigDecimal> priceableProvider) {
    // Returns zero when the configuration hides prices. Unlike the configuration-wide total, this
    // has no predefined-project branch.
    if (!configPrice.configuration.displayPrice(true)) {
      return BigDecimal.ZERO;
    }

    BigDecimal result = BigDecimal.ZERO;
    // Adds the accessor's value for each module priceable. An empty list yields zero.
    for (final Priceable priceable : moduleManager.priceablesOfModule()) {
      result = result.add(priceableProvider.call(priceable));
    }
    return result;
  }

  public BigDecimal costPrice(final ModuleManager moduleManager) {
    return totalInternal(moduleManager, PriceAccessor.selectorCostPriceB);
  }

  public BigDecimal ecomobilier(final ModuleManager moduleManager) {
    return totalInternal(moduleManager, PriceAccessor.selectorEcomobilier);
  }

  public BigDecimal ecotax(final ModuleManager moduleManager) {
    return totalInternal(moduleManager, PriceAccessorExtended.selectorEcotax);
  }

  public String ecotaxAsString(final ModuleManager moduleManager) {
    // The ecotax is computed first and then formatted with the configuration's catalog.
    return PriceUtils.ecotaxIncludedAsString(configPrice.catalog(), ecotax(moduleManager));
  }

  public BigDecimal price(final ModuleManager moduleManager) {
    return totalInternal(moduleManager, PriceAccessor.selectorPriceD);
  }

  public String priceAsString(final ModuleManager moduleManager) {
    // Formats the module's summed price with the catalog of the parent configuration.
    return PriceUtils.priceAsString(configPrice.catalog(), price(moduleManager));
  }

  public BigDecimal startingEcomobilier(final ModuleManager moduleManager) {
    return totalInternal(moduleManager, PriceAccessorExtended.selectorStartingEcomobilierC);
  }

  public BigDecimal startingEcotax(final ModuleManager moduleManager) {
    return totalInternal(moduleManager, PriceAccessor.selectorStartingEcotaxB);
  }

  public BigDecimal startingPrice(final ModuleManager moduleManager) {
    return totalInternal(moduleManager, PriceAccessorExtended.selectorStartingPriceB);
  }

  public BigDecimal startingPromoPrice(final ModuleManager moduleManager) {
    return totalInternal(moduleManager, PriceAccessorExtended.selectorPromoPriceB);
  }
}
