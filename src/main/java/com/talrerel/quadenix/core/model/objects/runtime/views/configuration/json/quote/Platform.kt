/*
 * Names the two client platforms by the lowercase text the server uses; fromServerValue matches
 * ignoring case and returns null for null or unknown text.
 */
package com.talrerel.quadenix.core.model.objects.runtime.views.configuration.json.quote

import java.util.Locale

enum class Platform(val serverValue: String) {
    ANDROID("android"),
    IOS("ios");

    companion object {

        fun fromServerValue(serverValue: String?): Platform? {
            serverValue ?: return null
            val serverValueLowerCase = serverValue.lowercase(Locale.ENGLISH)
            return values().find { it.serverValue == serverValueLowerCase }
        }
    }
}
