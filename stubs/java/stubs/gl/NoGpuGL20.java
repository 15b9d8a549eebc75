// Stands in for the GPU's OpenGL ES 2.0 (libGDX GL20) where there is none, as under Robolectric:
// it draws nothing, hands out ids for glGen*/glCreate* and uniform/attribute locations, and reports
// success for compile, link and framebuffer status, so libGDX's ModelBuilder, ModelInstance,
// Environment, ShaderProgram and ModelBatch run. Install with NoGpuGL20.install().
package stubs.gl;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;

public class NoGpuGL20 implements GL20 {
    /**
     * One counter serves every kind of object, so a texture and a buffer never get the same id and
     * a deleted id is never handed out again, unlike GL, where textures, buffers, framebuffers and
     * renderbuffers each have their own names and freed names may be reused.
     */
    private int ids;
    private final Map<String, Integer> locations = new HashMap<>();

    public static NoGpuGL20 install() {
        NoGpuGL20 gl = new NoGpuGL20();
        Gdx.gl = gl;
        Gdx.gl20 = gl;
        return gl;
    }

    private synchronized int nextId() {
        return ++ids;
    }

    private void fill(int n, IntBuffer buffer) {
        for (int i = 0; i < n; i++) buffer.put(buffer.position() + i, nextId());
    }

    /**
     * Any name gets a location, never the -1 that GL answers for a name not active in the program,
     * and the numbers count across all programs: the first name asked of program 3 gets 0, then a
     * first name asked of program 5 gets 1.
     */
    private synchronized int location(int program, String name) {
        Integer location = locations.get(program + ":" + name);
        if (location == null) {
            location = locations.size();
            locations.put(program + ":" + name, location);
        }
        return location;
    }

    /**
     * GL reports what the device supports and fills every value a name has; here four limits are
     * fixed, and any other name, such as GL_VIEWPORT with its four values, writes a single 0.
     */
    private int integer(int name) {
        switch (name) {
            case GL_MAX_TEXTURE_IMAGE_UNITS:
            case GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS:
                return 16;
            case GL_MAX_TEXTURE_SIZE:
                return 4096;
            case GL_MAX_VERTEX_ATTRIBS:
                return 16;
            default:
                return 0;
        }
    }

