package com.talrerel.quadenix.core.model.enums.prices;

/** Whether prices are given with or without taxes. */
public enum TaxMode {
	WITH_TAX("with_tax"),
	WITHOUT_TAX("without_tax");

	/** Value used by the server (and the cache) for this constant. */
	public final String serverValue;

	TaxMode(String serverValue) {
		this.serverValue = serverValue;
	}

	/** Used where a catalog gives no tax mode. */
	public static final TaxMode DEFAULT_TAX_MODE = WITH_TAX;

	/** Null or unknown values give DEFAULT_TAX_MODE. */
	public static TaxMode fromValue(String value) {
		for (TaxMode type : values()) {
			if (type.serverValue.equals(value)) {
				return type;
			}
		}
		return DEFAULT_TAX_MODE;
	}

	public static TaxMode fromValue(boolean withTaxes) {
		return withTaxes ? WITH_TAX : WITHOUT_TAX;
	}
}
