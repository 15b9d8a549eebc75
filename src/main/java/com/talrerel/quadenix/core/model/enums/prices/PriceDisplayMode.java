package com.talrerel.quadenix.core.model.enums.prices;

/** Whether a tax is shown included in prices. */
public enum PriceDisplayMode {
	INCLUDED(true),
	NOT_INCLUDED(false);

	public final boolean isIncluded;

	PriceDisplayMode(boolean isIncluded) {
		this.isIncluded = isIncluded;
	}
}
