package com.talrerel.quadenix.core.model.enums.project;

import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d;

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

	/** The 3D mode a project in this environment must open in; null when any mode shows it. */
	public Mode3d required3dMode() {
		switch (this) {
			case SERVER_CAPTURE:
				return Mode3d.FREEZE_PRECOMPUTED;
			case USER_CAPTURE:
				return Mode3d.FREEZE;
			case WHITEPAGE_CAPTURE:
				return Mode3d.FREEZE_WHITE_PAGE;
			case WHITEPAGE_DRAFT:
				return Mode3d.WHITEPAGE_EDITOR;
			default:
				return null;
		}
	}
}
