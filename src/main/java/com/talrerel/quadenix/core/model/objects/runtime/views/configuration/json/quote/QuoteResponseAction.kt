/*
 * Lists the actions a quote reply may ask for, keyed by server text; fromServerValue matches
 * ignoring case and returns null for unknown text.
 */
package com.talrerel.quadenix.core.model.objects.runtime.views.configuration.json.quote

import java.util.Locale

enum class QuoteResponseAction(val serverValue: String) {
    DISPLAY_MESSAGE("display_message"),
    OPEN_APP("open_app"),
    OPEN_URL("open_url");

    companion object {
        fun fromServerValue(serverValue: String): QuoteResponseAction? {
            val lowerCase = serverValue.lowercase(Locale.ENGLISH)
            return values().find { it.serverValue == lowerCase }
        }
    }
}
