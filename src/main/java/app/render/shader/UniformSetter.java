package app.render.shader;

/**
 * A shader pass under the name the uniform tables use; mode 0 makes it a global (per-frame) pass.
 */
public abstract class UniformSetter extends ModeSwitchPass {
    public UniformSetter(int mode) {
        super(mode);
    }
}
