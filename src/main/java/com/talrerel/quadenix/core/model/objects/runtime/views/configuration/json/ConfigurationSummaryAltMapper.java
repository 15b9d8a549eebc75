/*
 * Wraps one of two ConfigurationSummary price writers as a function object applied to a Priceable,
 * chosen by variant, passing along the boqEnabled flag and JSON builder.
 */
package com.talrerel.quadenix.core.model.objects.runtime.views.configuration.json;

import com.talrerel.quadenix.core.model.interfaces.Priceable;

import kotlinx.serialization.json.JsonObjectBuilder;

import app.functional.Function;

public final class ConfigurationSummaryAltMapper implements Function {
  public final int variant;
  public final boolean boqEnabled;
  public final JsonObjectBuilder context;

  public ConfigurationSummaryAltMapper(boolean boqEnabled, JsonObjectBuilder context, int variant) {
    this.variant = variant;
    this.boqEnabled = boqEnabled;
    this.context = context;
  }

  @Override
  public final Object call(Object a) {
    // Variant 0 selects putEcoItPrice and any other value putEcoNtPrice; a non-Priceable argument
    // fails the cast.
    switch (this.variant) {
      case 0:
        return ConfigurationSummary.putEcoItPrice(this.boqEnabled, this.context, (Priceable) a);
      default:
        return ConfigurationSummary.putEcoNtPrice(this.boqEnabled, this.context, (Priceable) a);
    }
  }
}
