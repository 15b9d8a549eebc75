/*
 * Base shader pass whose isActive is true only when mode is 0; subclasses supply render.
 */
package app.render.shader;

public abstract class ModeSwitchPass implements ShaderPass {
    public final int mode;

    public ModeSwitchPass(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean isActive() {
        switch (this.mode) {
            case 0:
                return true;
            default:
                return false;
        }
    }
}
