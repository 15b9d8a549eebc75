/*
 * Clickable scene object that stores two textures and registers itself as a button entity and a
 * selection-render entity. A 2D pick asks its post-process component for an effect. A pick
 * notification is forwarded to every subscribed listener with no payload.
 */
package app.render6;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Referencer;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;

import app.math.vector.Vector22;
import app.scene2d.Button2D;
import texture.Texture2;
import app.visualization.scene.SelectionRenderer;
import collection.InnerArray;
import ecs.Engine;
import ecs.EngineRegistry;
import event.Observable2;
import render.effect.Effect;
import render.effect.PostProcessEffect;

/**
 * Represents a Pickable object, which can be clicked
 */
public final class PickableObj extends SimpleObj implements PickHandler, Observable2<Void> {

  public final InnerArray listeners = new InnerArray();

  public final Texture2 startPoint;
  public final Texture2 endPoint;


  public PickableObj(final Texture2 startPoint, final Texture2 endPoint) {
    super(null);
    this.startPoint = startPoint;
    this.endPoint = endPoint;

    // Both entities are built for this same object: a button using the end texture, and one keyed
    // to the selection renderer type.
    EngineRegistry.buildEntity(this, new Button2D.ButtonParams(endPoint));
    EngineRegistry.buildEntity(this, new Engine.EngineKey(SelectionRenderer.TYPE_ID));
  }

  @Override
  public Effect.EffectDefault get2DPick(final Vector22 vector2) {
    // Without a PostProcessEffect component the shared DEFAULT effect is returned. With one, the
    // effect is created at the pick's x and y.
    final Effect postProcessEffect = (Effect) getComponent(PostProcessEffect.typeId);
    return postProcessEffect != null ? postProcessEffect.createEffect(vector2.x, vector2.y) : Effect.EffectDefault.DEFAULT;
  }

  @Override
  public void hide() {
    super.hide();
    // The object is passed to Referencer right after the base hide runs.
    Referencer.set(this);
  }

  @Override
  public void onPicked(final Effect.EffectDefault effectDefault) {
    // The effect argument is ignored. Listeners get null because the payload type is Void, and a
    // listener subscribed twice is called twice.
    for (final Object listener : listeners) {
      ((Observable2.Listener) listener).onUpdate(null);
    }
  }

  @Override
  public void subscribe(final Observable2.Listener<Void> listener) {
    listeners.add(listener);
  }
}
