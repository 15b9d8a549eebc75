package app.accessories

import app.data.row.Command
import app.data.row.DataLayerRegistry
import app.data.row.Row
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.Version

class VersionLoader(
    instance: DataLayerRegistry,
) : Command(instance) {
    /**
     * The version is cached after the first successful load and cleared by onFinish.
     */
    private var version: Version? = null

    /**
     * This throws when the version table has no rows, because loadVersion returns null then and
     * null is not cached.
     */
    fun getVersion(): Version {
        if (version == null) {
            version = loadVersion()
        }
        return version!!
    }

    val markerUrl: String
        get() = getVersion().markerUrl

    /**
     * Version 2 data: the catalog's main categories stand at the top level, without a catalog list.
     */
    fun isVersion2(): Boolean = getVersion().displayMainCategories

    /**
     * @return true if this section is enabled.
     */
    fun showMainCategories(): Boolean {
        // Besides the version flag, a current catalog must exist for this section to show.
        if (!getVersion().displayMainCategories) {
            return false
        }
        val catalog: Catalog? = instance.catalogData.findPrimaryCatalog(true)
        return catalog != null
    }

    /**
     * @return true if this section is enabled.
     */
    fun showPoic(): Boolean =
        getVersion().displayPoic && ModelConfiguration.isPOICButtonEnabled &&
            !ModelConfiguration.isConfiguratorBannerRecapEnabled &&
            !ModelConfiguration.isConfiguratorInAppSeparatedConfigEnabled

    /**
     * Only the first row is used. When the table is empty, the result is null.
     */
    fun loadVersion(): Version? =
        instance.database
            .getCache()
            .versions()
            .load()
            .use { cursor ->
                if (cursor.moveToNext()) {
                    readVersion(cursor)
                } else {
                    null
                }
            }

    fun showCart(): Boolean {
        var accountCart = false
        if (ModelConfiguration.isCartEnabled && getVersion().displayCart) {
            // Store mode hides the cart even when both the configuration and the version allow it.
            accountCart = !Model.controller().isStoreModeEnabled()
        }
        return accountCart
    }

    /**
     * The screenshot generator always shows projects. Because && binds tighter than ||, the
     * version flag matters only otherwise.
     */
    fun showProjects(): Boolean =
        ModelConfiguration.isScreenshotGenerator ||
            ModelConfiguration.areProjectsEnabled && getVersion().displayProjects

    /**
     * Indicate whether multi-furnitures should be enabled.
     *
     * @return True when 'multimeuble' is activated.
     */
    fun isMultimeubleEnabled(): Boolean = getVersion().enableMultimeuble

    /** True when the app holds one catalog (findPrimaryCatalog(true) gives it only then). */
    fun isSingleCatalog(): Boolean = instance.catalogData.findPrimaryCatalog(true) != null

    /**
     * Indicate whether user captures should be enabled.
     *
     * @return True when user captures are activated.
     */
    fun isUserCaptureEnabled(): Boolean = getVersion().enableUserCaptures

    /**
     * The next getVersion call reloads the version from the database.
     */
    override fun onFinish() {
        version = null
    }

    /**
     * Reads a version data structure from a row, ***without*** moving to the next row.
     *
     * @param dbRow a simple row describing a version tuple.
     * @return a new valid version instance.
     */
    fun readVersion(dbRow: Row): Version {
        // Column 0 is not read. Fields start at column 1.
        val version = Version()
        version.displayedMarkerUrl = dbRow.getString(1)
        version.markerUrl = dbRow.getString(2)
        version.videoUrl = dbRow.getString(3)
        version.displayAdvancedSettings = dbRow.getBoolean(4)
        version.displayCart = dbRow.getBoolean(5)
        version.displayMainCategories = dbRow.getBoolean(6)
        version.displayPoic = dbRow.getBoolean(7)
        version.displayPoii = dbRow.getBoolean(8)
        version.displayPrimaryButton = dbRow.getBoolean(9)
        version.displayProjects = dbRow.getBoolean(10)
        version.displaySecondaryButton = dbRow.getBoolean(11)
        version.displayWebLinkIn3d = dbRow.getBoolean(12)
        version.displayWip = dbRow.getBoolean(13)
        version.enableArOnRooms = dbRow.getBoolean(14)
        version.enableDefaultShadeCategory = dbRow.getBoolean(15)
        version.enableI3dbVersion = dbRow.getBoolean(16)
        version.enableInteractiveMenu = dbRow.getBoolean(17)
        version.enableMultimeuble = dbRow.getBoolean(18)
        version.enableMultimeubleWithoutRoom = dbRow.getBoolean(19)
        version.enablePoiHiding = dbRow.getBoolean(20)
        version.enableProApp = dbRow.getBoolean(21)
        version.enableUserCaptures = dbRow.getBoolean(22)
        return version
    }
}
