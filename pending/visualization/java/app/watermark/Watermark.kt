package app.watermark

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.SpriteBatch

/**
 * The image drawn over the 3D view, centred at the bottom and raised by [verticalPixelsOffset].
 * Its texture and batch are made on the GL thread at the first draw.
 */
class Watermark(val path: String, val verticalPixelsOffset: Int) {
    private var texture: Texture? = null
    private var batch: SpriteBatch? = null

    /** Draws the image over what was rendered; runs on the GL thread, after the scene. */
    fun draw() {
        val texture = texture ?: Texture(Gdx.files.absolute(path)).also { texture = it }
        val batch = batch ?: SpriteBatch().also { batch = it }
        val width = Gdx.graphics.width.toFloat()
        val height = Gdx.graphics.height.toFloat()
        batch.projectionMatrix.setToOrtho2D(0f, 0f, width, height)
        batch.begin()
        batch.draw(texture, (width - texture.width) / 2f, verticalPixelsOffset.toFloat())
        batch.end()
    }

    fun dispose() {
        texture?.dispose()
        texture = null
        batch?.dispose()
        batch = null
    }
}
