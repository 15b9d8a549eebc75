package app.configurator

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.io.File
import java.util.Base64

/**
 * Body of a photo upload: the photo file's bytes in base64.
 */
class PhotoFileReader(private val file: File) : () -> JsonElement {
    override fun invoke(): JsonElement = buildJsonObject {
        put("photo", Base64.getEncoder().encodeToString(file.readBytes()))
    }
}
