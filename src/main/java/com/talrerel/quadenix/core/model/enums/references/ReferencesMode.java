package com.talrerel.quadenix.core.model.enums.references;

/** How references are shown. */
public enum ReferencesMode {
	DEFAULT,
	STRESSLESS;
}
