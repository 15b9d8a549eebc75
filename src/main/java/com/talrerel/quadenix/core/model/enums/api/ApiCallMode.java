package com.talrerel.quadenix.core.model.enums.api;

/** HTTP method of an API call; FAKE calls are not sent over the network. */
public enum ApiCallMode {
	GET,
	POST,
	FAKE;
}
