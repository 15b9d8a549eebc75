package com.talrerel.quadenix.core.model.enums.furniture;

import java.util.Locale;

/** How a furniture collides with others in the 3D view. */
public enum CollisionStatus {
	BOX("box"),
	HULL("hull"),
	NONE("none"),
	NO_COLLISION("no_collision");

	/** Value used by the server (and the cache) for this constant. */
	public final String serverValue;

	CollisionStatus(String serverValue) {
		this.serverValue = serverValue;
	}

	/** Exact, case-sensitive match; an unknown or null value throws. */
	public static CollisionStatus fromValue(String value) {
		for (CollisionStatus type : values()) {
			if (type.serverValue.equals(value)) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unrecognized collisionStatus : " + value);
	}

	/** Trimmed and lowercased first, so any case matches; null or unknown values throw. */
	public static CollisionStatus safeFromValue(String value) {
		final String normalized = value == null ? "" : value.trim().toLowerCase(Locale.ENGLISH);
		return fromValue(normalized);
	}

	public String serverValue() {
		return serverValue;
	}
}
