package com.talrerel.quadenix.core.model.enums.furniture;

/** How the shades of a dressing may be chosen. */
public enum ShadeConfig {
	/** Nothing to choose. */
	NO_CONFIG(false),
	/** At most one theme, without price. */
	ZERO_OR_ONE_THEME(true),
	/** One theme with a fixed price. */
	ONE_THEME_WITH_PRICE(true),
	/** Several themes. */
	MULTIPLE_THEME(true);

	/** Whether the user chooses the shades through themes. */
	public final boolean isThemeConfigurable;

	ShadeConfig(boolean isThemeConfigurable) {
		this.isThemeConfigurable = isThemeConfigurable;
	}
}
