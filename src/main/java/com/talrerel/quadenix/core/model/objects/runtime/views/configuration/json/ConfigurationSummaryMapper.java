/*
 * Wraps ConfigurationSummary.putItPrices or putNtPrices as a function object applied to a
 * Priceable, chosen by variant, with the isIt flag and JSON builder it holds.
 */
package com.talrerel.quadenix.core.model.objects.runtime.views.configuration.json;

import com.talrerel.quadenix.core.model.interfaces.Priceable;

import kotlinx.serialization.json.JsonObjectBuilder;

import app.functional.Function;

public final class ConfigurationSummaryMapper implements Function {

  public final int variant;
  public final boolean isIt;
  public final JsonObjectBuilder context;

  public ConfigurationSummaryMapper(boolean isIt, JsonObjectBuilder context, int variant) {
    this.variant = variant;
    this.isIt = isIt;
    this.context = context;
  }

  @Override
  public final Object call(Object object) {
    // Only variant 0 picks putItPrices; every other value falls to putNtPrices, and the argument
    // must be a Priceable.
    switch (this.variant) {
      case 0:
        return ConfigurationSummary.putItPrices(this.isIt, this.context, (Priceable) object);
      default:
        return ConfigurationSummary.putNtPrices(this.isIt, this.context, (Priceable) object);
    }
  }
}
