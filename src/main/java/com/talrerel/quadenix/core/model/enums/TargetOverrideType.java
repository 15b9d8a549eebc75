package com.talrerel.quadenix.core.model.enums;

import java.util.Locale;

/** Kind of target (modelable) an accessory override applies to. */
public enum TargetOverrideType {
	FURNITURE("furniture"),
	ACCESSORY("accessory");

	/** Value used by the server (and the cache) for this constant. */
	public final String serverValue;

	TargetOverrideType(String serverValue) {
		this.serverValue = serverValue;
	}

	/** Exact, case-sensitive match; an unknown or null value throws. */
	public static TargetOverrideType fromValue(String value) {
		for (TargetOverrideType type : values()) {
			if (type.serverValue.equals(value)) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unrecognized targetOverrideType : " + value);
	}

	/** Trimmed and lowercased first, so any case matches; null or unknown values throw. */
	public static TargetOverrideType safeFromValue(String value) {
		final String normalized = value == null ? "" : value.trim().toLowerCase(Locale.ENGLISH);
		return fromValue(normalized);
	}

	public String serverValue() {
		return serverValue;
	}
}
