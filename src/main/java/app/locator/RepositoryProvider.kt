package app.locator

import app.results.GdxStatusSource
import app.settings.AppParameters

/**
 * The Android settings' provider of the [Locator]: the 3D engine's state flows, for a user who is
 * signed in when a login is stored.
 */
class RepositoryProvider : Provider2 {
    override val isLoggedIn: Boolean
        get() = AppParameters.getLogin() != null

    override val repository: Repository = GdxStatusSource()
}
