package app.util;

import java.util.Locale;


/**
 * Supported methods for scaling photos.
 *
 */
public enum ScaleType {
	/**
	 * Photo will use the rendering policy parent entity provides.
	 */
	PARENT_POLICY("parent_policy"),

	/**
	 * Photo is scaled "fit center", and might leave blank spaces on opposing sides.
	 */
	FIT_CENTER("fit_center"),

	/**
	 * Photo will bleed off the side(s) without gaps.
	 */
	CENTER_CROP("center_crop");

	private final String serverValue;

	ScaleType(String serverValue) {
		// Lowercased with a fixed locale, so stored values never vary with the device language.
		this.serverValue = serverValue.toLowerCase(Locale.ENGLISH);
	}

	public static ScaleType fromValue(String scaleType) {
		for (ScaleType type : ScaleType.values()) {
			// The match is exact and case-sensitive. A null finds no type and throws.
			if (type.serverValue.equals(scaleType)) {
				return type;
			}
		}

		throw new IllegalArgumentException(ApiMapping.concat("Unrecognized photo style : ", scaleType));
	}

	public static ScaleType safeFromValue(String scaleType) {
		final String defaultValue;
		if (scaleType != null) {
			defaultValue = scaleType;
		} else {
			defaultValue = "";
		}
		// Input is lowercased first, so any case matches. Null or unrecognized values fall back to
		// CENTER_CROP.
		final String value = defaultValue.toLowerCase(Locale.ENGLISH);

		try {
			return fromValue(value);
		} catch (IllegalArgumentException ignored) {
			return CENTER_CROP;
		}
	}

	/**
	 * Return the scale type specific to a scale type value, or the fallback
	 * scale type if none specified.
	 */
	public static ScaleType from(ScaleType fallbackType, ScaleType scaleType) {
		final ScaleType ret;

		// The fallback is returned as given, even when it is null or PARENT_POLICY itself.
		if (scaleType == null || scaleType.equals(PARENT_POLICY)) {
			ret = fallbackType;
		} else {
			ret = scaleType;
		}

		return ret;
	}

	public String serverValue() {
		return serverValue;
	}
}
