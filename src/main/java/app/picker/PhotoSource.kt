/*
 * Lists where a photo may come from: gallery, camera or both.
 */
package app.picker

enum class PhotoSource {
    GALLERY,
    CAMERA,
    BOTH,
}
