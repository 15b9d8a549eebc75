package com.talrerel.quadenix.core.model.enums.enums_3d;

/** Ways the 3D view draws the dimensions of a configuration. */
public enum DimensionDisplayMode {
	BOX,
	CITY_FURNITURE,
	PRETTY_LINES;
}
