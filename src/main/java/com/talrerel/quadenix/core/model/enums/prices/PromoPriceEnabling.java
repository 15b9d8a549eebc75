/*
 * Each constant carries its boolean, so callers read isEnabled rather than compare constants.
 */
package com.talrerel.quadenix.core.model.enums.prices;

/** Whether promotional prices are used. */
public enum PromoPriceEnabling {
	ENABLED(true),
	DISABLED(false);

	public final boolean isEnabled;

	PromoPriceEnabling(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}
}
