package com.talrerel.quadenix.core.model.enums.project;

/** Orders the project list can be sorted in. */
public enum ProjectSorting {
	DATE,
	DATE_INVERSED,
	NAME,
	NAME_INVERSED,
	PRICE,
	PRICE_INVERSED;
}
