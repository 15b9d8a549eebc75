/*
 * Builds one box around the dimension objects of all non-room parts in the object collection and
 * stretches it down to y = 0. The box is shown with indicator meshes, a translucent label plane
 * and size texts in the first item's scale-bar unit. All of this happens once in the constructor:
 * the bind methods do nothing and getPart returns null, so the display is tied to no single part.
 * clear runs the base cleanup, releases the texture loaded here and removes the label plane.
 */
package app.dimension;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;

import app.geometry.Form.Extent;
import app.geometry.OrientedBox;

import app.asset2.AssetGroup;
import app.assets.AssetKeys;
import app.function.ScaleBoundsTask;
import app.engine.EngineManager;
import graphics.Color2;
import backgrounds.Background;
import intersection.IntersectionComponent;
import intersection.IntersectionFeature;
import app.iterable.IterableOps;
import shape.ModelPart;
import math.Matrix42;
import app.math.vector.Vector32;
import app.render3d.EnvironmentProgram;
import app.render3d.Representation3D;
import app.render4.Spatial;
import app.scalebar.ScaleBar;
import app.scene.ObjectCollection;
import app.scene4.Furniture2;
import app.scene4.Model3DObj;
import app.scene4.ModelFunctions;
import app.scene4.ObjectRule;
import app.scene4.SizedObj;
import texture.Texture2;
import app.visualization.scene.TextStyle;

import collection.InnerArray;

import ecs.EngineRegistry;

import provider.StaticMeshProvider;

import java.util.Map;

public final class SceneBoundsDisplay extends DimensionDisplay {
	public final OrientedBox bounds;
	public final SizedObj dimensionLabel;
	public final Background dimensionFactory;

