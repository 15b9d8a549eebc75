/*
 * Builds the upload payload for a quote. The factory turns each recap view with furniture into a
 * product row and appends the project info with an optional base64 photo. The override wraps the
 * base Quote map under talrerelFile beside the session token. The private constructor leaves
 * fullConfiguration as the only way to build one.
 */
package com.talrerel.quadenix.core.model.objects.server.upload

import com.talrerel.quadenix.core.model.objects.runtime.SenderFormResult
import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView
import java.io.File

class QuoteSpi private constructor(
    sendables: List<Sendable>,
    private val sessionToken: String
) : Quote(sendables) {

    /**
     * The base map is nested under talrerelFile, next to the session token, instead of being
     * merged into the top level.
     */
    override fun toSimpleMap(): MutableMap<String, Any> {
        return LinkedHashMap<String, Any>()
            .apply {
                this["sessionID"] = sessionToken
            }
            .apply {
                this["talrerelFile"] = super.toSimpleMap()
            }
    }

    companion object {
        // Useful constructor methods
        @JvmStatic
        fun fullConfiguration(
            itemsToSend: List<ProjectRecapView>,
            formResult: SenderFormResult,
            sessionToken: String, base64Encoder: (File) -> String
        ): QuoteSpi {
            val params = ArrayList<Sendable>()
            val projectPhotoPath = ProjectRecapView.extractSingleProjectPhoto(itemsToSend)
            for (itemToSend in itemsToSend) {
                val configuration = itemToSend.configuration
                // Configurations without furniture are skipped, so the products list can end up
                // empty.
                if (configuration.hasFurniture()) {
                    params.add(QuoteSpiConfiguration(configuration))
                }
            }
            // The encoder runs only when a single project photo path was found.
            val projectPhotoBase64: String? = projectPhotoPath?.let { base64Encoder(File(it)) }
            params.add(QuoteSpiProjectInfo(formResult, projectPhotoBase64))
            return QuoteSpi(params, sessionToken)
        }
    }

}
