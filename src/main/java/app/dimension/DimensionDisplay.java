/*
 * Base entity for dimension labels. The constructor registers the entity, builds the label group
 * from the text style and hooks two listeners onto the animator's begin and end events; clear
 * undoes the registration and unhooks them. Subclasses supply the bounds, the part and the
 * renderables. setSizeLabel formats the three sizes and update lays the labels out against a
 * carrier. Fading goes through the static show and hide, which the kind-0 TaskRunner calls when an
 * animation begins.
 */
package app.dimension;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.animator.InnerAnimator;

import app.geometry.Form.Extent;
import app.geometry.OrientedBox;

import app.component.TweenSystem;
import app.dimension2.LabelGroup;
import app.render3d.EnvironmentProgram;
import app.render4.Spatial;
import app.math.vector.Vector32;
import app.scene4.Furniture2;
import app.scene4.Model3DObj;
import app.visualization.scene.DeferredAction;
import app.visualization.scene.SelectionRenderer;
import app.visualization.scene.TextStyle;

import collection.InnerArray;

import ecs.Component2;
import ecs.Engine;
import ecs.EngineRegistry;
import ecs.SimpleEntity;

import render.effect.PostProcessEffect;

import java.util.Map;

public abstract class DimensionDisplay extends ecs.SimpleEntity {
	/**
	 * This is kind 0, so each animation start hides this display's labels through the static hide.
	 */
	public final TaskRunner beginAnimationListener;
	public final DeferredAction endAnimationListener;
	public final LabelGroup model;

	public DimensionDisplay ( TextStyle pstyle ) { super ( null );
		// Entity setup
		ecs.EngineRegistry.buildEntity ( this, new ecs.Engine.EngineKey ( app.visualization.scene.SelectionRenderer.TYPE_ID ) );
		model = pstyle.factory.create ( pstyle );
		beginAnimationListener = new TaskRunner ( this, 0 );
		endAnimationListener = new app.visualization.scene.DeferredAction ( this, 1 );
		// Both listeners hold this display and stay in the animator's static callback lists until
		// clear removes them.
		InnerAnimator.onBeginAnimation.addCallback ( beginAnimationListener );
		InnerAnimator.onEndAnimation.addCallback ( endAnimationListener );}

	/**
	 * Rounds to whole thousandths, then cuts the printed text one digit after the dot, so the
	 * final step truncates rather than rounds. For example, 1.26 gives 1260, then "1.26", then
	 * "1.2". Text with no dot, such as "NaN", is returned whole.
	 */
	public static String formatLength ( float pvalue ) {
		float scaled = pvalue * 1000, rounded = Math.round ( scaled );
		rounded = 0.5f + rounded > scaled ? rounded : rounded + 1;
		String text = Float.toString ( rounded / 1000 );
		return text.indexOf ( '.' ) != -1 ? text.substring ( 0, text.indexOf ( '.' ) + 2 ) : text;
	}
	/**
	 * Only components keyed by the stencil key or the post-process effect id are activated as they
	 * are added; any other component is attached without activation.
	 */
	@Override public final void addNewComponent ( ecs.Component2 pcomponent ) { super.addNewComponent ( pcomponent );
		if ( pcomponent.getComponentId() == EnvironmentProgram.stencilKey  || pcomponent.getComponentId() == render.effect.PostProcessEffect.typeId )
			pcomponent.activate(); }
	/**
	 * This is the only place the animator callbacks are unhooked. It detaches the entity from the
	 * stencil-keyed engine when that engine exists, then removes the labels.
	 */
	public void clear () {
		ecs.Engine dimensionEngine = ecs.EngineRegistry.findEngine ( EnvironmentProgram.stencilKey );
		if ( dimensionEngine != null ) dimensionEngine.removeFrom ( this );
		if ( model != null ) model.remove();
		InnerAnimator.onBeginAnimation.removeCallback ( beginAnimationListener );
		InnerAnimator.onEndAnimation.removeCallback ( endAnimationListener ); }
	// State update
	private void fadeOut() { TweenSystem.startTween ( model, .2f, 0 ); }
	private void fadeIn() { TweenSystem.startTween ( model, .2f, 1 ); }
	/**
	 * Static entry points let the kind-0 TaskRunner callback fade a display without reaching the
	 * private fade methods.
	 */
	public static void show ( DimensionDisplay pinstance ) { pinstance.fadeIn(); }
	public static void hide ( DimensionDisplay pinstance ) { pinstance.fadeOut(); }
	// Data manipulation
	public abstract void bindPart ( Furniture2 part );
	public abstract void bindItem ( Model3DObj pitem );
	public abstract void bindPartItems ( Map<Furniture2, InnerArray<Model3DObj>> pitems );
	// Display control
	public final void setSizeLabel ( Vector32 pdimension, String pdistanceUnit ) {
		// Each axis is formatted on its own with formatLength, so the labels show x, y and z cut
		// to one decimal, followed by the unit text.
		model.setTexts ( formatLength ( pdimension.x ), formatLength ( pdimension.y ), formatLength ( pdimension.z ), pdistanceUnit );}
	public void update ( Spatial pdimensionCarrier ) { model.layout ( pdimensionCarrier, this );}
	/**
	 * Returns a new wrapper on each call. The wrapper copies no values, so each query reads the
	 * labels' current state.
	 */
	public final Status getStatus () { return new Status ( model ); }
	/** The labels' state: shown while their scale is above zero, animating while a fade of theirs runs. */
	public static final class Status {
		private final LabelGroup labels;
		Status ( LabelGroup plabels ) { labels = plabels; }
		/**
		 * Reads only the first value the label group reports into a one-slot array.
		 */
		public boolean isShown () { final float[] values = new float[1]; labels.readValues ( values ); return values[0] > 0; }
		public boolean isAnimating () {
			// Reports not animating when no TweenSystem engine is registered.
			final TweenSystem tweens = (TweenSystem) EngineRegistry.findEngine ( TweenSystem.typeId );
			return tweens != null && tweens.tweenManager.containsTarget ( labels ); }
	}
	// Queries
	public abstract OrientedBox getBounds();
	public abstract Furniture2 getPart();
	public abstract InnerArray<Extent> getRenderables ( Spatial pdimensionCarrier );
}
