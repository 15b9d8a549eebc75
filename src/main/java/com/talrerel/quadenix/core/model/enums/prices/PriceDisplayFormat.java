package com.talrerel.quadenix.core.model.enums.prices;

/** How prices are shown: with or without the ecotax line. */
public enum PriceDisplayFormat {
	DEFAULT,
	WITHOUT_ECOTAX;
}
