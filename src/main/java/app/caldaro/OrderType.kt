/*
 * Enumerates three order kinds: NONE, POIC and IN_APP.
 */
package app.caldaro

enum class OrderType {
    NONE, POIC, IN_APP

}
