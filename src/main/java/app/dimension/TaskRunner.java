/*
 * One callback type that runs one of several unrelated actions, chosen by kind at construction and
 * applied to target. run casts target to the type its kind expects, so a mismatched target throws
 * ClassCastException. Kinds outside 0 to 9 fall to the representation flush in default.
 * DimensionDisplay registers kind 0 so that an animation start hides its labels.
 */
package app.dimension;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;

import app.events.ObjectSelector;
import app.scene7.SceneManager;
import app.manipulation.TweenAnimator;
import app.render4.Spatial;
import app.math.vector.Vector32;
import app.settings.FeatureFlags;

import callbacks.CallbackList;

import collection.InnerArray;

import engine.FirstEngineRunner;

import poi.PoiObject;

import java.util.NoSuchElementException;

public final class TaskRunner implements CallbackList.Callback { public final int kind;
 /**
  * Kind 0 hides a DimensionDisplay and kind 4 empties a blocking deque; the other kinds hand
  * target to a static or instance method of the class they cast to.
  */
 public final Object target;@Override public final void run() { switch ( kind ) {case 0:
app.dimension.DimensionDisplay.hide ( (app.dimension.DimensionDisplay) target );
return;case 1: com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.CameraManipulator.forwardUpdate ( (com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.CameraManipulator) target );
return;case 2: ( (com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.SceneScaleHandler) target ).update();
return;case 3: com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.TrackballManipulator.invalidate ( (com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.TrackballManipulator) target );
return;case 4: ( (java.util.concurrent.LinkedBlockingDeque) target ).clear();
return;case 5: {
		ObjectSelector selector = (ObjectSelector) target;
		// Kind 5 does nothing unless the selector is selected and the engine is not paused.
		if ( selector.selected && ! app.engine.EngineManager.getInstance().paused ) {
			Spatial camera = selector.cameraRig.camera.camera;
			selector.navigator.update ( camera );
			// The trackball may be absent, in which case the camera counts as not moving.
			boolean cameraMoving = selector.cameraRig.camera.getTrackballManipulator() != null
					&& selector.cameraRig.camera.getTrackballManipulator().isCameraMoving();
			// && binds tighter than ||, so the block runs either in the FirstEngineRunner scene
			// while not paused, or whenever occlusion is on and the trackball reports motion.
			if ( SceneManager.getCurrentScene().getTypeId() == FirstEngineRunner.engineId && ! app.engine.EngineManager.getInstance().paused || FeatureFlags.poiOcclusion && cameraMoving ) {
				TweenAnimator animator = selector.zoomController;
				Spatial viewpoint = selector.cameraRig.camera.camera;
				if ( FeatureFlags.poiOcclusion ) {
					// Visibility of the points of interest is only re-evaluated every 10 frames
					if ( animator.count == 0 ) {
						Timeline timeline = Timeline.createParallel();
						InnerArray pois = animator.animatedItems;
						for ( int i = 0; i < pois.size; i++ ) {
							if ( i >= pois.size ) throw new NoSuchElementException ( "[InnerArrayIterator] : Out of bound next operation." );
							PoiObject poi = (PoiObject) pois.elements[i];
							// Focused points get a type-0 tween to 1 over 0.5, collected in one
							// parallel timeline that starts after the loop.
							if ( poi.state == PoiObject.PoiState.POI_FOCUS ) {
								Tween tween = Tween.to ( poi, 0, 0.5f );
								tween.target(1f);
								timeline.push ( tween );
							} else {
								// Hide the point when the scene occludes it from the camera
								Vector32 position = viewpoint.getPosition();
								Vector32 direction = new Vector32 ( poi.getWorldPosition() );
								direction.sub ( position );
								direction.nor();
								animator.picker.set ( position, direction );
								// A point stays visible when the root parent's first hit is no
								// closer than 10 units short of it. With the point at 100, a hit
								// at 95 gives 90 < 95, so it is visible; a hit at 80 hides it.
								// Hidden points get 0.001, not 0, which keeps alpha above zero so
								// a later check can show them again; a point already at 0 stays
								// hidden.
								if ( animator.picker.origin.distance ( poi.getWorldPosition() ) - 10 < poi.getRootParent().intersect ( animator.picker ).value
										&& poi.alpha > 0 )
									poi.setAlpha ( 1 );
								else poi.setAlpha ( 0.001f );
							}
						}
						timeline.start ( animator.tweenManager );
					}
					if ( ++animator.count >= 10 ) animator.count = 0;
				}
			}
		}
		return; }
case 6: selection.SelectionService service = (selection.SelectionService) target;
		// The current selection's mode is reset before it is dropped; current ends as null whether
		// or not one was set.
		if ( service.current != null ) { app.selection3.PoiSelection.setMode ( null , null ); service.current.resetSelectionMode(); }
		service.current = null;
return;case 7: app.scene7.SceneManager.exit ( (app.scene7.SceneManager) target );
return;case 8: ( (app.touch.TouchEvent) target ).reset();
return;case 9: app.scene.ArSceneController.onFrameUpdate ( (app.scene.ArSceneController) target );
// Any kind not matched above reaches this flush.
return;default: app.render3d.EnvironmentProgram.flushRepresentationsFor ( (app.render3d.EnvironmentProgram) target );
		}}
public TaskRunner ( Object ptarget, int pkind ) { kind = pkind; target = ptarget; }
}
