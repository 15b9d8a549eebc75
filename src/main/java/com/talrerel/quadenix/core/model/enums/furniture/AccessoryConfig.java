package com.talrerel.quadenix.core.model.enums.furniture;

/** How the accessories of a dressing may be chosen. */
public enum AccessoryConfig {
	/** Nothing to choose. */
	NO_CONFIG,
	/** At most one theme, without price. */
	ZERO_OR_ONE_THEME,
	/** One theme with a fixed price. */
	ONE_THEME_WITH_PRICE,
	/** Several themes. */
	MULTIPLE_THEME;
}
