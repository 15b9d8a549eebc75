package com.talrerel.quadenix.core.model.enums;

/** How much detail a loader fills into the parts it loads. */
public enum FillMode {
	/** Construction data, options and every other detail. */
	ALL(true, true, true),
	/** Everything but the options. */
	NO_OPTIONS(true, false, true),
	/** Only what is needed to build the 3D configuration. */
	CONSTRUCTION_ONLY(true, false, false),
	/** No detail at all. */
	NOTHING(false, false, false);

	public final boolean fillConstructionData;
	public final boolean fillOptions;
	public final boolean fillOther;

	FillMode(boolean fillConstructionData, boolean fillOptions, boolean fillOther) {
		this.fillConstructionData = fillConstructionData;
		this.fillOptions = fillOptions;
		this.fillOther = fillOther;
	}
}
