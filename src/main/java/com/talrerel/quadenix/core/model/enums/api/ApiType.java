package com.talrerel.quadenix.core.model.enums.api;

import java.util.HashMap;
import java.util.Map;

/** Backends whose answers the cache can read. */
public enum ApiType {
	TALREREL,
	HBM_CATEGORIES,
	HBM_CATEGORIES_TRANSLATIONS,
	HBM_FURNITURES,
	HBM_FURNITURES_END;

	/** Steps of the progress bar by call index, spread by EndpointCalls.addCall. */
	private final Map<Integer, Integer> preCalculatedSteps = new HashMap<>();

	/** Whether this backend answers the endpoint with a list of rows. */
	public boolean isList(APIEndpoint endpoint) {
		return this != TALREREL || endpoint.isList();
	}

	/** Steps of the progress bar that one endpoint of this type counts for. */
	public int uiSteps() {
		return 1;
	}

	public Map<Integer, Integer> preCalculatedSteps() {
		return preCalculatedSteps;
	}
}
