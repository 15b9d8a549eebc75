/*
 * UI toggle drawn as a sprite with an up texture and a selected texture, with the shown one chosen
 * by the sprite's showAlternate flag. Picking flips the flag and publishes the new value to the
 * subscribed listeners. While the button is visible, the first pointer fades it: a press fades a
 * fully opaque button out, and a release fades it back in. Tweens reach the sprite's alpha through
 * applyValues and readValues. The constructor adds listeners to the global mouse press and release
 * events, and remove() takes them off again.
 */
package app.render6;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;

import screen.ScreenAssets;
import app.ar.screen.ArScreenRenderer;
import app.asset2.AssetSpec;
import app.component.TweenSystem;
import app.scene.node.SpriteNode;
import app.scene2d.Ui2D;
import collection.InnerArray;
import ecs.EngineRegistry;
import event.Observable2;
import input.InputBindings;
import render.effect.Effect;

/**
 * Button which triggers a given behaviour and is rendered depending on a specific state
 **/
public final class ToggleButton extends SimpleObj implements PickHandler, Observable2<Boolean>, TweenSystem.Tweenable {
  public static final AssetSpec upTexture = ScreenAssets.texture("up.png");
  public static final AssetSpec upSelectedTexture = ScreenAssets.texture("up_selected.png");

  public final InnerArray<Observable2.Listener<Boolean>> listeners;
  public final FadeOutListener hideListener;
  public final FadeInListener showListener;

  /**
   * Holds both textures and the alpha that the fades change, and is handed to the UI entity.
   */
  public final SpriteNode state;

  public ToggleButton() {
    super(null);
    this.listeners = new InnerArray();
    this.hideListener = new FadeOutListener();
    this.showListener = new FadeInListener();

    this.state = new SpriteNode(null, upTexture, upSelectedTexture, ArScreenRenderer.iconSize);
    EngineRegistry.buildEntity(this, new Ui2D.UiParams(state));
    // The fade listeners are kept in fields so that remove() can unregister these same instances
    // from the global event lists.
    InputBindings.mousePressEvents.addListener(hideListener);
    InputBindings.mouseReleaseEvents.addListener(showListener);
  }

  public static void fadeIn(final ToggleButton toggleButton) {
    TweenSystem.startTween(toggleButton, 0.3f, 1f);
  }

  public static boolean isFullyVisible(final ToggleButton toggleButton) {
    // Fade-out needs alpha of at least 1.0, so a press while a fade is running does not start
    // another fade-out.
    return toggleButton.state.alpha >= 1.0f;
  }

  public static void fadeOut(final ToggleButton toggleButton) {
    // Same tween length as fadeIn. The last argument is 0 here and 1 in fadeIn, matching the alpha
    // scale that isFullyVisible tests.
    TweenSystem.startTween(toggleButton, 0.3f, 0f);
  }

  @Override
  public void applyValues(final float[] v) {
    // The tween works on one value, and index 0 maps to the sprite's alpha.
    state.alpha = v[0];
  }

  @Override
  public void readValues(final float[] v) {
    v[0] = state.alpha;
  }

  @Override
  public void onPicked(final Effect.EffectDefault effectDefault) {
    // Example: if showAlternate is false, a pick sets it to true, switching to the selected
    // texture, and every listener receives true.
    state.showAlternate = !state.showAlternate;
    for (final Observable2.Listener<Boolean> listener : listeners) {
      listener.onUpdate(state.showAlternate);
    }
  }

  @Override
  public void remove() {
    super.remove();
    // Without these calls the global event lists would keep the listeners, and through them this
    // button, after it is removed.
    InputBindings.mousePressEvents.removeListener(hideListener);
    InputBindings.mouseReleaseEvents.removeListener(showListener);
  }

  @Override
  public void subscribe(final Observable2.Listener<Boolean> listener) {
    this.listeners.add(listener);
  }

  public final class FadeInListener implements Observable2.Listener {
    @Override
    public void onUpdate(final Object mouseEvent) {
      // Only pointer 0 is handled, and the button fades back in on release only while it is
      // visible.
      if (((InputBindings.MouseEvent) mouseEvent).pointerId == 0 && getVisibility()) {
        ToggleButton.fadeIn(ToggleButton.this);
      }
    }

  }

  public final class FadeOutListener implements Observable2.Listener {

    @Override
    public void onUpdate(Object mouseEvent) {
      // Pointer 0 on a visible button starts the fade-out only if it is fully opaque.
      if (((InputBindings.MouseEvent) mouseEvent).pointerId == 0 && getVisibility() && isFullyVisible(ToggleButton.this)) {
        fadeOut(ToggleButton.this);
      }
    }
  }
}
