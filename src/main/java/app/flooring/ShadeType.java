package app.flooring;

import java.util.Locale;
import java.util.Objects;

/** Type of the shade. */
public enum ShadeType {
	/** Value not set. */
	DEFAULT(""),
	/** Fabric shade. */
	FABRIC("fabric"),
	/** Leather shade. */
	LEATHER("leather");

	/** Value used by the server to describe its type. */
	public final String serverValue;

	ShadeType(String serverValue) {
		this.serverValue = serverValue;
	}

	/** Returns the enum value corresponding to the given value of the server. */
	public static ShadeType fromValue(String value) {
		// The match is exact and case-sensitive; null matches no constant and throws.
		for (ShadeType shadeType : ShadeType.values()) {
			if (Objects.equals(shadeType.serverValue, value)) {
				return shadeType;
			}
		}
		throw new IllegalArgumentException("Unrecognized shade type : " + value);
	}

	/**
	 * Null safe version, that returns {@link #DEFAULT} instead of throwing an exception and is case insensitive.
	 * @param value the value received from the server
	 * @return the ShadeType corresponding or DEFAULT
	 */
	public static ShadeType safeFromValue(String value) {
		// A fixed locale keeps lower-casing independent of the device locale; null skips it and
		// ends as DEFAULT.
		String newValue = value == null ? value : value.toLowerCase(Locale.ENGLISH);
		try {
			return fromValue(newValue);
		} catch (IllegalArgumentException e) {
			return DEFAULT;
		}
	}
}
