package com.talrerel.quadenix.core.model.enums.documents;

/** Origin of a document: the application's own backend or an outside one. */
public enum InternalType {
	TALREREL("talrerel"),
	HOME_BY_ME("home_by_me");

	/** Value used by the server (and the cache) for this constant. */
	public final String serverValue;

	InternalType(String serverValue) {
		this.serverValue = serverValue;
	}

	public String value() {
		return serverValue;
	}
}
