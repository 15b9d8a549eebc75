package com.talrerel.quadenix.core.model.enums.prices;

import java.util.Locale;

/** Variables a price configuration rule is computed from. */
public enum Variable {
	IGNORE_PRICE("ignore_price"),
	PERCENT_FURNITURE_PRICE("percent_furniture_price");

	/** Value used by the server (and the cache) for this constant. */
	public final String serverValue;

	Variable(String serverValue) {
		this.serverValue = serverValue;
	}

	/** Exact, case-sensitive match; an unknown or null value throws. */
	public static Variable fromValue(String value) {
		for (Variable type : values()) {
			if (type.serverValue.equals(value)) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unrecognized variable : " + value);
	}

	/** Trimmed and lowercased first, so any case matches; null or unknown values throw. */
	public static Variable safeFromValue(String value) {
		final String normalized = value == null ? "" : value.trim().toLowerCase(Locale.ENGLISH);
		return fromValue(normalized);
	}

	public String serverValue() {
		return serverValue;
	}
}
