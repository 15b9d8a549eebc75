package com.talrerel.quadenix.core.model.enums.furniture;

/** How the dimensions of a furniture are shown. */
public enum DimensionsMode {
	CLASSIC("classic"),
	FURNITURE("furniture"),
	FURNITURE_ROTATION("furniture_rotation"),
	MODULAR("modular");

	/** Value used by the server (and the cache) for this constant. */
	public final String serverValue;

	DimensionsMode(String serverValue) {
		this.serverValue = serverValue;
	}

	public String serverValue() {
		return serverValue;
	}

	/** Null or unknown values give CLASSIC, the default mode. */
	public static DimensionsMode fromValue(String value) {
		for (DimensionsMode type : values()) {
			if (type.serverValue.equals(value)) {
				return type;
			}
		}
		return CLASSIC;
	}
}
