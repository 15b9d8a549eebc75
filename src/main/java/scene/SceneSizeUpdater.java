/*
 * Listens for SceneState updates and switches the viewport. An enabled state records the current
 * screen size and applies ViewportSize.getViewportSize(); a disabled state restores the recorded
 * size. Either way the size, clamped to at least 1 by 1, is set on the DeviceInfo2 config and
 * published on VIEWPORT_CHANGES.
 */
package scene;

import app.ar.screen.ArScreenRenderer;

import app.main.DeviceInfo2;

import core.Config2;

import event.Observable2;

import frame.FrameEvents;

import util.AppUtils;

import app.math.vector.Vector22;

public final class SceneSizeUpdater implements Observable2.Listener {

	public final Vector22 lastSize =
		new Vector22(0f, 0f);


	public SceneSizeUpdater(ArScreenRenderer screenState) {
	}


	@Override
	public void onUpdate(Object data) {
		if (((SceneState) data).enabled) {
			final Config2 settings =
				AppUtils.getConfig();
			final Vector22 screenSize =
				lastSize;

			// Remember the screen size to restore it when the scene is disabled
			screenSize.x =
				((DeviceInfo2) settings).getScreenWidth();
			screenSize.y =
				((DeviceInfo2) settings).getScreenHeight();

			final Vector22 viewportSize =
				SceneComponent.ViewportSize.getViewportSize();

			final int w =
				(int) Math.max(viewportSize.x, 1);
			final int h =
				(int) Math.max(viewportSize.y, 1);

			((DeviceInfo2) AppUtils.getConfig()).setViewport(w, h);

			FrameEvents.VIEWPORT_CHANGES.publish(new Vector22(w, h));
		} else {
			// Before any enabled update lastSize is (0,0), so a disable then sets a 1 by 1
			// viewport.
			final Vector22 lastSize =
				this.lastSize;

			final int w =
				(int) Math.max(lastSize.x, 1);
			final int h =
				(int) Math.max(lastSize.y, 1);

			((DeviceInfo2) AppUtils.getConfig()).setViewport(w, h);

			FrameEvents.VIEWPORT_CHANGES.publish(new Vector22(w, h));

		}
	}



}
