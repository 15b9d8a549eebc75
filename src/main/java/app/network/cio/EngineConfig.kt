package app.network.cio

import io.ktor.client.engine.HttpClientEngineConfig

/**
 * Engine settings: a 15-second default timeout and the connection limit handed to the connection
 * factory.
 */
class EngineConfig : HttpClientEngineConfig() {
    var timeoutMillis: Long = 15000L
    var connectionLimit: Int = 1_000

    val cookies = bk.b_2()
    val connectionPool = ee.z_2()
}
