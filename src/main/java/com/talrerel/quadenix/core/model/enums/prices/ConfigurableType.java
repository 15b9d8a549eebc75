package com.talrerel.quadenix.core.model.enums.prices;

import java.util.Locale;

/** Kinds of items a price configuration applies to. */
public enum ConfigurableType {
	SHADE("shade");

	/** Value used by the server (and the cache) for this constant. */
	public final String serverValue;

	ConfigurableType(String serverValue) {
		this.serverValue = serverValue;
	}

	/** Exact, case-sensitive match; an unknown or null value throws. */
	public static ConfigurableType fromValue(String value) {
		for (ConfigurableType type : values()) {
			if (type.serverValue.equals(value)) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unrecognized configurableType : " + value);
	}

	/** Trimmed and lowercased first, so any case matches; null or unknown values throw. */
	public static ConfigurableType safeFromValue(String value) {
		final String normalized = value == null ? "" : value.trim().toLowerCase(Locale.ENGLISH);
		return fromValue(normalized);
	}

	public String serverValue() {
		return serverValue;
	}
}
