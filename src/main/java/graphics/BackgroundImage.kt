package graphics

import com.badlogic.gdx.graphics.Pixmap

/**
 * The photo shown behind the scene for a camera, as decoded pixels.
 */
class BackgroundImage(@JvmField val pixmap: Pixmap)
