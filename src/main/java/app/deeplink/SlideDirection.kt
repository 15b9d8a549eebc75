package app.deeplink

/** Direction in which a newly displayed item of a navigation stack slides in. */
enum class SlideDirection {
    /** Forward: the item comes in from the side of the next level. */
    NORMAL,

    /** Back: the item comes in from the side of the previous level. */
    REVERSE
}
