package com.talrerel.quadenix.core.model.enums.fields;

import java.util.Locale;

/** Value types of a product sheet field. */
public enum FieldType {
	TEXT("text"),
	NUMERIC("numeric");

	/** Value used by the server (and the cache) for this constant. */
	public final String serverValue;

	FieldType(String serverValue) {
		this.serverValue = serverValue;
	}

	/** Exact, case-sensitive match; an unknown or null value throws. */
	public static FieldType fromValue(String value) {
		for (FieldType type : values()) {
			if (type.serverValue.equals(value)) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unrecognized fieldType : " + value);
	}

	/** Trimmed and lowercased first, so any case matches; null or unknown values throw. */
	public static FieldType safeFromValue(String value) {
		final String normalized = value == null ? "" : value.trim().toLowerCase(Locale.ENGLISH);
		return fromValue(normalized);
	}

	public String serverValue() {
		return serverValue;
	}
}
