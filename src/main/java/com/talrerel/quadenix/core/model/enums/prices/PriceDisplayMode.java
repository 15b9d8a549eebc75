package com.talrerel.quadenix.core.model.enums.prices;

/** Whether a tax is shown included in prices. */
public enum PriceDisplayMode {
	INCLUDED,
	NOT_INCLUDED;
}
