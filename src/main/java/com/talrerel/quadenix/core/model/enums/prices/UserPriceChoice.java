package com.talrerel.quadenix.core.model.enums.prices;

/** Whether the user chose to see prices. */
public enum UserPriceChoice {
	ENABLED(true),
	DISABLED(false);

	public final boolean isEnabled;

	UserPriceChoice(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}
}
