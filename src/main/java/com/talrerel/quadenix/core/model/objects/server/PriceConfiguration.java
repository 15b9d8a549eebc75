/*
 * Pairs a price variable with an application under a long id. Equality and hashing look only at
 * the id, so two configurations with the same id but a different variable or application are
 * equal.
 */
package com.talrerel.quadenix.core.model.objects.server;

import com.talrerel.quadenix.core.model.enums.prices.Application;
import com.talrerel.quadenix.core.model.enums.prices.Variable;

import java.io.Serializable;

import app.util.DateUtils;

public class PriceConfiguration implements Serializable {

  public PriceConfiguration(
    final long id, final Variable variable, final Application application) {
    this.id = id;
    this.variable = variable;
    this.application = application;
  }

  @Override
  public boolean equals(final Object o) {
    // A subclass instance never matches, since the runtime class must be exactly
    // PriceConfiguration.
    if (o == null || o.getClass() != PriceConfiguration.class) {
      return false;
    }
    final PriceConfiguration other = (PriceConfiguration) o;
    return id == other.id;
  }

  public Application application() {
    return application;
  }

  @Override
  public int hashCode() {
    int hashCode = 0;
    hashCode = DateUtils.combineHash(hashCode, id);
    return hashCode;
  }

  public long id() {
    return id;
  }

  public Variable variable() {
    return variable;
  }

  /** Id. */
  private final long id;

  /** Price variable. */
  private final Variable variable;
  /** Application. */
  private final Application application;
}
