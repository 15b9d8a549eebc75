// Stands in for the device's EGL driver (com.google.android.gles_jni.EGLImpl, the native EGL that
// javax.microedition.khronos.egl.EGLContext.getEGL() hands out), which the host under Robolectric lacks
// (no GPU, no native library; Robolectric loads javax.* classes uninstrumented, so this class takes the
// native one's place on the test class path). It answers as an OpenGL ES 3.0 device with two configs
// (RGBA 8888 and RGB 888, depth 24, stencil 8, 4 samples), makes contexts and window surfaces that draw
// nothing, and each eglSwapBuffers waits a frame (60 a second), as a display's refresh does.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

public class EGLImpl implements EGL10 {
    private static final int EGL_OPENGL_ES2_BIT = 4;
    private static final int EGL_OPENGL_ES3_BIT = 0x40;
    private static final EGLDisplay DISPLAY = new EGLDisplay() {};
    private static final EGLConfig RGBA8888 = new EGLConfig() {};
    private static final EGLConfig RGB888 = new EGLConfig() {};
    private static final EGLConfig[] CONFIGS = {RGBA8888, RGB888};

    private final ThreadLocal<EGLContext> current = new ThreadLocal<>();

    @Override public EGLDisplay eglGetDisplay(Object nativeDisplay) { return DISPLAY; }
    @Override public boolean eglInitialize(EGLDisplay display, int[] version) {
        if (version != null) { version[0] = 1; version[1] = 4; }
        return true;
    }
    @Override public boolean eglTerminate(EGLDisplay display) { return true; }
    /**
     * Every name gives an empty string here, where a device's EGL gives its vendor, version,
     * extensions or client APIs.
     */
    @Override public String eglQueryString(EGLDisplay display, int name) { return ""; }
    @Override public int eglGetError() { return EGL_SUCCESS; }

    /**
     * The attribute list is ignored, so both configs come back whatever is asked, where a device's
     * EGL returns only matching configs.
     */
    @Override public boolean eglChooseConfig(EGLDisplay display, int[] attributes, EGLConfig[] configs, int size, int[] count) {
        return eglGetConfigs(display, configs, size, count);
    }
    @Override public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) {
        int n = configs == null ? CONFIGS.length : Math.min(size, CONFIGS.length);
        if (configs != null) System.arraycopy(CONFIGS, 0, configs, 0, n);
        count[0] = n;
        return true;
    }
    @Override public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        switch (attribute) {
            case EGL_RED_SIZE: case EGL_GREEN_SIZE: case EGL_BLUE_SIZE: value[0] = 8; break;
            case EGL_ALPHA_SIZE: value[0] = config == RGB888 ? 0 : 8; break;
            case EGL_DEPTH_SIZE: value[0] = 24; break;
            case EGL_STENCIL_SIZE: value[0] = 8; break;
            case EGL_SAMPLE_BUFFERS: value[0] = 1; break;
            case EGL_SAMPLES: value[0] = 4; break;
            case EGL_RENDERABLE_TYPE: value[0] = EGL_OPENGL_ES2_BIT | EGL_OPENGL_ES3_BIT; break;
            default: return false;
        }
        return true;
    }

    @Override public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shared, int[] attributes) {
        GL gl = new GLImpl();
        return new EGLContext() {
            @Override public GL getGL() { return gl; }
        };
    }
    @Override public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return true; }
    @Override public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { return false; }
    @Override public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attributes) {
        return new EGLSurface() {};
    }
    @Override public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attributes) {
        return new EGLSurface() {};
    }
    @Override public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attributes) {
        return new EGLSurface() {};
    }
    @Override public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return true; }
    @Override public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { return false; }

    @Override public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        current.set(context);
        return true;
    }
    /**
     * Before any eglMakeCurrent on this thread this gives null, where a device's EGL gives
     * EGL10.EGL_NO_CONTEXT.
     */
    @Override public EGLContext eglGetCurrentContext() { return current.get(); }
    @Override public EGLDisplay eglGetCurrentDisplay() { return DISPLAY; }
    /**
     * Always null, even after eglMakeCurrent with a surface, where a device's EGL gives the
     * current surface or EGL10.EGL_NO_SURFACE.
     */
    @Override public EGLSurface eglGetCurrentSurface(int readDraw) { return null; }

    @Override public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        try {
            Thread.sleep(16);
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }
    @Override public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) { return true; }
    @Override public boolean eglWaitGL() { return true; }
    @Override public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
    @Override public boolean eglReleaseThread() { return true; }
}
