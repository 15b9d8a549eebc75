/*
 * Holds the server's reply to a quote request and converts it to and from JSON. fromJson reads the
 * id, display flag, URLs and action list, and toJson writes the same keys back. The action
 * property then picks the first listed action the current platform can carry out.
 */
package com.talrerel.quadenix.core.model.objects.runtime.views.configuration.json.quote

import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.add
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import java.io.Serializable

class QuoteResponse(
    private val actions: List<QuoteResponseAction>,
    val quoteIdentifier: String,
    val displayQuoteId: Boolean = false,
    val urlToOpen: String? = null,
    val iOSAppUrl: String? = null
) : Serializable {

    /**
     * First action in the list that can be performed, DISPLAY_MESSAGE otherwise
     */
    val action = actions.firstOrNull {
        when (it) {
            QuoteResponseAction.OPEN_URL -> !urlToOpen.isNullOrBlank()
            QuoteResponseAction.OPEN_APP -> {
                // OPEN_APP counts only on iOS with an app URL, so on Android a list [OPEN_APP,
                // OPEN_URL] with urlToOpen set resolves to OPEN_URL.
                @Suppress("KotlinConstantConditions")
                ModelConfiguration.isiOS && !iOSAppUrl.isNullOrBlank()
            }
            QuoteResponseAction.DISPLAY_MESSAGE -> true
        }
    } ?: QuoteResponseAction.DISPLAY_MESSAGE

    /**
     * All stored actions are written, including ones this platform cannot perform, and null URLs
     * become JSON nulls.
     */
    fun toJson() = buildJsonObject {
        put("quote_id", quoteIdentifier)
        putJsonArray("quote_actions") {
            actions.forEach { add(it.serverValue) }
        }
        put("quote_displays_id", displayQuoteId)
        put("quote_url", urlToOpen)
        put("quote_ios_app_url", iOSAppUrl)
    }

    companion object {
        fun fromJson(json: JsonElement): QuoteResponse {
            val urlToOpen = json.getString("quote_url")
            val iOSAppUrl = json.getString("quote_ios_app_url")
            // Action strings the enum does not know are dropped, and a missing array gives an
            // empty list, which makes action DISPLAY_MESSAGE.
            val actions = json.jsonObject["quote_actions"]
                ?.jsonArray
                ?.map { it.jsonPrimitive.content }
                .orEmpty()
                .mapNotNull { QuoteResponseAction.fromServerValue(it) }
            // A missing or null id becomes the empty string, and a missing or non-boolean flag
            // becomes false.
            val quoteIdentifier = json.jsonObject["quote_id"]?.jsonPrimitive?.contentOrNull ?: ""
            val displayQuoteId = json.jsonObject["quote_displays_id"]?.jsonPrimitive?.booleanOrNull ?: false

            return QuoteResponse(
                actions = actions,
                quoteIdentifier = quoteIdentifier,
                displayQuoteId = displayQuoteId,
                urlToOpen = urlToOpen,
                iOSAppUrl = iOSAppUrl
            )
        }
    }
}

/** The text under the key of a JSON object; null when absent or not a text. */
private fun JsonElement.getString(key: String): String? = jsonObject[key]?.jsonPrimitive?.contentOrNull
