package com.talrerel.quadenix.core.model.enums;

/** Dimensions a part can give, in its catalog's measurement system. */
public enum Dimension {
	X,
	Y,
	Z,
	X_OVERALL,
	Y_OVERALL,
	Z_OVERALL,
	LEFT_EXCESS,
	FRONT_EXCESS,
	UP_EXCESS;
}