	public SceneBoundsDisplay ( TextStyle ptextStyles, Spatial pdimensionCarrier ) { super ( ptextStyles );
		ObjectCollection collection = (ObjectCollection) EngineRegistry.findEngine ( ObjectCollection.componentId );
		OrientedBox bounds = new OrientedBox();
		Matrix42 reset = new Matrix42();
		// Rooms are skipped. Within each remaining part, only nodes passing IS_DIMENSION_OBJ
		// count, and their world bounds come from the intersection component.
		for ( Furniture2 part : (Iterable<Furniture2>) collection)
			if ( ! part.isARoom() )
				for ( Object node : part.filter ( ModelFunctions.IS_DIMENSION_OBJ ) ) {
					OrientedBox partBounds = ( (IntersectionComponent) ( (BasicObj) node ).getComponent ( IntersectionFeature.TYPE_ID ) ).worldBounds;
					if ( partBounds == null ) continue;
					if ( partBounds.isEmpty() && bounds.isEmpty() ) { // Special case: neutral
						bounds.translation.cpy ( partBounds.getCenter() ); bounds.updateMatrices(); }
					else if ( partBounds.isValid() ) {
						// While the accumulator is not valid, a valid part box restarts it as a
						// zero-size box at that part's center; the part's eight corners are then
						// added on every valid part.
						if ( ! bounds.isValid() ) { bounds.setFromVectors ( new Vector32 ( 0, 0, 0 ), new Vector32 ( 0, 0, 0 ) ); // Reset
							bounds.transformBy ( reset ); bounds.translateBy ( partBounds.getCenter () ); }
						Vector32[] corners = partBounds.getCorners();
						for ( int i = 0; i < 8; i++ ) bounds.extend ( corners[i] ); // Global corners
					}
				}
		// The field gets a copy, so the later extensions act on it and not on the local
		// accumulator.
		this.bounds = new OrientedBox ( bounds );
		// Extend the bounds down to the floor level
		Vector32 minimum = this.bounds.getMin ();
		// For example, a box spanning y 300 to 900 becomes 0 to 900; a box whose minimum is
		// already at or below zero is left as it is.
		if ( minimum.y > 0 ) this.bounds.extend ( new Vector32 ( minimum.x, 0, minimum.z ) );
		dimensionFactory = ptextStyles.background;
		update ( pdimensionCarrier );
		// Display model
		InnerArray<ModelPart> indicators = dimensionFactory.createLabels ( this.bounds, pdimensionCarrier );
		// Center and size are read here, before the projection branch below can extend the box
		// again.
		Vector32 center = this.bounds.getCenter(), size = this.bounds.getExtents();
		Texture2 labelTexture = (Texture2) EngineManager.getConfig().load ( AssetKeys.DIMENSION_TEXTURE );
		// When any collection object matches VISIBLE_PROJECTION, the label plane stands upright
		// facing +Z on the box's minimum-z side, sized x by y. Otherwise it lies flat facing +Y on
		// the box's bottom, sized x by z.
		if ( IterableOps.firstMatch ( ObjectRule.VISIBLE_PROJECTION, collection ) != null ) {
			// Extends the box by its own center dropped to y = 0, then re-reads the center. size
			// still holds the extents read before this step.
			Vector32 flattened = this.bounds.getCenter (); flattened.scale ( 1, 0, 1 ); this.bounds.extend ( flattened );
			center.cpy ( this.bounds.getCenter () );
			Vector32 direction = Vector32.UNIT_Z;
			Vector32 offset = new Vector32 ( center );
			offset.add ( 0, 0, -size.z / 2 );
			dimensionLabel = new SizedObj ( null, direction,
																			offset, size.x, size.y,
																			new Color2 ( 1, 1, 1, .7f ), labelTexture, "Wall Dimension" );
		} else {
			Vector32 direction = Vector32.UNIT_Y;
			Vector32 offset = new Vector32 ( center );
			offset.add ( 0, -size.y / 2, 0 );
			dimensionLabel = new SizedObj ( null, direction,
			                                offset, size.x, size.z, new Color2 ( 1, 1, 1, .7f ),
			                                labelTexture, "Floor Dimension" );
		}
		AssetGroup resourceUserInterface = new AssetGroup ( "SceneDimensionDisplay", indicators );
		// The indicator meshes become this entity's static mesh component; the next line then sets
		// the line width on the stencil-keyed representation from the style scale.
		ecs.EngineRegistry.buildEntity ( this, new StaticMeshProvider ( resourceUserInterface ) );
		( (Representation3D) this.getComponent ( EnvironmentProgram.stencilKey ) ).sceneShaderKey.lineWidth = ptextStyles.scale;
		if ( collection.hasItems() ) {
			// Round the size to the nearest multiple of 10 before converting it to the display unit
			final float units = 10;
			// For example, 1234.6 becomes round(123.46) times 10, which is 1230.
			size.setValues ( Math.round ( size.x / units ) * units, Math.round ( size.y / units ) * units, Math.round ( size.z / units ) * units );
			// The unit comes from the scale-bar component of the first item only. Because
			// conversionFromMm is applied, sizes are taken as millimetres: 1230 with a factor of
			// 0.1 shows as 123.0.
			ScaleBar scaleConfiguration = (ScaleBar) collection.firstItem().simpleObj.getComponent ( ScaleBoundsTask.TYPE_ID );
			ScaleBar.DistanceUnit unit = scaleConfiguration.config.unit;
			Vector32 showSize = new Vector32 ( size ); showSize.scale ( unit.conversionFromMm ); setSizeLabel ( showSize, unit.symbol );
		}}
	/**
	 * Unloads the dimension texture that the constructor loaded, then removes the label plane.
	 */
	@Override public final void clear() { super.clear();
		EngineManager.getConfig().unload ( AssetKeys.DIMENSION_TEXTURE );
		dimensionLabel.remove();}
	public static boolean isWallPart ( Furniture2 part ) { return isWall ( part ); }
	public static boolean isDimensionObj ( BasicObj part ) { return hasDimensionComponent ( part ); }
	private static boolean hasDimensionComponent ( BasicObj part ) { return part.hasComponent ( IntersectionFeature.TYPE_ID );}
	private static boolean isWall ( Furniture2 part ) { return part.getOrientation() == Model3D.Orientation.wall; }
	// Data binding
	@Override public final void bindPart ( Furniture2 part ) { return; }
	@Override public final void bindItem ( Model3DObj pitem ) { return; }
	@Override public final void bindPartItems ( Map<Furniture2, InnerArray<Model3DObj>> pitems ) { return; }
	// Retrieval
	@Override public final OrientedBox getBounds() { return bounds; }
	/**
	 * This display covers the whole collection, so there is no single part to return.
	 */
	@Override public final Furniture2 getPart() { return null; }
	@Override public final InnerArray<Extent> getRenderables ( Spatial pdimensionCarrier ) {
		// Delegates to the style's background, which derives the extents from the fixed box and
		// the given carrier.
		return dimensionFactory.collectBounds ( bounds, pdimensionCarrier ); }}
