package auth.oauth

/**
 * An OAuth2 bearer token, as answered by the token endpoint; [expiresAt] is in epoch milliseconds.
 */
class AccessToken(
    val accessToken: String,
    val refreshToken: String?,
    val expiresAt: Long
) {
    /** A new token from the refresh token, or from the credentials when the refresh is refused. */
    fun refresh(credentials: PasswordGrantClient): AccessToken =
        refreshToken?.let { credentials.refreshToken(it) } ?: credentials.fetchToken()
}
