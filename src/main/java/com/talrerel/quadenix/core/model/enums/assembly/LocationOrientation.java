package com.talrerel.quadenix.core.model.enums.assembly;

/** Orientation of an assembly location on its parent. */
public enum LocationOrientation {
	LEFT("left"),
	RIGHT("right"),
	TOP("top"),
	BOTTOM("bottom"),
	FRONT("front"),
	BACK("back"),
	START("start"),
	UNKNOWN("unknown");

	/** Value used by the server (and the cache) for this constant. */
	public final String serverValue;

	LocationOrientation(String serverValue) {
		this.serverValue = serverValue;
	}

	public String serverValue() {
		return serverValue;
	}

	/**
	 * Exact match. A null or unknown value gives null when no location is named, and throws,
	 * naming the location, when internalId is given.
	 */
	public static LocationOrientation fromValue(String value, String internalId) {
		for (LocationOrientation type : values()) {
			if (type.serverValue.equals(value)) {
				return type;
			}
		}
		if (internalId != null) {
			throw new IllegalArgumentException("Unknown orientation " + value + " for location " + internalId);
		}
		return null;
	}
}
