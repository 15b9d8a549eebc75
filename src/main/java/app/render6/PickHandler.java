/*
 * Callback for an object that was picked, given the effect for that pick.
 */
package app.render6;

import render.effect.Effect;

public interface PickHandler {
  void onPicked(Effect.EffectDefault effect);
}
