package flavor

/** The app's flavor key, read once from resources (see app.deeplink.getFlavorString) and kept here. */
object FlavorHolder {
    @Volatile
    var flavorKey: String? = null
}
