package com.talrerel.quadenix.core.model.enums.prices;

import java.util.Locale;

/** How a price configuration rule is applied. */
public enum Application {
	ADD("add"),
	REPLACE("replace");

	/** Value used by the server (and the cache) for this constant. */
	public final String serverValue;

	Application(String serverValue) {
		this.serverValue = serverValue;
	}

	/** Exact, case-sensitive match; an unknown or null value throws. */
	public static Application fromValue(String value) {
		for (Application type : values()) {
			if (type.serverValue.equals(value)) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unrecognized application : " + value);
	}

	/** Trimmed and lowercased first, so any case matches; null or unknown values throw. */
	public static Application safeFromValue(String value) {
		final String normalized = value == null ? "" : value.trim().toLowerCase(Locale.ENGLISH);
		return fromValue(normalized);
	}

	public String serverValue() {
		return serverValue;
	}
}
