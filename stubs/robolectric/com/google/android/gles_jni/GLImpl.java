// Stands in for the device's native GL binding (com.google.android.gles_jni.GLImpl), which the host under
// Robolectric lacks: EGL10's constants (EGL_NO_CONTEXT) build one, and the host's EGL (EGLImpl) gives one
// to each context. It draws nothing; the GL that the renderers get is the GPU stand-in's
// (stubs.gpu.ShadowGpuSurfaceView).
package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

public class GLImpl implements GL {
}
