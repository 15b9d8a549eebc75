package auth.oauth

import app.error2.CodedException
import app.error2.ConfigException
import com.google.gson.JsonParser
import network.BackendUrl
import network.NetworkUtils
import okhttp3.FormBody
import okhttp3.Request

/**
 * OAuth2 resource-owner password grant against the backend's sign-in service. Calls are
 * synchronous. A refused login or password throws [ConfigException].
 */
class PasswordGrantClient(private val login: String, private val password: String) {

    fun fetchToken(): AccessToken = request(
        FormBody.Builder()
            .add("grant_type", "password")
            .add("username", login)
            .add("password", password)
            .build()
    ) ?: throw ConfigException("Login refused for $login")

    /** Null when the refresh token is refused. */
    fun refreshToken(refreshToken: String): AccessToken? = request(
        FormBody.Builder()
            .add("grant_type", "refresh_token")
            .add("refresh_token", refreshToken)
            .build()
    )

    private fun request(form: FormBody): AccessToken? {
        val request = Request.Builder().url(BackendUrl.of(TOKEN_URL)).post(form).build()
        NetworkUtils.httpClient.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            // 400 and 401 are the grant's refusals (invalid_grant, invalid_client).
            if (response.code == 400 || response.code == 401) return null
            if (!response.isSuccessful) throw CodedException(response.code, body)
            val json = JsonParser.parseString(body).asJsonObject
            val expiresIn = json.get("expires_in")?.asLong ?: 3600L
            return AccessToken(
                json.get("access_token").asString,
                json.get("refresh_token")?.takeIf { !it.isJsonNull }?.asString,
                System.currentTimeMillis() + expiresIn * 1000L
            )
        }
    }

    companion object {
        /** The sign-in service of the backend named by ApiServiceProvider. */
        const val TOKEN_URL = "https://backend.example/oauth/token"
    }
}
