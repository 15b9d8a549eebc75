package app.services

import android.content.Context

/**
 * The user session's service holder, one per process: created once (see app2.AppComponents.release) and read
 * back through [getInstance].
 */
class SessionServices(val context: Context) {
    companion object {
        private var instance: SessionServices? = null

        @JvmStatic
        fun getInstance(): SessionServices? = instance

        @JvmStatic
        fun setInstance(services: SessionServices?) {
            instance = services
        }
    }
}
