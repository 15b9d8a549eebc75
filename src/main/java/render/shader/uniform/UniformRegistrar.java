/*
 * Binds one shader to a group number fixed at construction. registerUniforms then hands that
 * group's name and setter pairs to the shader's register method.
 */
package render.shader.uniform;

import com.talrerel.quadenix.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

public final class UniformRegistrar {
    /**
     * Target of every register call.
     */
    private final InnerBaseShader shader;
    /**
     * Chooses which set is registered; only 0 is treated specially.
     */
    private final int group;

    public void registerUniforms() {
        // Group 0 registers the camera uniforms, any other group the transform uniforms
        switch (group) {
            case 0:
                shader.register(CameraUniforms.projectionUniform, CameraUniforms.projectionSetter);
                shader.register(CameraUniforms.viewUniform, CameraUniforms.viewSetter);
                shader.register(CameraUniforms.projViewUniform, CameraUniforms.combinedSetter);
                shader.register(
                    CameraUniforms.cameraPositionUniform,
                    CameraUniforms.cameraPositionSetter
                );
                shader.register(CameraUniforms.cameraDirectionUniform, CameraUniforms.directionSetter);
                shader.register(CameraUniforms.cameraUpUniform, CameraUniforms.upSetter);
                shader.register(CameraUniforms.cameraRightUniform, CameraUniforms.rightSetter);
                shader.register(CameraUniforms.cameraNearFarUniform, CameraUniforms.nearFarSetter);
                shader.register(CameraUniforms.screenSizeUniform, CameraUniforms.screenSizeSetter);
                break;
            default:
                // World, view-world and projection-view-world transforms plus the normal matrix,
                // four pairs in all.
                shader.register(TransformUniforms.worldTransform, TransformUniforms.worldTransformSetter);
                shader.register(TransformUniforms.viewWorldTransform, TransformUniforms.viewWorldSetter);
                shader.register(
                    TransformUniforms.projViewWorldTransform,
                    TransformUniforms.projViewWorldSetter
                );
                shader.register(TransformUniforms.normalMatrix, TransformUniforms.normalMatrixSetter);
                break;
        }
    }

    /**
     * Only stores its arguments; nothing is registered until registerUniforms is called.
     */
    public UniformRegistrar(final InnerBaseShader shader, final int group) {
        this.group = group;
        this.shader = shader;
    }
}
