/*
 * Creates an OpenGL ES 3 framebuffer of the given size with two-sample multisampled storage: an
 * RGBA8 color renderbuffer and a 32-bit float depth renderbuffer. The framebuffer stays bound
 * while both attachments are made, and then its status is checked. On failure all three GL objects
 * are deleted and an IllegalStateException names the reason. In both outcomes framebuffer 0 is
 * bound on return. Every call goes through Gdx.gl30, so a GL 3.0 context is required.
 */
package render.shader;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL30;

public final class MultisampleFramebuffer {

    /**
     * GL object handles created in the constructor; nothing in this class deletes them after a
     * successful construction.
     */
    public final int framebufferId;
    public final int colorRenderbuffer;
    public final int depthRenderbuffer;

    public final int width;
    public final int height;

    public MultisampleFramebuffer(final int width, final int height) {
        this.height = height;
        this.width = width;

        this.framebufferId = Gdx.gl30.glGenFramebuffer();
        // Binding first makes the attachment calls below apply to this framebuffer.
        Gdx.gl30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, this.framebufferId);

        this.colorRenderbuffer = Gdx.gl30.glGenRenderbuffer();
        Gdx.gl30.glBindRenderbuffer(GL30.GL_RENDERBUFFER, this.colorRenderbuffer);
        // The sample count is fixed at 2 for both the color and the depth storage.
        Gdx.gl30.glRenderbufferStorageMultisample(GL30.GL_RENDERBUFFER, 2, GL30.GL_RGBA8, width, height);
        Gdx.gl30.glFramebufferRenderbuffer(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL30.GL_RENDERBUFFER, this.colorRenderbuffer);

        this.depthRenderbuffer = Gdx.gl30.glGenRenderbuffer();
        Gdx.gl30.glBindRenderbuffer(GL30.GL_RENDERBUFFER, this.depthRenderbuffer);
        Gdx.gl30.glRenderbufferStorageMultisample(GL30.GL_RENDERBUFFER, 2, GL30.GL_DEPTH_COMPONENT32F, width, height);
        Gdx.gl30.glFramebufferRenderbuffer(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL30.GL_RENDERBUFFER, this.depthRenderbuffer);

        final int frameBufferStatus = Gdx.gl.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);

        // Any status other than 36053 is treated as failure. Deleting the objects before throwing
        // keeps a failed construction from leaking GL objects.
        if (frameBufferStatus != 36053) {
                Gdx.gl30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
                Gdx.gl30.glDeleteRenderbuffer(this.colorRenderbuffer);
                Gdx.gl30.glDeleteRenderbuffer(this.depthRenderbuffer);
                Gdx.gl30.glDeleteFramebuffer(this.framebufferId);
                if (frameBufferStatus == 36054) {
                    throw new IllegalStateException("frame buffer couldn't be constructed: incomplete attachment");
                } else if (frameBufferStatus == 36057) {
                    throw new IllegalStateException("frame buffer couldn't be constructed: incomplete dimensions");
                } else if (frameBufferStatus == 36055) {
                    throw new IllegalStateException("frame buffer couldn't be constructed: missing attachment");
                } else if (frameBufferStatus == 36061) {
                    throw new IllegalStateException("frame buffer couldn't be constructed: unsupported combination of formats");
                } else {
                    throw new IllegalStateException("frame buffer couldn't be constructed: unknown error " + frameBufferStatus);
                }
            } else {
                // The default framebuffer is also rebound after a successful check.
                Gdx.gl30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
            }
    }

}
