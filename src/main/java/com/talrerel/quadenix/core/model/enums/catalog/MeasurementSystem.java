package com.talrerel.quadenix.core.model.enums.catalog;

import app.util.TextUtils2;
import com.talrerel.quadenix.core.model.application.Model;
import com.talrerel.quadenix.core.model.enums.application.Strings;
import com.talrerel.quadenix.core.model.objects.server.Catalog;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/** Measurement systems a catalog gives its dimensions in. */
public enum MeasurementSystem {
	METRIC_CM("metric_cm"),
	METRIC_M("metric_m"),
	IMPERIAL_INCHES("imperial_inches"),
	IMPERIAL_FEET("imperial_feet");

	/** Value used by the server (and the cache) for this constant. */
	public final String serverValue;

	MeasurementSystem(String serverValue) {
		this.serverValue = serverValue;
	}

	/** Exact, case-sensitive match; an unknown or null value throws. */
	public static MeasurementSystem fromValue(String value) {
		for (MeasurementSystem type : values()) {
			if (type.serverValue.equals(value)) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unrecognized measurementSystem : " + value);
	}

	/** Trimmed and lowercased first, so any case matches; null or unknown values throw. */
	public static MeasurementSystem safeFromValue(String value) {
		final String normalized = value == null ? "" : value.trim().toLowerCase(Locale.ENGLISH);
		return fromValue(normalized);
	}

	public String serverValue() {
		return serverValue;
	}

	/** Centimeters in one unit of each system. */
	private BigDecimal centimeters() {
		switch (this) {
			case METRIC_M:
				return BigDecimal.valueOf(100);
			case IMPERIAL_INCHES:
				return new BigDecimal("2.54");
			case IMPERIAL_FEET:
				return new BigDecimal("30.48");
			default:
				return BigDecimal.ONE;
		}
	}

	private boolean isMetric() {
		return this == METRIC_CM || this == METRIC_M;
	}

	/**
	 * Converts a dimension stored in the catalog's own system into {@code target}. A null
	 * dimension gives null; a null target or catalog leaves the value as it is.
	 */
	public static BigDecimal convertDimension(Catalog catalog, BigDecimal dimension, MeasurementSystem target) {
		if (dimension == null || target == null || catalog == null) {
			return dimension;
		}
		final MeasurementSystem source = catalog.measurementSystem();
		if (source == null || source == target) {
			return dimension;
		}
		return dimension.multiply(source.centimeters()).divide(target.centimeters(), 6, RoundingMode.HALF_UP);
	}

	/** Formats a dimension of this system, with its unit when asked. */
	public String dimensionAsString(BigDecimal dimension, boolean includingUnit, int decimalDigits) {
		return TextUtils2.formatDecimal(dimension, includingUnit ? Model.instance().text(dimensionString()) : null, decimalDigits);
	}

	public Strings dimensionString() {
		switch (this) {
			case METRIC_M:
				return Strings.FURNITURE_DIMENSION_UNIT_M;
			case IMPERIAL_INCHES:
				return Strings.FURNITURE_DIMENSION_UNIT_INCH;
			case IMPERIAL_FEET:
				return Strings.FURNITURE_DIMENSION_UNIT_FEET;
			default:
				return Strings.FURNITURE_DIMENSION_UNIT_CM;
		}
	}

	public Strings weightString() {
		return isMetric() ? Strings.FURNITURE_WEIGHT_UNIT_KG : Strings.FURNITURE_WEIGHT_UNIT_LB;
	}

	public Strings maxLoadString() {
		return isMetric() ? Strings.FURNITURE_MAX_LOAD_TITLE_KG : Strings.FURNITURE_MAX_LOAD_TITLE_LB;
	}
}
