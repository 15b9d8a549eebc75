// Stands in for the device's GPU behind a GLSurfaceView (android.opengl.GLSurfaceView: its window surface
// and its GL thread) under Robolectric, which has neither. Once the view is laid out in its window, its
// surface is created and sized, and a GL thread runs the renderer on the device's EGL (gles_jni.EGLImpl):
// onSurfaceCreated, onSurfaceChanged (the size; the main thread waits for that frame, as on a device),
// then onDrawFrame once a swap while the view is resumed, and the queued events (queueEvent) in between.
// Pause and resume stop and restart the frames; leaving the window ends the thread. The GL is a GL10 that
// names an OpenGL ES 3.0 device and draws nothing; libGDX's renderer (AndroidGraphics) gets the GPU's
// GL20, stubs.gl.NoGpuGL20, in place of its native AndroidGL20. An exception on the GL thread ends the
// app as on a device: it is thrown on the main thread. A thread of an earlier test's view draws no more.
package stubs.gpu;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.ForType;
import stubs.gl.NoGpuGL20;

@Implements(GLSurfaceView.class)
public class ShadowGpuSurfaceView extends ShadowSurfaceView {
    private static final Map<Integer, String> STRINGS = Map.of(
            GL10.GL_VERSION, "OpenGL ES 3.0", GL10.GL_VENDOR, "none", GL10.GL_RENDERER, "no GPU", GL10.GL_EXTENSIONS, "");
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
            (gl, method, args) -> method.getName().equals("glGetString") ? STRINGS.get((Integer) args[0])
                    : method.getReturnType().isPrimitive() && method.getReturnType() != void.class
                    ? Array.get(Array.newInstance(method.getReturnType(), 1), 0) : null);

    @RealObject private GLSurfaceView view;
    private final ViewTreeObserver.OnGlobalLayoutListener layout = this::onLayout;
    private final List<Runnable> events = new ArrayList<>();
    private GLSurfaceView.Renderer renderer;
    private Thread thread;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private boolean renderRequested = true;
    private boolean paused;
    private boolean exited;
    private boolean sizeChanged;
    private int width;
    private int height;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        if (renderer instanceof AndroidGraphics) ((AndroidGraphics) renderer).setGL20(new NoGpuGL20());
        this.renderer = renderer;
        Application app = RuntimeEnvironment.getApplication();
        thread = new Thread(() -> run(app), "GLThread");
        thread.setDaemon(true);
        thread.start();
    }

    @Implementation
    protected synchronized void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
        notifyAll();
    }

    @Implementation
    protected synchronized int getRenderMode() {
        return renderMode;
    }

    @Implementation
    protected synchronized void requestRender() {
        renderRequested = true;
        notifyAll();
    }

    @Implementation
    protected synchronized void queueEvent(Runnable event) {
        events.add(event);
        notifyAll();
    }

    @Implementation
    protected synchronized void onPause() {
        paused = true;
        notifyAll();
    }

    @Implementation
    protected synchronized void onResume() {
        paused = false;
        renderRequested = true;
        notifyAll();
    }

    @Implementation
    protected void onAttachedToWindow() {
        view.getViewTreeObserver().addOnGlobalLayoutListener(layout);
    }

    @Implementation
    protected void onDetachedFromWindow() {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(layout);
        synchronized (this) {
            exited = true;
            notifyAll();
        }
        try {
            if (thread != null) thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The window gave the view its size: the surface takes it, with the next frame. */
    private synchronized void onLayout() {
        if (view.getWidth() == 0 || view.getHeight() == 0 || (view.getWidth() == width && view.getHeight() == height)) return;
        width = view.getWidth();
        height = view.getHeight();
        sizeChanged = true;
        notifyAll();
        while (sizeChanged && !paused && !exited && renderer != null) {
            try {
                wait();
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The test that made the view is over: another app runs, or its device's display was reset with it. */
    private static boolean over(Application app, WindowManager windows) {
        return RuntimeEnvironment.getApplication() != app || windows.getDefaultDisplay() == null;
    }

    private void run(Application app) {
        WindowManager windows = view.getContext().getSystemService(WindowManager.class);
        try {
            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            egl.eglInitialize(display, new int[2]);
            GLSurfaceView.EGLConfigChooser chooser = reflector(Fields.class, view).getEglConfigChooser();
            EGLConfig config = chooser == null ? null : chooser.chooseConfig(egl, display);
            EGLSurface surface = egl.eglCreateWindowSurface(display, config, view.getHolder(), null);
            egl.eglMakeCurrent(display, surface, surface, egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, null));
            boolean created = false;
            while (true) {
                Runnable event = null;
                boolean resize;
                int frameWidth;
                int frameHeight;
                synchronized (this) {
                    if (over(app, windows)) exited = true;
                    while (!exited && events.isEmpty() && !(width > 0 && !paused && (renderRequested || renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY))) {
                        wait(100);
                        if (over(app, windows)) exited = true;
                    }
                    if (exited) return;
                    if (!events.isEmpty()) event = events.remove(0);
                    else renderRequested = false;
                    resize = sizeChanged;
                    frameWidth = width;
                    frameHeight = height;
                }
                if (event != null) {
                    event.run();
                    continue;
                }
                if (!created) renderer.onSurfaceCreated(GL, config);
                created = true;
                if (resize) renderer.onSurfaceChanged(GL, frameWidth, frameHeight);
                renderer.onDrawFrame(GL);
                egl.eglSwapBuffers(display, surface);
                synchronized (this) {
                    if (resize && frameWidth == width && frameHeight == height) sizeChanged = false;
                    notifyAll();
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException | Error e) {
            new Handler(Looper.getMainLooper()).post(() -> {
                throw e;
            });
        } finally {
            synchronized (this) {
                exited = true;
                notifyAll();
            }
        }
    }

    @ForType(GLSurfaceView.class)
    interface Fields {
        @Accessor("mEGLConfigChooser") GLSurfaceView.EGLConfigChooser getEglConfigChooser();
    }
}
