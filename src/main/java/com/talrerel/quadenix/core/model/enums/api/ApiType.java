package com.talrerel.quadenix.core.model.enums.api;

/** Backends whose answers the cache can read. */
public enum ApiType {
	TALREREL,
	HBM_CATEGORIES,
	HBM_CATEGORIES_TRANSLATIONS,
	HBM_FURNITURES,
	HBM_FURNITURES_END;
}
