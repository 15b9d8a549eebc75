/*
 * Reads rendered pixels back into RGBA pixmaps, either from the currently bound default
 * framebuffer at the device's screen size or from an offscreen target. The offscreen target
 * renders into a multisample framebuffer, then resolves it into a single-sample FrameBuffer before
 * reading. Callers call load to bind the multisample framebuffer and set the viewport, draw, then
 * call getPixels; dispose releases both framebuffers.
 */
package render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;

import java.nio.ByteBuffer;

import app.gdx.texture.PixmapTextureData;
import app.main.DeviceInfo2;
import app.render4.TextureHolder;
import app.math.vector.Vector22;
import render.shader.MultisampleFramebuffer;
import scene.SceneComponent;
import texture.TextureData;
import util.AppUtils;

public final class ScreenCapture {

    // Reads the currently bound framebuffer into an RGBA pixmap.
    public static TextureData.Pixels readScreenPixels(int screenWidth, int screenHeight) {
        int pixelStoreiParam = GL20.GL_PACK_ALIGNMENT;
        int pixelStoreiParamValue = 1;
        // A pack alignment of 1 writes rows with no padding, matching the pixmap's tightly packed
        // pixel layout.
        Gdx.gl.glPixelStorei(pixelStoreiParam, pixelStoreiParamValue);
        PixmapTextureData pixelsBuffer = new PixmapTextureData(screenWidth, screenHeight, Pixmap.Format.RGBA8888);
        ByteBuffer pixels = pixelsBuffer.pixmap.getPixels();
        int readPixelsX = 0;
        int readPixelsY = 0;
        int format = GL20.GL_RGBA;
        int type = GL20.GL_UNSIGNED_BYTE;
        // GL reads from the bottom-left corner, so the first row in the buffer is the bottom row
        // of the image.
        Gdx.gl.glReadPixels(readPixelsX, readPixelsY, screenWidth, screenHeight, format, type, pixels);
        return pixelsBuffer;
    }

    public static final class DefaultRenderTarget implements TextureHolder {

        @Override
        public TextureData.Pixels getPixels() {
            DeviceInfo2 deviceInfo = (DeviceInfo2) AppUtils.getDeviceInfo();
            float screenWidth = deviceInfo.getScreenWidth();
            float screenHeight = deviceInfo.getScreenHeight();
            // Float sizes are truncated, so a width of 1080.7 reads 1080 columns.
            return readScreenPixels((int) screenWidth, (int) screenHeight);
        }

        @Override
        public void load() {

        }

        @Override
        public void dispose() {

        }
    }

    public static final class FrameBufferTarget implements TextureHolder {
        public final FrameBuffer frameBuffer;
        public final MultisampleFramebuffer fbo;

        public FrameBufferTarget() {
            Vector22 vp = SceneComponent.ViewportSize.getViewportSize();
            // The resolve target has depth and stencil attachments and the viewport's size.
            frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, (int) vp.x, (int) vp.y, true, true);
            fbo = new MultisampleFramebuffer((int) vp.x, (int) vp.y);
        }

        // Resolves the multisample framebuffer into the plain one, then reads its pixels back.
        @Override
        public TextureData.Pixels getPixels() {
            MultisampleFramebuffer sourceFramebuffer = fbo;
            FrameBuffer frameBuffer = this.frameBuffer;
            int mask = GL20.GL_COLOR_BUFFER_BIT;
            int filter = GL20.GL_NEAREST;
            // Blitting from the multisample read framebuffer into the plain draw framebuffer
            // resolves the samples into single pixels.
            Gdx.gl30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, sourceFramebuffer.framebufferId);
            Gdx.gl30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, frameBuffer.getFramebufferHandle());
            int srcX0 = 0;
            int srcY0 = 0;
            int srcX1 = sourceFramebuffer.width;
            int srcY1 = sourceFramebuffer.height;
            int dstX0 = 0;
            int dstY0 = 0;
            int dstX1 = frameBuffer.getWidth();
            int dstY1 = frameBuffer.getHeight();
            Gdx.gl30.glBlitFramebuffer(srcX0, srcY0, srcX1, srcY1, dstX0, dstY0, dstX1, dstY1, mask, filter);
            // Both bindings are reset so the read below goes through frameBuffer.begin() alone.
            Gdx.gl30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, 0);
            Gdx.gl30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, 0);
            // Binding the resolved framebuffer makes readScreenPixels read from it rather than
            // from the screen.
            frameBuffer.begin();
            TextureData.Pixels pixels = readScreenPixels(frameBuffer.getWidth(), frameBuffer.getHeight());
            frameBuffer.end();
            return pixels;
        }

        @Override
        public void load() {
            MultisampleFramebuffer target = fbo;
            int target2 = GL30.GL_FRAMEBUFFER;
            int framebuffer = target.framebufferId;
            int width = target.width;
            int height = target.height;
            // Later draws go into the multisample framebuffer until another framebuffer is bound.
            Gdx.gl30.glBindFramebuffer(target2, framebuffer);
            Gdx.gl30.glViewport(0, 0, width, height);
        }

        @Override
        public void dispose() {
            frameBuffer.dispose();
            MultisampleFramebuffer fbo = this.fbo;
            // The multisample renderbuffers and framebuffer are deleted by id after the plain
            // FrameBuffer is disposed.
            Gdx.gl30.glDeleteRenderbuffer(fbo.colorRenderbuffer);
            Gdx.gl30.glDeleteRenderbuffer(fbo.depthRenderbuffer);
            Gdx.gl30.glDeleteFramebuffer(fbo.framebufferId);
        }


    }


}
