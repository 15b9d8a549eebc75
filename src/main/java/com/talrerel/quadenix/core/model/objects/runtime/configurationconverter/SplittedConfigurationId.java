package com.talrerel.quadenix.core.model.objects.runtime.configurationconverter;

import java.io.Serializable;

/**
 * A configuration id cut into its parts: the catalog tag ({@code c<catalog id>:}, absent from ids
 * made without a catalog), the product reference, and the parts, after the first separator.
 */
public final class SplittedConfigurationId implements Serializable {
    static final String CATALOG_TAG_START = "c";
    static final String CATALOG_TAG_END = ":";
    static final String PARTS_SEPARATOR = "|";

    public final Long catalogId;
    public final String productReference;
    /** What follows the product reference, without the separator; empty when nothing does. */
    public final String parts;

    private SplittedConfigurationId(final Long catalogId, final String productReference, final String parts) {
        this.catalogId = catalogId;
        this.productReference = productReference;
        this.parts = parts;
    }

    /** The tag a configuration id starts with for the given catalog. */
    public static String buildCatalogIdTag(final long catalogId) {
        return CATALOG_TAG_START + catalogId + CATALOG_TAG_END;
    }

    /** Cuts a configuration id; throws IllegalArgumentException on a malformed one. */
    public static SplittedConfigurationId split(final String configurationId) {
        if (configurationId == null || configurationId.isEmpty()) {
            throw new IllegalArgumentException("Empty configuration id");
        }
        String rest = configurationId;
        Long catalogId = null;
        final int tagEnd = rest.indexOf(CATALOG_TAG_END);
        if (rest.startsWith(CATALOG_TAG_START) && tagEnd > CATALOG_TAG_START.length()) {
            final String digits = rest.substring(CATALOG_TAG_START.length(), tagEnd);
            if (digits.chars().allMatch(Character::isDigit)) {
                catalogId = Long.parseLong(digits);
                rest = rest.substring(tagEnd + CATALOG_TAG_END.length());
            }
        }
        final int partsStart = rest.indexOf(PARTS_SEPARATOR);
        final String reference = partsStart < 0 ? rest : rest.substring(0, partsStart);
        if (reference.isEmpty()) {
            throw new IllegalArgumentException("No product reference in configuration id " + configurationId);
        }
        final String parts = partsStart < 0 ? "" : rest.substring(partsStart + PARTS_SEPARATOR.length());
        return new SplittedConfigurationId(catalogId, reference, parts);
    }
}
