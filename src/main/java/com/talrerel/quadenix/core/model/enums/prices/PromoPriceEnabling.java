package com.talrerel.quadenix.core.model.enums.prices;

/** Whether promotional prices are used. */
public enum PromoPriceEnabling {
	ENABLED,
	DISABLED;
}
