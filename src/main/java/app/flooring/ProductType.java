package app.flooring;

import java.util.Locale;
import java.util.Objects;

/** Type of a flooring product. Ex : Rolls, Tile... */
public enum ProductType {
	/** Category not in the list */
	DEFAULT("", false, false, false),
	ARMCHAIR("armchair", false, false, false),
	ARMREST("armrest", false, false, false),
	CARPET("carpet", true, false, false),
	CHAIR("chair", false, false, false),
	/**
	 * FOOT is the only type needing foot adjustments.
	 */
	FOOT("foot", false, true, false),
	/**
	 * Parquet, rolls and tiles are the flooring types that need layout generation; carpet is
	 * flooring without it.
	 */
	PARQUET("parquet", true, false, true),
	ROOLS("rolls", true, false, true),
	SEAT("seat", false, false, false),
	SOFA("sofa", false, false, false),
	TABLE("table", false, false, false),
	TILES("tiles", true, false, true);
	/** Value used by the server to describe that product type. */
	public final String serverValue;

	/**
	 * Indicates if the product type is a flooring.
	 */
	public final boolean isFlooring;

	/**
	 * Indicates if the product type needs foot adjustments.
	 */
	public final boolean needFootAdjustments;

	/**
	 * Indicates if the product type needs layout generation.
	 */
	public final boolean needsLayoutGeneration;

	ProductType(String serverValue, boolean isFlooring, boolean needFootAdjustments, boolean needsLayoutGeneration) {
		this.serverValue = serverValue;
		this.isFlooring = isFlooring;
		this.needFootAdjustments = needFootAdjustments;
		this.needsLayoutGeneration = needsLayoutGeneration;
	}

	/**
	 * Returns the ProductType corresponding to the given value of the server
	 * @param value . The value received by the server
	 * @return the ProductType corresponding or an IllegalArgumentException
	 */
	public static ProductType fromValue(String value) {
		// The match is exact and case-sensitive. No constant has a null server value, so null
		// matches nothing and throws.
		for (ProductType productType : ProductType.values()) {
			if (Objects.equals(productType.serverValue, value)) {
				return productType;
			}
		}
		throw new IllegalArgumentException("Unrecognized product type : " + value);
	}

	/**
	 * Null safe version, that returns {@link #DEFAULT} instead of throwing an exception and is case insensitive.
	 * @param value the value received from the server
	 * @return the ProductType corresponding or DEFAULT
	 */
	public static ProductType safeFromValue(String value) {
		// A fixed locale keeps lower-casing independent of the device locale. Null skips it and
		// ends as DEFAULT through the caught exception.
		String newValue = value == null ? value : value.toLowerCase(Locale.ENGLISH);
		try {
			return fromValue(newValue);
		} catch (IllegalArgumentException e) {
			return DEFAULT;
		}
	}
}
