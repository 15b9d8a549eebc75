package com.talrerel.quadenix.core.model.enums.shades;

import java.util.Locale;

/** Whether the user can switch this shade style on. */
public enum ShadeRotationStyle {
	DEACTIVATED("deactivated"),
	ACTIVABLE("activable");

	/** Value used by the server (and the cache) for this constant. */
	public final String serverValue;

	ShadeRotationStyle(String serverValue) {
		this.serverValue = serverValue;
	}

	/** Exact, case-sensitive match; an unknown or null value throws. */
	public static ShadeRotationStyle fromValue(String value) {
		for (ShadeRotationStyle type : values()) {
			if (type.serverValue.equals(value)) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unrecognized shadeRotationStyle : " + value);
	}

	/** Trimmed and lowercased first, so any case matches; null or unknown values throw. */
	public static ShadeRotationStyle safeFromValue(String value) {
		final String normalized = value == null ? "" : value.trim().toLowerCase(Locale.ENGLISH);
		return fromValue(normalized);
	}

	public String serverValue() {
		return serverValue;
	}
}
