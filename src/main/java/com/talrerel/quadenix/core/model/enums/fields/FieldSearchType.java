package com.talrerel.quadenix.core.model.enums.fields;

import java.util.Locale;

/** How a product sheet field is searched: by text or between bounds, or not at all (no value). */
public enum FieldSearchType {
	CONTAINS("contains"),
	MINMAX("minmax"),
	DISABLED("");

	/** Value used by the server (and the cache) for this constant. */
	public final String serverValue;
	public final boolean isEnabled;

	FieldSearchType(String serverValue) {
		this.serverValue = serverValue;
		this.isEnabled = !serverValue.isEmpty();
	}

	/** Exact, case-sensitive match; an unknown or null value throws. */
	public static FieldSearchType fromValue(String value) {
		for (FieldSearchType type : values()) {
			if (type.serverValue.equals(value)) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unrecognized fieldSearchType : " + value);
	}

	/** Trimmed and lowercased first, so any case matches; null or unknown values throw. */
	public static FieldSearchType safeFromValue(String value) {
		final String normalized = value == null ? "" : value.trim().toLowerCase(Locale.ENGLISH);
		return fromValue(normalized);
	}

	public String serverValue() {
		return serverValue;
	}
}
