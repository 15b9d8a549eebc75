package com.talrerel.quadenix.core.model.enums.project;

/** Environments a project can show its configurations in. */
public enum EnvironmentType {
	NONE("none"),
	ROOM_3D("room_3d"),
	SERVER_CAPTURE("server_capture"),
	USER_CAPTURE("user_capture"),
	WHITEPAGE_CAPTURE("whitepage_capture"),
	WHITEPAGE_DRAFT("whitepage_draft");

	/** Value used by the server (and the cache) for this constant. */
	public final String serverValue;

	EnvironmentType(String serverValue) {
		this.serverValue = serverValue;
	}

	/** Exact, case-sensitive match; an unknown or null value throws. */
	public static EnvironmentType fromValue(String value) {
		for (EnvironmentType type : values()) {
			if (type.serverValue.equals(value)) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unrecognized environmentType : " + value);
	}

	public String serverValue() {
		return serverValue;
	}
}
