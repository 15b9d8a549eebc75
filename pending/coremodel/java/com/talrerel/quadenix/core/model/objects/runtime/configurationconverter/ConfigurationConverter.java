package com.talrerel.quadenix.core.model.objects.runtime.configurationconverter;

import app.util.Pair2;

/** Reads configuration ids (see {@link SplittedConfigurationId} for their form). */
public final class ConfigurationConverter {
    private ConfigurationConverter() {
    }

    /** The catalog id (null when the id has none) and the product reference of a configuration id. */
    public static Pair2<Long, String> readProductCatalogAndReference(final String configurationId) {
        final SplittedConfigurationId splitted = SplittedConfigurationId.split(configurationId);
        return new Pair2<>(splitted.catalogId, splitted.productReference);
    }
}
