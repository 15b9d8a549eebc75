package com.talrerel.quadenix.core.model.objects.server.types;

import app.util.DateUtils;

import java.io.Serializable;

/**
 * Base class for server types (shade type, product type...)
 * @param <TType> Type type.
 */
public abstract class BaseServerType<TType> implements Serializable {
  // - LOCAL CONFIG

  /**
   * ID.
   */
  public final long id;
  /**
   * Ref.
   */
  public final String reference;
  /**
   * Name.
   */
  public final String name;
  /**
   * HBM ID.
   */
  public final String hbmId;
  /**
   * Type as enum.
   */
  public final TType typeAsEnum;

  /**
   * Constructor.
   * @param id Id
   * @param reference Ref.
   * @param name Name
   * @param hbmId HBM ID
   */
  public BaseServerType(long id, String reference, String name, String hbmId) {
    this.id = id;
    this.reference = reference;
    this.name = name;
    this.hbmId = hbmId;
    // Runs before subclass constructors finish, so overrides may use only the reference argument,
    // not subclass fields.
    this.typeAsEnum = createFromReference(reference);
  }

  public abstract TType createFromReference(String reference);

  // - OVERRIDES

  @Override
  public boolean equals(Object o) {
    // Equal only for the exact same class and id; reference, name and hbmId are ignored.
    return o != null && o.getClass().equals(getClass()) && ((BaseServerType<?>) o).id == this.id;
  }

  @Override
  public int hashCode() {
    // Hashes the id alone, matching equals.
    return DateUtils.combineHash(0, this.id);
  }
}
