package com.talrerel.quadenix.core.model.enums.fields;

import java.util.Locale;

/** Kinds of items dynamic fields are attached to. */
public enum FieldableType {
	FURNITURE("furniture");

	/** Value used by the server (and the cache) for this constant. */
	public final String serverValue;

	FieldableType(String serverValue) {
		this.serverValue = serverValue;
	}

	/** Exact, case-sensitive match; an unknown or null value throws. */
	public static FieldableType fromValue(String value) {
		for (FieldableType type : values()) {
			if (type.serverValue.equals(value)) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unrecognized fieldableType : " + value);
	}

	/** Trimmed and lowercased first, so any case matches; null or unknown values throw. */
	public static FieldableType safeFromValue(String value) {
		final String normalized = value == null ? "" : value.trim().toLowerCase(Locale.ENGLISH);
		return fromValue(normalized);
	}

	public String serverValue() {
		return serverValue;
	}
}
