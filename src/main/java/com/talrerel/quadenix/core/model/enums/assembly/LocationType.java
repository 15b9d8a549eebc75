package com.talrerel.quadenix.core.model.enums.assembly;

import java.util.Locale;

/** Type of an assembly location: male locations hold an assembly, female ones receive it. */
public enum LocationType {
	MALE("male"),
	FEMALE("female");

	/** Value used by the server (and the cache) for this constant. */
	public final String serverValue;

	LocationType(String serverValue) {
		this.serverValue = serverValue;
	}

	/** Exact, case-sensitive match; an unknown or null value throws. */
	public static LocationType fromValue(String value) {
		for (LocationType type : values()) {
			if (type.serverValue.equals(value)) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unrecognized locationType : " + value);
	}

	/** Trimmed and lowercased first, so any case matches; null or unknown values throw. */
	public static LocationType safeFromValue(String value) {
		final String normalized = value == null ? "" : value.trim().toLowerCase(Locale.ENGLISH);
		return fromValue(normalized);
	}

	public String serverValue() {
		return serverValue;
	}
}
