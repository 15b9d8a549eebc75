/*
 * Lists the menu styles, with a private cached value held in the companion.
 */
package app.configurator.menu2

enum class MenuStyle {

    GENERIC,
    MONSIEUR_MEUBLE;

    companion object {
        private var cached: MenuStyle? = null
    }
}
