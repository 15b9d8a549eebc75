/*
 * Draws a BackgroundScene each frame and swaps in a new texture once one has been published to the
 * single shared RenderRequestState. While dirty, a frame draws nothing until a loaded texture
 * appears. Then the old texture is disposed, the new one installed, the loaded slot cleared and
 * the frame drawn. After every frame, a busy request is sent to the queue observers and busy is
 * reset.
 */
package app.scene8;

import app.background.BackgroundScene;
import app.flooring.PlacedItemTransform;
import app.render.pipeline.ShaderSceneRenderer;
import app.observable.IdleSubject;
import app.render2.RenderView;
import app.render4.TextureHolder;
import app.tracking.Lambda;
import app.tracking.PointCloudRenderer;
import asset.AssetHandle;
import texture.Texture2;
import util.AppUtils;

/** Renders the background scene, with the latest loaded texture, and sends
 * the pending render requests.
 */
public final class SceneRenderer implements RenderView {

  public final BackgroundScene batch= new BackgroundScene();
  /**
   * Starts true and is set again on resume and on layout, so after each of these the renderer
   * waits for a freshly loaded texture before drawing.
   */
  public boolean dirty= true;

  /** {@inheritDoc} . */
  @Override
  public final void onResume() { 
    this.batch.onShow();
    this.dirty= true;
  }

  /** {@inheritDoc} . */
  @Override
  public final void onLayout(final PointCloudRenderer cloud, final Lambda anchor) {
    this.dirty= true;
    cloud.attachNode(anchor);
  }

  /** {@inheritDoc} . */
  @Override
  public final void onRender(final ShaderSceneRenderer instance) {
    /* Update the background texture by disposing the old one. */
    if (this.dirty) {
      RenderRequestState state= RenderRequestState.RenderStateHolder.INSTANCE;
      if(RenderRequestState
        .getLoaded(state)
        != null) {
        this.dirty= false;
        final BackgroundScene scene= this.batch;
        final Texture2 loaded= RenderRequestState.getLoaded(state);
        final AssetHandle previous= scene.texture;
        // A null slot, as on first use, skips disposal.
        if (previous != null) {
          previous.dispose();
        }
        scene.texture= loaded;
        // The quad built on the old texture is dropped and built again on the new one.
        this.batch.onShow();
        this.batch.onHide();
        // Clearing the slot consumes the texture, so the next dirty frame waits for another one
        // and the same texture is never installed twice.
        RenderRequestState.setLoaded(state, null);
        this.batch.render(instance);
      }
    }
    else {
      this.batch.render(instance);
    }
    // Runs every frame, whether dirty or not.
    RenderRequestState state= RenderRequestState.RenderStateHolder.INSTANCE;
    if (RenderRequestState.isBusy(state)){
      // enqueueCurrent writes into the shared request, so request must be set before busy is
      // raised; a null request throws there.
      RenderRequestState.enqueueCurrent();
      RenderRequestState.setBusy(state, false);
      
    }
  }

  /** {@inheritDoc} . */
  @Override
  public final void onStart() {
    // The batch is disposed on start; onResume shows it again and marks the renderer dirty.
    this.batch.onDispose();
  }

  public static final class RenderRequestState{

    public Texture2 loaded;
    public PlacedItemTransform request;
    public boolean busy;
    /**
     * Observers receive the request object itself, with its material set from a new holder's
     * pixels.
     */
    public final IdleSubject<PlacedItemTransform> queue= new IdleSubject<>();

    /** Sets the current texture on the request and notifies the queue observers. */
    public static final void enqueueCurrent() {
      final TextureHolder holder=
          AppUtils.createInstance(TextureHolder.class);
      final RenderRequestState state= RenderStateHolder.INSTANCE;
      state.request.material= holder.getPixels();
      state.queue.notifyObservers(state.request);
    }

    public static final Texture2 getLoaded(final RenderRequestState state) {
      return state.loaded;
    }

    public static final Texture2 setLoaded(RenderRequestState state, Texture2 loaded) {
      return state.loaded= loaded;
    }

    public static final boolean isBusy(RenderRequestState state) {
      return state.busy;
    }

    public final static boolean setBusy(final RenderRequestState state, boolean busy) {
      return state.busy= busy;
    }

    /** Lazily created single instance holder. */
    public static final class RenderStateHolder {

      /**
       * Every SceneRenderer shares this one state, so a published texture is taken by whichever
       * renderer first renders while dirty.
       */
      public static final RenderRequestState INSTANCE= new RenderRequestState();
    }
  }
}
