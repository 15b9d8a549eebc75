package com.talrerel.quadenix.core.model.enums.category;

import java.util.Locale;

/** Parametric configurator a category opens, if any. */
public enum ParametricEntryPoint {
	NONE("none"),
	OPTIMUM_V1("optimum_v1"),
	OPTIMUM_OPTISSIME("optimum_optissime");

	/** Value used by the server (and the cache) for this constant. */
	public final String serverValue;

	ParametricEntryPoint(String serverValue) {
		this.serverValue = serverValue;
	}

	/** Exact, case-sensitive match; an unknown or null value throws. */
	public static ParametricEntryPoint fromValue(String value) {
		for (ParametricEntryPoint type : values()) {
			if (type.serverValue.equals(value)) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unrecognized parametricEntryPoint : " + value);
	}

	/** Trimmed and lowercased first; null or unknown values give NONE. */
	public static ParametricEntryPoint safeFromValue(String value) {
		final String normalized = value == null ? "" : value.trim().toLowerCase(Locale.ENGLISH);
		try {
			return fromValue(normalized);
		} catch (IllegalArgumentException ignored) {
			return NONE;
		}
	}

	public String serverValue() {
		return serverValue;
	}
}
