/*
 * Hands the AR controller's camera manipulator to a touch screen. The constructor prepares the
 * manipulator in a fixed order: it recomputes the field of view, enables it, resets the viewpoint,
 * copies the controller's animation camera mode and then publishes a Referencer ticket built with
 * false. reset disables the manipulator before the superclass reset, the global
 * ManipulatorSettings flag decides whether the screen is active, and the overlay provider is the
 * render view.
 */
package camera;

import app.module.ModuleFactory;
import app.render2.RenderView;
import app.scene.ArSceneController;
import app.scene.ManipulatorSettings;
import app.scene7.SceneManager;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Referencer;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.CameraManipulator;

import events.ReferencerEvents;

import provider.AbstractJsonProvider;

import app.touch.TouchEvent;

import app.math.vector.Vector22;

public final class CameraScreen extends TouchEvent {
	
	
	public final static int SCREEN_TYPE = SceneManager.register(ModuleFactory.KIND_FIVE);
	
	public final AbstractJsonProvider overlay = new AbstractJsonProvider(7, null);
	
	public final CameraManipulator cameraManipulator;

	
	
	public CameraScreen(ArSceneController controller) {
		cameraManipulator = controller.camera;
		cameraManipulator.recomputeFOV();
		cameraManipulator.enable();
		// true is passed only when SceneManager reports a current scene.
		cameraManipulator.resetDefaultViewPoint(SceneManager.getCurrentScene() != null);
		cameraManipulator.getTrackballManipulator().getCameraAnimator().setAnimationCamMode(controller.getAnimationCamMode());
		ReferencerEvents.TICKETS.notifyObservers(new Referencer.Ticket(false));
	}

	
	
	@Override
	public void onPause() {
	}


	@Override
	public void onResume() {
	}


	@Override
	public void reset() {
		// Disabling first undoes the enable done in the constructor before the base reset runs.
		cameraManipulator.disable();
		super.reset();
	}
	
	
	@Override
	public boolean isActive() {
		return ManipulatorSettings.enabled;
	}
	
	
	@Override
	public void onInput(Vector22 position) {
	}
	
	
	@Override
	public RenderView getRenderView() {
		return overlay;
	}


	@Override
	public int getTypeId() {
		return SCREEN_TYPE;
	}
	
	
}
