/*
 * Names the quote styles by the lowercase text the server expects; fromServerValue ignores case,
 * so "WIN" gives WIN, and returns null for null or unknown text.
 */
package com.talrerel.quadenix.core.model.objects.runtime.views.configuration.json.quote

import java.util.Locale

enum class QuoteStyle(val serverValue: String) {
    ECOLIX("ecolix"),
    EASY_ORDER("easy_order"),
    WIN("win");

    companion object {
        fun fromServerValue(serverValue: String?): QuoteStyle? {
            serverValue ?: return null
            val serverValueLowerCase = serverValue.lowercase(Locale.ENGLISH)
            return values().find { it.serverValue == serverValueLowerCase }
        }
    }
}
