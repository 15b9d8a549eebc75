package deeplink

/** What the app start opens once the handler runs it. */
enum class AppStartAction {
    /** The start screen of the app's start mode (home, configurator or deep link). */
    DEFAULT,
}
