package app.services

import android.content.Context

/**
 * The application's service holder, one per process: created once (see app2.AppComponents.release) and read
 * back through [getInstance].
 */
class ApplicationServices(val context: Context) {
    companion object {
        private var instance: ApplicationServices? = null

        @JvmStatic
        fun getInstance(): ApplicationServices? = instance

        @JvmStatic
        fun setInstance(services: ApplicationServices?) {
            instance = services
        }
    }
}
