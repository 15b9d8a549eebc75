/*
 * Represents one language offered by a catalog, holding its ISO code, its language id and a
 * fallback language id, and builds the list for a catalog from two JSON result lists. forCatalog
 * first maps language ids to codes, then keeps only the availability rows for the requested
 * catalog whose language id resolves to a code. Equality and hashing cover all three fields, and
 * nulls are allowed in each.
 */
package com.talrerel.quadenix.core.model.objects.server;

import app.model.loader.ModelHelpers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.DateUtils;
import app.util.Pair2;

import json.JsonNode;

/**
 * The available language links a language to a catalog.
 */
public class TranslationAvailableLanguage implements Serializable {
    /**
     * The main language code for the translation.
     */
    private final String mainLanguage;
    /**
     * The main language identifier for the translation.
     */
    public final Long mainLanguageId;
    /**
     * The fallback language identifier (for the translation).
     */
    public final Long fallbackLanguageId;

    public TranslationAvailableLanguage(
            final String languageCode,
            final Long mainLanguageIdDB,
            final Long fallbackLanguageIdDB) {
        // A null or empty code clears both the code and the id, so such an entry never matches any
        // code; the fallback id is kept either way.
        if(languageCode!=null && !languageCode.isEmpty()) {
        	this.mainLanguage = languageCode;
            this.mainLanguageId = mainLanguageIdDB;
        } else {
            this.mainLanguage = null;
            this.mainLanguageId = null;
        }
        this.fallbackLanguageId=fallbackLanguageIdDB;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {return true;}
        if (o == null || getClass() != o.getClass()) {return false;}

        final TranslationAvailableLanguage that = (TranslationAvailableLanguage) o;

        if (!DateUtils.equalsNullable(mainLanguage, that.mainLanguage)) {return false;}
        if (!DateUtils.equalsNullable(mainLanguageId, that.mainLanguageId)) {return false;}
        if (!DateUtils.equalsNullable(fallbackLanguageId, that.fallbackLanguageId)) {return false;}
        return true;
    }

    @Override
    public int hashCode() {
        int hashCode = 0;
        hashCode = DateUtils.combineHash(hashCode, mainLanguage);
        hashCode = DateUtils.combineHash(hashCode, mainLanguageId);
        hashCode = DateUtils.combineHash(hashCode, fallbackLanguageId);
        return hashCode;
    }

    @Override
    public String toString() {
        return ModelHelpers.newBuilderFrom("TranslationAvailableLanguage{mainLanguage='")
                .append(mainLanguage).append('\'')
                .append(", mainLanguageId=").append(mainLanguageId)
                .append(", fallbackLanguageId=").append(fallbackLanguageId)
                .append('}')
                .toString();
    }

    /**
     * Builds the languages available for a catalog from the JSON lists.
     * @return The code of the default language and the available languages of the catalog.
     */
    public static Pair2<String, List<TranslationAvailableLanguage>> forCatalog(
            final JsonNode languagesListResult,
            final JsonNode availableLanguagesListResult,
            final long forCatalog,
            final Long defaultLanguageId) {
        final List<TranslationAvailableLanguage> availableLanguages = new ArrayList<>();
        final Map<Long, String> languageCodeById = new HashMap<>();
        String apparentMainLanguage = null;

        for (final JsonNode languageNode: languagesListResult.getItems()) {
            final JsonNode languageIdNode = languageNode.findChild("id");
            // A language with no id value is stored under key 0, and when ids repeat, the last
            // code read wins.
            final long id = languageIdNode != null && languageIdNode.getValue() != null ?
                    Long.parseLong(languageIdNode.getValue())
                    : 0;
            final String isoCode = languageNode.getChildValue("code");
            languageCodeById.put(id, isoCode);
        }

        if (defaultLanguageId!=null) {
            // The default code stays null when no default id is given or when that id is not in
            // the languages list.
            apparentMainLanguage = languageCodeById.get(defaultLanguageId);
        }

        for (final JsonNode rawAvailableLanguageNode: availableLanguagesListResult.getItems()) {
            // Rows that belong to other catalogs are skipped.
            if (forCatalog != rawAvailableLanguageNode.getChildLong("catalog_id")) {
                continue;
            }

            final Long languageId = rawAvailableLanguageNode.getChildLong("lang_id");

            final Long fallbackLangId = rawAvailableLanguageNode.getChildLong("fallback_lang_id");
            // Rows with no language id, or whose id has no code in the languages list, add
            // nothing. E.g. a row with lang_id 3 and the requested catalog_id becomes an entry
            // only if the languages list contained id 3.
            if (languageId == null) {
                continue;
            }

            final String languageCode = languageCodeById.get(languageId);
            if (languageCode == null) {
                continue;
            }

            final TranslationAvailableLanguage available = new TranslationAvailableLanguage(languageCode, languageId, fallbackLangId);
            availableLanguages.add(available);
        }
        // The default code is returned even when that language is not among the available entries.
        return new Pair2<>(apparentMainLanguage,availableLanguages);
    }

    public final boolean matches(final String isoCode) {
        // Matches the code case-insensitively; returns false when the constructor cleared the
        // code.
        return this.mainLanguage!=null && this.mainLanguage.equalsIgnoreCase(isoCode);
    }

}
