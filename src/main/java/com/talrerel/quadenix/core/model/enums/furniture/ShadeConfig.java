package com.talrerel.quadenix.core.model.enums.furniture;

/** How the shades of a dressing may be chosen. */
public enum ShadeConfig {
	/** Nothing to choose. */
	NO_CONFIG(false, false),
	/** At most one theme, without price. */
	ZERO_OR_ONE_THEME(true, false),
	/** One theme with a fixed price. */
	ONE_THEME_WITH_PRICE(true, false),
	/** Several themes. */
	MULTIPLE_THEME(true, true);

	/** Whether there is anything to choose. */
	public final boolean isConfigurable;
	/** Whether the user chooses among several themes. */
	public final boolean isThemeConfigurable;

	ShadeConfig(boolean isConfigurable, boolean isThemeConfigurable) {
		this.isConfigurable = isConfigurable;
		this.isThemeConfigurable = isThemeConfigurable;
	}
}
