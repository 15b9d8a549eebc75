/*
 * Keeps the current UserInfo read from the cache and tells the controller whenever it changes. The
 * getters call ensureLoaded, which reads the first row only while no value is held. setUserInfo
 * compares the new value with the held one and notifies the controller only on change. onFinish
 * clears the value through the same path.
 */
package app.accessories

import app.data.row.Command
import app.data.row.DataLayerRegistry
import analytics.PreferencesStore as Preferences
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.objects.server.UserInfo
import app.util.DateUtils

/**
 * Caches the current [UserInfo] read from the database.
 */
class UserInfoLoader(
    instance: DataLayerRegistry,
) : Command(instance) {
    var userInfo: UserInfo? = null
        private set

    /**
     * While userInfo is null, each access to autolog or languageCode triggers another load, so an
     * empty table means a query on every read.
     */
    val autolog: String?
        get() {
            ensureLoaded()
            return userInfo?.autolog
        }

    val languageCode: String?
        get() {
            ensureLoaded()
            return userInfo?.languageCode
        }

    fun ensureLoaded() {
        if (userInfo == null) {
            setUserInfo(readUserInfo()) // May still be null in any case
        }
    }

    private fun readUserInfo(): UserInfo? =
        instance.database
            .getCache()
            .userInfos()
            .load()
            .use { cursor ->
                if (cursor.moveToNext()) {
                    val dbUserId = cursor.getLong(0)
                    var secondaryUserId: String? = null
                    // The secondary user id comes from preferences only when the catalog access
                    // chooser is enabled, and a blank stored value becomes null.
                    if (Model.controller().isCatalogAccessChooserEnabled) {
                        val preferenceStore = DataLayerRegistry.preferencesData
                        secondaryUserId =
                            preferenceStore.getString(
                                Preferences.PreferenceKey.SELECTED_SECONDARY_USER_ID,
                            )
                        if (secondaryUserId.isNullOrBlank()) {
                            secondaryUserId = null
                        }
                    }
                    // The numeric row id becomes a string user id, and columns 1 to 9 follow in
                    // constructor order.
                    UserInfo(
                        dbUserId.toString(),
                        secondaryUserId,
                        cursor.getStringOrNull(1),
                        cursor.getString(2),
                        cursor.getBoolean(3),
                        cursor.getStringOrNull(4),
                        cursor.getStringOrNull(5),
                        cursor.getStringOrNull(6),
                        cursor.getStringOrNull(7),
                        cursor.getStringOrNull(8),
                        cursor.getBoolean(9),
                    )
                } else {
                    null
                }
            }

    fun setUserInfo(userInfo: UserInfo?) {
        // The controller is notified only when equalsNullable reports a difference, so setting the
        // same value twice notifies once, and clearing a held value passes a null user id.
        if (!DateUtils.equalsNullable(this.userInfo, userInfo)) {
            this.userInfo = userInfo
            Model.controller().onUserIdChanged(this.userInfo?.userId)
        }
    }

    /**
     * Clearing goes through setUserInfo so the controller learns the user id is gone.
     */
    override fun onFinish() {
        setUserInfo(null)
    }

    companion object {
        /**
         * A missing or blank string gives null, so callers never receive an empty autolog.
         */
        fun defaultAutolog(): String? {
            val attempt = Model.instance().text(Strings.CREDENTIALS_AUTOLOG)
            return if (attempt == null || attempt.isBlank()) {
                null
            } else {
                attempt
            }
        }
    }
}
