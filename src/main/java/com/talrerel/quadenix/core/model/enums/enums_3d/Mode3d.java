package com.talrerel.quadenix.core.model.enums.enums_3d;

import java.util.Locale;

/** Modes of the 3D view. */
public enum Mode3d {
	/** 3D viewer: the configuration alone, or in its 3D room. */
	VIEWER("viewer"),
	/** Augmented reality on the camera feed. */
	AR("ar"),
	/** The configuration drawn on a user capture. */
	FREEZE("freeze"),
	/** The configuration drawn on a white page capture. */
	FREEZE_WHITE_PAGE("freeze_white_page"),
	/** The configuration drawn on a server capture. */
	FREEZE_PRECOMPUTED("freeze_precomputed"),
	/** Camera looking for the white page. */
	WHITEPAGE_CAMERA("whitepage_camera"),
	/** Editing the white page corners on a capture. */
	WHITEPAGE_EDITOR("whitepage_editor"),
	/** Camera checking the device is held upright. */
	VERTICALITY("verticality"),
	/** Editing the mask of a capture. */
	MASK_EDITOR("mask_editor"),
	/** Drawing lines on a capture. */
	LINE_EDITOR("line_editor"),
	/** Erasing parts of a capture. */
	ERASER("eraser"),
	/** The mode the server gives. */
	SERVER_DEFAULT("server_default"),
	/** The mode of the catalog's company. */
	USE_COMPANY_VALUE("use_company_value");

	/** Value used by the server (and the cache) for this constant. */
	public final String serverValue;

	Mode3d(String serverValue) {
		this.serverValue = serverValue;
	}

	/** Exact, case-sensitive match; an unknown or null value throws. */
	public static Mode3d fromValue(String value) {
		for (Mode3d type : values()) {
			if (type.serverValue.equals(value)) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unrecognized mode3d : " + value);
	}

	/** Trimmed and lowercased first; null or unknown values give VIEWER. */
	public static Mode3d safeFromValue(String value) {
		final String normalized = value == null ? "" : value.trim().toLowerCase(Locale.ENGLISH);
		try {
			return fromValue(normalized);
		} catch (IllegalArgumentException ignored) {
			return VIEWER;
		}
	}

	public String serverValue() {
		return serverValue;
	}

	/** True for the modes drawn on the camera feed. */
	public boolean useCamera() {
		return this == AR || this == WHITEPAGE_CAMERA || this == VERTICALITY;
	}

	/** True for the modes drawn on a capture. */
	public boolean displayCapture() {
		switch (this) {
			case FREEZE:
			case FREEZE_WHITE_PAGE:
			case FREEZE_PRECOMPUTED:
			case WHITEPAGE_EDITOR:
			case MASK_EDITOR:
			case LINE_EDITOR:
			case ERASER:
				return true;
			default:
				return false;
		}
	}

	/** Only the viewer shows the configuration's 3D room. */
	public boolean displayRoomConfiguration() {
		return this == VIEWER;
	}

	/** True for the modes that only make sense in their own environment (a capture or the camera). */
	public boolean needsSpecificEnvironment() {
		return displayCapture() || useCamera();
	}
}
