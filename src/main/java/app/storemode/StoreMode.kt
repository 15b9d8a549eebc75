/*
 * Store mode variants, each a fixed set of flags that the store mode manager reads.
 */
package app.storemode

enum class StoreMode(val isAvailable: Boolean = false, val killOnInactivity: Boolean = false, val sideExitButton: Boolean = false, val usesStoreModeHours: Boolean = false) {
    NONE(false, false, false, false),
    DEFAULT(true, false, false, true),
    CAX(true, true, true, false),
}
