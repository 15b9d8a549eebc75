package com.talrerel.quadenix.core.model.objects.server.types;

import app.flooring.ShadeType;

/**
 * Shade type.
 */
public class ServerShadeType extends BaseServerType<ShadeType> {
  // - CONSTRUCTOR

  /**
   * Constructor.
   * @param id ID.
   * @param reference Reference.
   * @param name Name.
   * @param hbmId HBM id.
   */
  public ServerShadeType(long id, String reference, String name, String hbmId) {
    super(id, reference, name, hbmId);
  }

  // - SHORTCUTS

  /**
   * Extract type enum from server type instance.
   * @param serverShadeType Server type instance, possibly {@code null}.
   * @param defaultShadeType Default value to use if {@code serverShadeType} is {@code null}.
   * @return If {@code serverShadeType} isn't {@code null} its value, otherwise the value chosen in
   *         {@code defaultShadeType}.
   */
  public static ShadeType getShadeType(ServerShadeType serverShadeType, ShadeType defaultShadeType) {
    // Only a null instance falls back to the default; an instance whose typeAsEnum is null still
    // returns null.
    if (serverShadeType != null) {
      return serverShadeType.typeAsEnum;
    }
    return defaultShadeType;
  }

  // - OVERRIDES

  @Override
  public ShadeType createFromReference(String reference) {
    // Called from the base constructor before this object is fully built; typeAsEnum is set once
    // from this result.
    return ShadeType.safeFromValue(reference);
  }
}
