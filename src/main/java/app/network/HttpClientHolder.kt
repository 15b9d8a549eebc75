package app.network

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.compression.ContentEncoding

/**
 * A standard HttpClient.
 *
 * The engine is closed once the client's job completes.
 */
object HttpClientHolder {
  val client: HttpClient =
    HttpClient(OkHttp) {
        expectSuccess = false

        install(HttpTimeout) {
          // The same value goes to all three setters.
          val timeoutDuration = 60_000L
          requestTimeoutMillis = timeoutDuration
          connectTimeoutMillis = timeoutDuration
          socketTimeoutMillis = timeoutDuration
        }

        // accept/decode compressed content encodings
        install(ContentEncoding) {
          gzip()
          deflate()
        }
      }
}
