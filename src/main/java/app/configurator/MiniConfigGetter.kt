package app.configurator

import analytics.ProjectRepository
import app.configurator2.AppController
import app.data.row.DataLayerRegistry
import app.error.MessageException
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import json.JsonParser
import kotlinx.serialization.json.JsonObject
import project.io.ProjectImporter
import java.io.IOException

/**
 * Opens a configuration shared as a mini-config code: the mini-config service answers the project
 * file the code stands for.
 */
object MiniConfigGetter {
    /**
     * Fetches the project of [code] and gives its first configuration. A failed connection is a
     * MessageException (no network); an unknown code is the service's error, and a project without
     * a configuration an IllegalArgumentException.
     */
    suspend fun retrieveConfigurationFromMiniConfig(code: String): Configuration {
        val body = try {
            ControllerNetwork.makeGetCall(ControllerNetwork.ServiceEndpoint.MINI_CONFIG, this, { code.trim() }) { success, json, error ->
                if (success && json != null) json else throw ControllerNetwork.buildException(error, json ?: JsonObject(emptyMap()))
            }
        } catch (e: IOException) {
            throw MessageException("No connection when trying to download mini config $code")
        }
        val projectData = DataLayerRegistry(
            ProjectImporter(JsonParser.parse(body.toString())),
            AppController.instanceOrNull()!!
        ).getOrCreate(DataLayerRegistry.DataLayerType.PROJECTS) as ProjectRepository
        val project = projectData.searchProjects(savedForUser = false, filter = null).firstOrNull()
        return project?.allConfigurations()?.firstOrNull()
            ?: throw IllegalArgumentException("No configuration in mini config $code")
    }
}
