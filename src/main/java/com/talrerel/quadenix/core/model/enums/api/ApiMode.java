package com.talrerel.quadenix.core.model.enums.api;

/** Which backend the catalog comes from (the api_mode_value setting). */
public enum ApiMode {
	TALREREL,
	HOME_BY_ME;
}