    @Override public void glActiveTexture(int arg0) {}
    @Override public void glBindTexture(int arg0, int arg1) {}
    @Override public void glBlendFunc(int arg0, int arg1) {}
    @Override public void glClear(int arg0) {}
    @Override public void glClearColor(float arg0, float arg1, float arg2, float arg3) {}
    @Override public void glClearDepthf(float arg0) {}
    @Override public void glClearStencil(int arg0) {}
    @Override public void glColorMask(boolean arg0, boolean arg1, boolean arg2, boolean arg3) {}
    @Override public void glCompressedTexImage2D(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, Buffer arg7) {}
    @Override public void glCompressedTexSubImage2D(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, Buffer arg8) {}
    @Override public void glCopyTexImage2D(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7) {}
    @Override public void glCopyTexSubImage2D(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7) {}
    @Override public void glCullFace(int arg0) {}
    @Override public void glDeleteTextures(int arg0, IntBuffer arg1) {}
    @Override public void glDeleteTexture(int arg0) {}
    @Override public void glDepthFunc(int arg0) {}
    @Override public void glDepthMask(boolean arg0) {}
    @Override public void glDepthRangef(float arg0, float arg1) {}
    @Override public void glDisable(int arg0) {}
    @Override public void glDrawArrays(int arg0, int arg1, int arg2) {}
    @Override public void glDrawElements(int arg0, int arg1, int arg2, Buffer arg3) {}
    @Override public void glEnable(int arg0) {}
    @Override public void glFinish() {}
    @Override public void glFlush() {}
    @Override public void glFrontFace(int arg0) {}
    @Override public void glGenTextures(int arg0, IntBuffer arg1) { fill(arg0, arg1); }
    @Override public int glGenTexture() { return nextId(); }
    /**
     * Errors are never reported, even for bad arguments.
     */
    @Override public int glGetError() { return GL_NO_ERROR; }
    @Override public void glGetIntegerv(int arg0, IntBuffer arg1) { arg1.put(arg1.position(), integer(arg0)); }
    /**
     * Every name, version and extensions included, reads as the same fixed text rather than the
     * driver's strings.
     */
    @Override public String glGetString(int arg0) { return "no-GPU stand-in"; }
    @Override public void glHint(int arg0, int arg1) {}
    @Override public void glLineWidth(float arg0) {}
    @Override public void glPixelStorei(int arg0, int arg1) {}
    @Override public void glPolygonOffset(float arg0, float arg1) {}
    @Override public void glReadPixels(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5, Buffer arg6) {}
    @Override public void glScissor(int arg0, int arg1, int arg2, int arg3) {}
    @Override public void glStencilFunc(int arg0, int arg1, int arg2) {}
    @Override public void glStencilMask(int arg0) {}
    @Override public void glStencilOp(int arg0, int arg1, int arg2) {}
    @Override public void glTexImage2D(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, Buffer arg8) {}
    @Override public void glTexParameterf(int arg0, int arg1, float arg2) {}
    @Override public void glTexSubImage2D(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, Buffer arg8) {}
    @Override public void glViewport(int arg0, int arg1, int arg2, int arg3) {}
    @Override public void glAttachShader(int arg0, int arg1) {}
    @Override public void glBindAttribLocation(int arg0, int arg1, String arg2) {}
    @Override public void glBindBuffer(int arg0, int arg1) {}
    @Override public void glBindFramebuffer(int arg0, int arg1) {}
    @Override public void glBindRenderbuffer(int arg0, int arg1) {}
    @Override public void glBlendColor(float arg0, float arg1, float arg2, float arg3) {}
    @Override public void glBlendEquation(int arg0) {}
    @Override public void glBlendEquationSeparate(int arg0, int arg1) {}
    @Override public void glBlendFuncSeparate(int arg0, int arg1, int arg2, int arg3) {}
    @Override public void glBufferData(int arg0, int arg1, Buffer arg2, int arg3) {}
    @Override public void glBufferSubData(int arg0, int arg1, int arg2, Buffer arg3) {}
    /**
     * Complete whatever is attached, even nothing.
     */
    @Override public int glCheckFramebufferStatus(int arg0) { return GL_FRAMEBUFFER_COMPLETE; }
    @Override public void glCompileShader(int arg0) {}
    @Override public int glCreateProgram() { return nextId(); }
    @Override public int glCreateShader(int arg0) { return nextId(); }
    @Override public void glDeleteBuffer(int arg0) {}
    @Override public void glDeleteBuffers(int arg0, IntBuffer arg1) {}
    @Override public void glDeleteFramebuffer(int arg0) {}
    @Override public void glDeleteFramebuffers(int arg0, IntBuffer arg1) {}
    @Override public void glDeleteProgram(int arg0) {}
    @Override public void glDeleteRenderbuffer(int arg0) {}
    @Override public void glDeleteRenderbuffers(int arg0, IntBuffer arg1) {}
    @Override public void glDeleteShader(int arg0) {}
    @Override public void glDetachShader(int arg0, int arg1) {}
    @Override public void glDisableVertexAttribArray(int arg0) {}
    @Override public void glDrawElements(int arg0, int arg1, int arg2, int arg3) {}
    @Override public void glEnableVertexAttribArray(int arg0) {}
    @Override public void glFramebufferRenderbuffer(int arg0, int arg1, int arg2, int arg3) {}
    @Override public void glFramebufferTexture2D(int arg0, int arg1, int arg2, int arg3, int arg4) {}
    @Override public int glGenBuffer() { return nextId(); }
    @Override public void glGenBuffers(int arg0, IntBuffer arg1) { fill(arg0, arg1); }
    @Override public void glGenerateMipmap(int arg0) {}
    @Override public int glGenFramebuffer() { return nextId(); }
    @Override public void glGenFramebuffers(int arg0, IntBuffer arg1) { fill(arg0, arg1); }
    @Override public int glGenRenderbuffer() { return nextId(); }
    @Override public void glGenRenderbuffers(int arg0, IntBuffer arg1) { fill(arg0, arg1); }
    @Override public String glGetActiveAttrib(int arg0, int arg1, IntBuffer arg2, IntBuffer arg3) { return ""; }
    @Override public String glGetActiveUniform(int arg0, int arg1, IntBuffer arg2, IntBuffer arg3) { return ""; }
    @Override public void glGetAttachedShaders(int arg0, int arg1, Buffer arg2, IntBuffer arg3) {}
    @Override public int glGetAttribLocation(int arg0, String arg1) { return location(arg0, arg1); }
    @Override public void glGetBooleanv(int arg0, Buffer arg1) {}
    @Override public void glGetBufferParameteriv(int arg0, int arg1, IntBuffer arg2) {}
    @Override public void glGetFloatv(int arg0, FloatBuffer arg1) { arg1.put(arg1.position(), 0f); }
    @Override public void glGetFramebufferAttachmentParameteriv(int arg0, int arg1, int arg2, IntBuffer arg3) {}
    /**
     * Only GL_LINK_STATUS reads true; any other query, such as GL_ACTIVE_UNIFORMS or
     * GL_INFO_LOG_LENGTH, reads 0, so a linked program lists no active uniforms or attributes.
     */
    @Override public void glGetProgramiv(int arg0, int arg1, IntBuffer arg2) { arg2.put(arg2.position(), arg1 == GL_LINK_STATUS ? GL_TRUE : 0); }
    @Override public String glGetProgramInfoLog(int arg0) { return ""; }
    @Override public void glGetRenderbufferParameteriv(int arg0, int arg1, IntBuffer arg2) {}
    /**
     * Only GL_COMPILE_STATUS reads true; the shader type and log length read 0.
     */
    @Override public void glGetShaderiv(int arg0, int arg1, IntBuffer arg2) { arg2.put(arg2.position(), arg1 == GL_COMPILE_STATUS ? GL_TRUE : 0); }
    @Override public String glGetShaderInfoLog(int arg0) { return ""; }
    @Override public void glGetShaderPrecisionFormat(int arg0, int arg1, IntBuffer arg2, IntBuffer arg3) {}
    @Override public void glGetTexParameterfv(int arg0, int arg1, FloatBuffer arg2) {}
    @Override public void glGetTexParameteriv(int arg0, int arg1, IntBuffer arg2) {}
    @Override public void glGetUniformfv(int arg0, int arg1, FloatBuffer arg2) {}
    @Override public void glGetUniformiv(int arg0, int arg1, IntBuffer arg2) {}
    @Override public int glGetUniformLocation(int arg0, String arg1) { return location(arg0, arg1); }
    @Override public void glGetVertexAttribfv(int arg0, int arg1, FloatBuffer arg2) {}
    @Override public void glGetVertexAttribiv(int arg0, int arg1, IntBuffer arg2) {}
    @Override public void glGetVertexAttribPointerv(int arg0, int arg1, Buffer arg2) {}
    /**
     * Any positive number counts as an object, also one never generated or already deleted, for
     * which GL answers false.
     */
    @Override public boolean glIsBuffer(int arg0) { return arg0 > 0; }
    /**
     * Always false, even after glEnable of the same capability.
     */
    @Override public boolean glIsEnabled(int arg0) { return false; }
    @Override public boolean glIsFramebuffer(int arg0) { return arg0 > 0; }
    @Override public boolean glIsProgram(int arg0) { return arg0 > 0; }
    @Override public boolean glIsRenderbuffer(int arg0) { return arg0 > 0; }
    @Override public boolean glIsShader(int arg0) { return arg0 > 0; }
    @Override public boolean glIsTexture(int arg0) { return arg0 > 0; }
    @Override public void glLinkProgram(int arg0) {}
    @Override public void glReleaseShaderCompiler() {}
    @Override public void glRenderbufferStorage(int arg0, int arg1, int arg2, int arg3) {}
    @Override public void glSampleCoverage(float arg0, boolean arg1) {}
    @Override public void glShaderBinary(int arg0, IntBuffer arg1, int arg2, Buffer arg3, int arg4) {}
    @Override public void glShaderSource(int arg0, String arg1) {}
    @Override public void glStencilFuncSeparate(int arg0, int arg1, int arg2, int arg3) {}
    @Override public void glStencilMaskSeparate(int arg0, int arg1) {}
    @Override public void glStencilOpSeparate(int arg0, int arg1, int arg2, int arg3) {}
    @Override public void glTexParameterfv(int arg0, int arg1, FloatBuffer arg2) {}
    @Override public void glTexParameteri(int arg0, int arg1, int arg2) {}
    @Override public void glTexParameteriv(int arg0, int arg1, IntBuffer arg2) {}
    @Override public void glUniform1f(int arg0, float arg1) {}
    @Override public void glUniform1fv(int arg0, int arg1, FloatBuffer arg2) {}
    @Override public void glUniform1fv(int arg0, int arg1, float[] arg2, int arg3) {}
    @Override public void glUniform1i(int arg0, int arg1) {}
    @Override public void glUniform1iv(int arg0, int arg1, IntBuffer arg2) {}
    @Override public void glUniform1iv(int arg0, int arg1, int[] arg2, int arg3) {}
    @Override public void glUniform2f(int arg0, float arg1, float arg2) {}
    @Override public void glUniform2fv(int arg0, int arg1, FloatBuffer arg2) {}
    @Override public void glUniform2fv(int arg0, int arg1, float[] arg2, int arg3) {}
    @Override public void glUniform2i(int arg0, int arg1, int arg2) {}
    @Override public void glUniform2iv(int arg0, int arg1, IntBuffer arg2) {}
    @Override public void glUniform2iv(int arg0, int arg1, int[] arg2, int arg3) {}
    @Override public void glUniform3f(int arg0, float arg1, float arg2, float arg3) {}
    @Override public void glUniform3fv(int arg0, int arg1, FloatBuffer arg2) {}
    @Override public void glUniform3fv(int arg0, int arg1, float[] arg2, int arg3) {}
    @Override public void glUniform3i(int arg0, int arg1, int arg2, int arg3) {}
    @Override public void glUniform3iv(int arg0, int arg1, IntBuffer arg2) {}
    @Override public void glUniform3iv(int arg0, int arg1, int[] arg2, int arg3) {}
    @Override public void glUniform4f(int arg0, float arg1, float arg2, float arg3, float arg4) {}
    @Override public void glUniform4fv(int arg0, int arg1, FloatBuffer arg2) {}
    @Override public void glUniform4fv(int arg0, int arg1, float[] arg2, int arg3) {}
    @Override public void glUniform4i(int arg0, int arg1, int arg2, int arg3, int arg4) {}
    @Override public void glUniform4iv(int arg0, int arg1, IntBuffer arg2) {}
    @Override public void glUniform4iv(int arg0, int arg1, int[] arg2, int arg3) {}
    @Override public void glUniformMatrix2fv(int arg0, int arg1, boolean arg2, FloatBuffer arg3) {}
    @Override public void glUniformMatrix2fv(int arg0, int arg1, boolean arg2, float[] arg3, int arg4) {}
    @Override public void glUniformMatrix3fv(int arg0, int arg1, boolean arg2, FloatBuffer arg3) {}
    @Override public void glUniformMatrix3fv(int arg0, int arg1, boolean arg2, float[] arg3, int arg4) {}
    @Override public void glUniformMatrix4fv(int arg0, int arg1, boolean arg2, FloatBuffer arg3) {}
    @Override public void glUniformMatrix4fv(int arg0, int arg1, boolean arg2, float[] arg3, int arg4) {}
    @Override public void glUseProgram(int arg0) {}
    @Override public void glValidateProgram(int arg0) {}
    @Override public void glVertexAttrib1f(int arg0, float arg1) {}
    @Override public void glVertexAttrib1fv(int arg0, FloatBuffer arg1) {}
    @Override public void glVertexAttrib2f(int arg0, float arg1, float arg2) {}
    @Override public void glVertexAttrib2fv(int arg0, FloatBuffer arg1) {}
    @Override public void glVertexAttrib3f(int arg0, float arg1, float arg2, float arg3) {}
    @Override public void glVertexAttrib3fv(int arg0, FloatBuffer arg1) {}
    @Override public void glVertexAttrib4f(int arg0, float arg1, float arg2, float arg3, float arg4) {}
    @Override public void glVertexAttrib4fv(int arg0, FloatBuffer arg1) {}
    @Override public void glVertexAttribPointer(int arg0, int arg1, int arg2, boolean arg3, int arg4, Buffer arg5) {}
    @Override public void glVertexAttribPointer(int arg0, int arg1, int arg2, boolean arg3, int arg4, int arg5) {}
}
