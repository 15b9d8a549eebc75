package com.talrerel.quadenix.core.model.objects.server.types;

import app.flooring.ProductType;

/**
 * Product type.
 */
public class ServerProductType extends BaseServerType<ProductType> {
  // - CONSTRUCTOR

  /**
   * Constructor.
   * @param id ID
   * @param reference Ref.
   * @param name Name.
   * @param hbmId HBM id.
   */
  public ServerProductType(long id, String reference, String name, String hbmId) {
    super(id, reference, name, hbmId);
  }

  // - SHORTCUTS

  /**
   * Extract the given product type, if it isn't {@code null}.
   * @param serverProductType Product type instance, or {@code null}.
   * @param defaultProductType Value to use if the provided product type is {@code null}.
   * @return Value of the provided product type, or the alternative value if the provided one is {@code null}.
   */
  public static ProductType getProductType(ServerProductType serverProductType, ProductType defaultProductType) {
    // Only a null instance falls back to the default; an instance whose typeAsEnum is null still
    // returns null.
    if (serverProductType != null) {
      return serverProductType.typeAsEnum;
    }
    return defaultProductType;
  }

  // - OVERRIDES

  @Override
  public ProductType createFromReference(String reference) {
    // Called from the base constructor before this object is fully built; typeAsEnum is set once
    // from this result.
    return ProductType.safeFromValue(reference);
  }
}
