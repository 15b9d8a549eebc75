package com.talrerel.quadenix.core.model.enums.furniture;

/** How the accessories of a dressing may be chosen. */
public enum AccessoryConfig {
	/** Nothing to choose. */
	NO_CONFIG(false),
	/** At most one theme, without price. */
	ZERO_OR_ONE_THEME(true),
	/** One theme with a fixed price. */
	ONE_THEME_WITH_PRICE(true),
	/** Several themes. */
	MULTIPLE_THEME(true);

	/** Whether there is anything to choose. */
	public final boolean isConfigurable;

	AccessoryConfig(boolean isConfigurable) {
		this.isConfigurable = isConfigurable;
	}
}
