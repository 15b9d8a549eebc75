/*
 * Shows a texture as a full-screen background. onHide builds a screen-sized quad entity whose UVs
 * crop the texture to cover the screen without distortion, and onShow and onResize remove that
 * entity. render draws the entity's scene with the shared background shader between beginFrame and
 * endFrame. The texture must be set before onHide, and render needs an onHide since the last
 * removal because it reads the entity's component.
 */
package app.background;

import app.main.DeviceInfo2;
import app.math.vector.Vector32;
import app.render2.CameraSetup;
import app.render3d.Representation3D;
import app.render3d.EnvironmentProgram;
import app.asset2.AssetGroup;

import app.render.pipeline.ShaderSceneRenderer;
import ecs.EngineRegistry;
import ecs.SimpleEntity;
import app.math.vector.Vector22;
import shape.Quad;
import provider.StaticMeshProvider;
import app.util.Alphabet;
import texture.Texture2;
import texture.TextureRegion2;
import util.AppUtils;

public final class BackgroundScene extends CameraSetup {

    public static final ShaderSceneRenderer.ShaderParams backgroundShader = new ShaderSceneRenderer.ShaderParams(ShaderSceneRenderer.ShaderType.BACKGROUNDAR_SHADER);
    public Texture2 texture;
    public SimpleEntity entity;

    /** Drops the quad as the other backgrounds do; onHide builds it again. */
    @Override
    public final void onResize() {
        onShow();
    }

    @Override
    public void onShow() {

        // Removing the components and clearing the field lets the next onHide rebuild the quad for
        // the current screen size.
        if(entity != null) {
            EngineRegistry.removeAllComponents(entity);
            entity = null;
        }

    }

    @Override
    public void onHide() {

        if(entity == null) {

            // create the mesh
            float xLeft, xRight, yBot, yTop;
            float uLeft, uRight, vBot, vTop;
            final DeviceInfo2 deviceInfo = (DeviceInfo2)AppUtils.getConfig();
            final float screenW = deviceInfo.getScreenWidth();
            final float screenH = deviceInfo.getScreenHeight();

            final Texture2 texture = this.texture;
            final int tw = texture.getWidth(), th = texture.getHeight();
            // Screen size is truncated to whole pixels so it can be compared with the texture's
            // integer size; an exact match skips cropping.
            final int rx = (int)screenW;
            final int ry = (int)screenH;

            if(tw != rx || th != ry) {

                // Fits the texture to the screen width first, and to the height if that leaves it
                // too short, so the scaled image always covers the screen. For example, a 1024x512
                // texture on a 1080x1920 screen is 540 high at full width, so it becomes
                // 3840x1920, and u runs from 0.359375 to 0.640625.
                float
                    scaledHeight = (th * (screenW / (float)tw)),
                    scaledWidth;

                if(scaledHeight < screenH) {
                    scaledHeight = screenH;
                    scaledWidth = tw / (float)th * screenH;
                } else
                    scaledWidth = screenW;

                if((int)scaledWidth == rx) {

                    uLeft = 0;
                    uRight = 1;

                    // Width fits exactly, so the excess height is cropped equally top and bottom.
                    // A 1000x1000 texture on 800x600 scales to 800x800 and gives vBot 0.125 and
                    // vTop 0.875.
                    vBot = 0.5f * (1f - (screenH / scaledHeight));
                    vTop = 1 - vBot;

                } else if((int)scaledHeight == (int)screenH) {

                    vBot = vTop = 0;
                    vTop = 1;

                    uLeft = 0.5f * (1f - (screenW / scaledWidth));
                    uRight = 1 - uLeft;

                } else {
                    // Neither scaled side matches after truncation, so the whole texture is used.
                    uLeft = vBot = 0;
                    uRight = vTop = 1;
                }
            } else {
                uLeft = vBot = 0;
                uRight = vTop = 1;
            }

            yBot = -(yTop = screenH / 2f);
            xRight = -(xLeft = -screenW / 2f);

            Quad.Textured meshData = new Quad.Textured();
            meshData.manageTexture = false;
            meshData.positions[0] = new Vector32(xLeft, yBot, 0);
            meshData.positions[1] = new Vector32(xRight, yBot, 0);
            meshData.positions[2] = new Vector32(xRight, yTop, 0);
            meshData.positions[3] = new Vector32(xLeft, yTop, 0);
            // Bottom corners take vTop and top corners take vBot, so v runs opposite to y.
            meshData.uvs[0] = new Vector22(uLeft, vTop);
            meshData.uvs[1] = new Vector22(uRight, vTop);
            meshData.uvs[2] = new Vector22(uRight, vBot);
            meshData.uvs[3] = new Vector22(uLeft, vBot);
            meshData.texture = new TextureRegion2(texture);
            meshData.depthTest = false;
            meshData.normal.setValues(0, 0, 1);
            meshData.color.set(1.0f, 1.0f, 1.0f, 1.0f);

            // The group wraps the single quad. The created entity's Representation3D under
            // stencilKey is disabled, and render later draws the scene of that same component.
            final AssetGroup bundle = new AssetGroup(Alphabet.of("Background3D"), meshData);

            ((Representation3D)(entity = (SimpleEntity)EngineRegistry.createEntity(
                new StaticMeshProvider(bundle)))
                .getComponent(EnvironmentProgram.stencilKey)).enabled = false;
        }
    }

    @Override
    public void onDispose() {
        if(entity != null) {
            onShow();
            onHide();
        }
    }

    public void render(ShaderSceneRenderer batch) {

        batch.beginFrame(sceneCamera);
        batch.renderNode(((Representation3D)entity.getComponent(EnvironmentProgram.stencilKey)).scene, backgroundShader);
        batch.endFrame();
    }
}
