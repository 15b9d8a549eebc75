package app.session

/** The settings an AR session's scene is built with. */
class SessionSettings {
    /**
     * The scene's layer and whether it runs on a smartphone (whose camera image is turned the
     * other way than a tablet's).
     */
    class Config(val layer: Int, val smartphone: Boolean)
}
