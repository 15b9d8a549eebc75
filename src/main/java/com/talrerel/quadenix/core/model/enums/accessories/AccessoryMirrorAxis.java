package com.talrerel.quadenix.core.model.enums.accessories;

/** Axes along which a parent location may mirror an accessory. */
public enum AccessoryMirrorAxis {
	MIRROR_X,
	MIRROR_Y,
	MIRROR_Z;
}
