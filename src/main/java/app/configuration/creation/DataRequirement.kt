/*
 * Lists the levels of data a load can be asked to include.
 */
package app.configuration.creation

enum class DataRequirement {
    ALL,
    REQUIRED,
    REQUIRED_WITH_MINIMAL_DATA,
    REQUIRED_WITH_PHOTOS,
}
