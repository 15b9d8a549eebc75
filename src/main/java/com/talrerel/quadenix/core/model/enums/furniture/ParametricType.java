package com.talrerel.quadenix.core.model.enums.furniture;

import java.util.Locale;

/** Parametric furniture types: a simple one, or one made of several items. */
public enum ParametricType {
	OPTIMUM_CLASSIC("optimum_classic"),
	OPTIMUM_OPTISSIME("optimum_optissime");

	/** Value used by the server (and the cache) for this constant. */
	public final String serverValue;

	ParametricType(String serverValue) {
		this.serverValue = serverValue;
	}

	/** Exact, case-sensitive match; an unknown or null value throws. */
	public static ParametricType fromValue(String value) {
		for (ParametricType type : values()) {
			if (type.serverValue.equals(value)) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unrecognized parametricType : " + value);
	}

	/** Trimmed and lowercased first, so any case matches; null or unknown values throw. */
	public static ParametricType safeFromValue(String value) {
		final String normalized = value == null ? "" : value.trim().toLowerCase(Locale.ENGLISH);
		return fromValue(normalized);
	}

	public String serverValue() {
		return serverValue;
	}
}
