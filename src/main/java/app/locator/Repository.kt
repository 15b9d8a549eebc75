package app.locator

/**
 * Data store reached through [Locator.store].
 */
interface Repository {

    /**
     * Every member is typed Any, so callers must cast to the concrete type.
     */
    val user: Any

    val settings: Any

    val cart: Any

    val orders: Any

    val products: Any

    val catalog: Any

}
