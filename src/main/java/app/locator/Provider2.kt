package app.locator

/**
 * Supplies the [Repository] used by [Locator].
 */
interface Provider2 {

    val isLoggedIn: Boolean

    /**
     * Locator reads this only once, so a later replacement is not seen.
     */
    val repository: Repository

}
