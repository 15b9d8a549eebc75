/*
 * Routes an update value to one of three static handlers, chosen by the mode fixed at
 * construction. The target and argument are cast to that handler's types, so they must match the
 * mode or a ClassCastException is thrown.
 */
package app.planes;

import app.accessory.AccessoryMenu;

import event.Observable2;

import app.events.ObjectSelector;

import app.gesture.GestureHandler;

import app.scene.ObjectCollection;

import app.scene4.Furniture2;

import providers.DefaultShaderProvider;

import scene.SceneState;

import java.util.Map;

/** Forwards an update to one of several handlers, chosen by {@link #mode}. */
public final class ModeCallback implements Observable2.Listener {
	public final int mode;
	public final Object target;
	public final Object argument;

	public ModeCallback(Object target, Object state, int mode) {
		this.mode = mode;
		this.target = target;
		this.argument = state;
	}

	@Override
	public void onUpdate(Object val) {
		switch (mode) {
			case 0:
				// PlaneTracker registers mode 0 on the object detachment event, with the object
				// collection as the argument.
				PlaneTracker.resetPlaneTo((PlaneTracker) target, (ObjectCollection) argument, (Furniture2) val);
				break;
			case 1:
				AccessoryMenu.handleChange((AccessoryMenu) target, (ObjectSelector) argument, (SceneState) val);
				break;
			// Any mode other than 0 and 1 ends up here.
			default:
				DefaultShaderProvider.ShaderEventHandler.dispatch((DefaultShaderProvider.ShaderEventHandler) target, (Map.Entry) argument,
						(GestureHandler.GestureListener) val);
				break;
		}
	}
}
