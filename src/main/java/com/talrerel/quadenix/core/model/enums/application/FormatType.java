package com.talrerel.quadenix.core.model.enums.application;

/** Text formats applied by the application to a string (HTML). */
public enum FormatType {
	BOLD,
	ITALIC,
	BOLD_EMAIL,
	ITALIC_EMAIL;
}
