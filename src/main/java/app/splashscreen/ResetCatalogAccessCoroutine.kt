/*
 * Clears the owner's chosen catalog access by setting it to null.
 */
package app.splashscreen

class ResetCatalogAccessCoroutine(private val owner: SplashscreenCatalogAccess) {
    fun run() = owner.setCatalogAccess(null)
}
