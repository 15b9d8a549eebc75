package com.talrerel.quadenix.core.model.enums.api;

/** Header values an API call may send; each is turned into its text when the call is built. */
public enum APIHeader {
	APPLICATION_JSON,
	TIMESTAMP_UNIX_GMT;
}
