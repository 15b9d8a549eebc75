package network

import java.net.URI

/**
 * The one setting that points the app's backend urls at another server (the replacement server
 * of stubs/server): the system property `quadenix.backend` (or the environment variable
 * QUADENIX_BACKEND), an origin such as `http://127.0.0.1:8780`. When set, `https://host/path`
 * becomes `<origin>/host/path`; when unset, urls are used as written.
 */
object BackendUrl {
    const val PROPERTY = "quadenix.backend"

    @JvmStatic
    val origin: String?
        get() = (System.getProperty(PROPERTY) ?: System.getenv("QUADENIX_BACKEND"))
            ?.trim()?.trimEnd('/')?.takeIf { it.isNotEmpty() }

    @JvmStatic
    fun of(url: String): String {
        val origin = origin ?: return url
        val uri = URI(url)
        // Already on the replacement server, or not an absolute url.
        if (url.startsWith("$origin/") || uri.host == null) return url
        val rest = url.substring(url.indexOf(uri.rawAuthority) + uri.rawAuthority.length)
        return "$origin/${uri.host}$rest"
    }
}
