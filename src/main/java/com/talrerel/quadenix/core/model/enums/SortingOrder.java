package com.talrerel.quadenix.core.model.enums;

import java.util.Locale;

/** Orders in which the server asks lists of items to be sorted. */
public enum SortingOrder {
	/** No order given: each list keeps its own default order. */
	DEFAULT("default"),
	POSITION("position"),
	NAME_ASC("name_asc"),
	NAME_DSC("name_dsc"),
	PRICE_ASC("price_asc"),
	PRICE_DSC("price_dsc"),
	FAMILY_ASC("family_asc"),
	FAMILY_DSC("family_dsc");

	/** Value used by the server (and the cache) for this constant. */
	public final String serverValue;

	SortingOrder(String serverValue) {
		this.serverValue = serverValue;
	}

	/** Exact, case-sensitive match; an unknown or null value throws. */
	public static SortingOrder fromValue(String value) {
		for (SortingOrder type : values()) {
			if (type.serverValue.equals(value)) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unrecognized sortingOrder : " + value);
	}

	/** Trimmed and lowercased first; null or unknown values give DEFAULT. */
	public static SortingOrder safeFromValue(String value) {
		final String normalized = value == null ? "" : value.trim().toLowerCase(Locale.ENGLISH);
		try {
			return fromValue(normalized);
		} catch (IllegalArgumentException ignored) {
			return DEFAULT;
		}
	}

	public String serverValue() {
		return serverValue;
	}
}
