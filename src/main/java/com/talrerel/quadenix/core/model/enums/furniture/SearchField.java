package com.talrerel.quadenix.core.model.enums.furniture;

/** Predefined fields a furniture search can match. */
public enum SearchField {
	SIMPLE_SEARCH,
	NAME,
	REFERENCE,
	COLLECTION,
	PROVIDER,
	DIMENSION_X,
	DIMENSION_Y,
	DIMENSION_Z;
}
