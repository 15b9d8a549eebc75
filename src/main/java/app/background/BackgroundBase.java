/*
 * Shared base for camera-image backgrounds. It keeps a quad entity that fills the screen height at
 * the camera image's aspect ratio and leaves drawing to subclasses' updateLightDirection. onShow
 * and onResize remove the quad, and onHide builds it when absent, reading the image size from the
 * tracking source's AR session. EngineManager's ready flag decides both which image side counts as
 * width and how texture coordinates are rotated, so the two choices must stay in step.
 */
package app.background;

import app.asset2.AssetGroup;
import app.tracking.TrackingConfig;
import app.engine.EngineManager;
import app.main.DeviceInfo2;
import app.math.vector.Vector22;
import app.math.vector.Vector32;
import shape.Quad;
import app.util.Alphabet;
import app.render2.CameraSetup;
import app.render3d.EnvironmentProgram;
import app.render3d.Representation3D;
import app.ar.session.ArSessionManager;
import ecs.Entity;
import ecs.EngineRegistry;
import ecs.SimpleEntity;
import provider.StaticMeshProvider;
import util.AppUtils;

public abstract class BackgroundBase extends CameraSetup.LightSetup {
  public final TrackingConfig source;
  public SimpleEntity background;

  public BackgroundBase(TrackingConfig source) {
    super();
    this.source = source;
  }

  @Override
  public final void onResize() {
    if (this.background != null) {
      EngineRegistry.removeAllComponents(this.background);
      this.background = null;
    }

  }

  @Override
  public final void onShow() {
    if (this.background != null) {
      EngineRegistry.removeAllComponents(this.background);
      this.background = null;
    }

  }

  @Override
  public final void onHide() {
    if (this.background == null) {
      Entity quad;
      if (EngineManager.isReady()) {
        // When ready, height and width are passed swapped, so a 1280x720 image is laid out 720
        // wide by 1280 tall.
        quad = createQuad(((ArSessionManager) this.source.engineType()).imageHeight, ((ArSessionManager) this.source.engineType()).imageWidth);
      } else {
        quad = createQuad(((ArSessionManager) this.source.engineType()).imageWidth, ((ArSessionManager) this.source.engineType()).imageHeight);
      }

      this.background = (SimpleEntity) quad;
    }

  }

  @Override
  public final void onDispose() {
    // Rebuilds an existing quad by dropping and recreating it; with no quad this does nothing.
    if (this.background != null) {
      this.onShow();
      this.onHide();
    }

  }

  /**
   * The quad's height is always the screen height, and its width scales to keep the given aspect.
   * Screen height 1920 with width 720 and height 1280 gives quadWidth 1920/1280*720 = 1080 and
   * corners at (±540, ±960). A height of zero makes quadWidth infinite or NaN.
   */
  public final Entity createQuad(int width, int height) {
    float screenHeight = ((DeviceInfo2) AppUtils.getInstance()).getScreenHeight();
    Quad.Textured builder = new Quad.Textured();
    builder.depthTest = false;
    Vector22 topLeft = new Vector22(0.0F, 1.0F);
    Vector22 topRight = new Vector22(1.0F, 1.0F);
    Vector22 bottomRight = new Vector22(1.0F, 0.0F);
    Vector22 bottomLeft = new Vector22(0.0F, 0.0F);
    float widthValue = (float) width;
    // Quad fills the screen height and keeps the image aspect ratio
    float quadWidth = screenHeight / (float) height * widthValue;
    Vector32 corner = new Vector32(-quadWidth * 0.5F, -screenHeight * 0.5F, 0.0F);
    builder.positions[0] = corner;
    corner = new Vector32(quadWidth * 0.5F, -screenHeight * 0.5F, 0.0F);
    builder.positions[1] = corner;
    corner = new Vector32(quadWidth * 0.5F, screenHeight * 0.5F, 0.0F);
    builder.positions[2] = corner;
    corner = new Vector32(-quadWidth * 0.5F, screenHeight * 0.5F, 0.0F);
    builder.positions[3] = corner;
    Vector22[] uvs = builder.uvs;
    // In the ready case the uv list is shifted by one corner, turning the image a quarter turn on
    // the quad to match the sides swapped in onHide.
    if(EngineManager.isReady()) {
      uvs[0] = topRight;
      uvs[1] = bottomRight;
      uvs[2] = bottomLeft;
      uvs[3] = topLeft;
    } else {
      uvs[0] = topLeft;
      uvs[1] = topRight;
      uvs[2] = bottomRight;
      uvs[3] = bottomLeft;
    }

    builder.texture = null;
    builder.normal.setValues(0.0F, 0.0F, 1.0F);
    builder.color.set(1.0F, 1.0F, 1.0F, 1.0F);
    AssetGroup group = new AssetGroup(Alphabet.of("Background3D"), builder);
    Entity entity = EngineRegistry.createEntity(new StaticMeshProvider(group));
    ((Representation3D) entity.getComponent(EnvironmentProgram.stencilKey)).enabled = false;
    return entity;
  }
}
