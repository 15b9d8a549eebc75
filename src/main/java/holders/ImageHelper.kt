package holders

import app.command2.ModelLoader
import app.compat.TaskFactory

/**
 * Holds the images laid over the captures (their masks): each [Slot] keeps the file path of its
 * current image, or null when none is shown, and the scene loads it as its occlusion map.
 */
object ImageHelper {
    class Slot {
        @Volatile
        var image: String? = null
    }

    @JvmStatic
    fun set(slot: Slot, image: String?) {
        slot.image = image
        // Filled under the lock the render loop takes its commands with.
        synchronized(ModelLoader::class.java) { TaskFactory.createTask(null, image) }
    }
}
