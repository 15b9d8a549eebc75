package sync

import app.data.row.DataLayerRegistry

/** Forgets the user info loaded from the cache, so it is read again once the new one is stored. */
object UserInfoRefreshAction : () -> Unit {
    override fun invoke() {
        DataLayerRegistry.userInfosData.setUserInfo(null)
    }
}
