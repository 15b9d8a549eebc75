package com.talrerel.quadenix.core.model.enums.project;

/** Predefined fields a project search can match. */
public enum SearchField {
	NAME,
	CUSTOMER,
	USER_LOGIN,
	PRICE,
	CUSTOM_TAGS;
}
