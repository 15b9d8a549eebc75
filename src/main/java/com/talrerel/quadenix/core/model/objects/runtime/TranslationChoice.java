/*
 * Picks the preferred and fallback translation ids for a language tag from a list of available
 * languages, and holds them as a serializable pair. The public entry point takes the first entry
 * whose matches accepts the tag. If nothing matched, the tag differs from the default language
 * (ignoring case) and the tag has exactly two dash-separated parts, it retries once with a derived
 * tag. The retry turns region fallback off, so recursion stops after one level.
 */
package com.talrerel.quadenix.core.model.objects.runtime;

import app.model.loader.ModelHelpers;

import com.talrerel.quadenix.core.model.objects.server.TranslationAvailableLanguage;

import java.io.Serializable;
import java.util.List;

public class TranslationChoice implements Serializable {
  private final String preferredLanguage;
  private final String fallbackLanguage;

  public TranslationChoice(final String preferredLanguage, final String fallbackLanguage) {
    // Empty strings become null, so the has-methods report "" the same as a missing language.
    this.preferredLanguage = preferredLanguage != null && preferredLanguage.isEmpty() ? null : preferredLanguage;
    this.fallbackLanguage = fallbackLanguage != null && fallbackLanguage.isEmpty() ? null : fallbackLanguage;
  }

  private static TranslationChoice chooseTranslationInternal(final List<TranslationAvailableLanguage> languages, final String defaultLanguage, final String languageTag, final boolean allowRegionFallback) {
    String chosenTranslation = null;
    String fallbackTranslation = null;

    for (TranslationAvailableLanguage language : languages) {
      if (language.matches(languageTag)) {
        // Ids of the matched entry are turned into strings; a null id stays null.
        chosenTranslation = language.mainLanguageId == null ? null : language.mainLanguageId.toString();
        fallbackTranslation = language.fallbackLanguageId == null ? null : language.fallbackLanguageId.toString();
        break; // Stop at the first match we found.
      }
    }

    // languageTag must be non-null whenever nothing matched, since it is dereferenced here.
    if (chosenTranslation == null && !languageTag.equalsIgnoreCase(defaultLanguage) && allowRegionFallback) {
      String[] elements = languageTag.split("-");
      // Example: "fr-ca" splits into fr and ca and is retried as "fr-fr", and "en-gb" as "en-us".
      // A bare "fr" or a three-part tag such as "zh-hant-tw" is not retried.
      if (elements.length == 2) {
        // Retry once with the base language as region ("en" maps to "en-us")
        String language = elements[0];
        if (language.equals("en"))
          return chooseTranslationInternal(languages, defaultLanguage, "en-us", false);
        return chooseTranslationInternal(languages, defaultLanguage, ModelHelpers.concat(language, "-", language), false);
      }
    }

    // With no match, both values are null, so neither has-method returns true.
    return new TranslationChoice(chosenTranslation, fallbackTranslation);
  }

  public static TranslationChoice chooseTranslations(final List<TranslationAvailableLanguage> languages, final String defaultLanguage, final String languageTag) {
    return chooseTranslationInternal(languages, defaultLanguage, languageTag, true);
  }

  public final String fallbackLanguage() {
    return this.fallbackLanguage;
  }

  public final boolean hasFallbackLanguage() {
    return this.fallbackLanguage != null;
  }

  public final boolean hasPreferredLanguage() {
    return this.preferredLanguage != null;
  }

  public final String preferredLanguage() {
    return this.preferredLanguage;
  }
}
