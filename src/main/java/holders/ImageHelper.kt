package holders

/**
 * Holds the images laid over the captures (their masks): each [Slot] keeps the file path of its
 * current image, or null when none is shown.
 */
object ImageHelper {
    class Slot {
        @Volatile
        var image: String? = null
    }

    @JvmStatic
    fun set(slot: Slot, image: String?) {
        slot.image = image
    }
}
