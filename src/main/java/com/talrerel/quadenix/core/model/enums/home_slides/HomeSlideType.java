package com.talrerel.quadenix.core.model.enums.home_slides;

/** Kinds of slides on the home page. */
public enum HomeSlideType {
	HOMEPAGE,
	TREND;
}
