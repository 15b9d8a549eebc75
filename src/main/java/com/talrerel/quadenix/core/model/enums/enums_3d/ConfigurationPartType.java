package com.talrerel.quadenix.core.model.enums.enums_3d;

/** Kinds of parts a 3D configuration is made of. */
public enum ConfigurationPartType {
	furniture,
	accessory,
	shade;
}
