package ui

import com.talrerel.quadenix.core.model.configuration.ModelConfiguration

/**
 * The tools' report of the documents that a catalog download could not get: on in the tools
 * (screenshot generator) build only. [hasErrors] is what the last check found, told once on the
 * start screen, then cleared (null: nothing to tell).
 */
object ReportTools {
    @JvmStatic
    val isEnabled: Boolean
        get() = ModelConfiguration.isScreenshotGenerator

    @JvmStatic
    var hasErrors: Boolean? = null
}
