package app.configurator

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Reads the address of the uploaded photo from the upload response; a failed upload throws.
 */
object PhotoUploadResponseHandler : (Boolean, JsonElement?, Throwable?) -> String? {
    override fun invoke(success: Boolean, body: JsonElement?, error: Throwable?): String? {
        if (!success) {
            throw ControllerNetwork.buildException(error, body ?: JsonObject(emptyMap()))
        }
        return (body as? JsonObject)?.get("url")?.jsonPrimitive?.contentOrNull
    }
}
