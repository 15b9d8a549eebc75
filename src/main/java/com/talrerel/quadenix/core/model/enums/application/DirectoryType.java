package com.talrerel.quadenix.core.model.enums.application;

/** Local directories the application stores files in. */
public enum DirectoryType {
	SERVER_DATA,
	USER_CAPTURE,
	USER_CAPTURE_MASK,
	PROJECT_SCREENSHOT,
	SCRIPT_RESULTS,
	SCRIPT_MAIN_FOLDER,
	TEMP;
}
