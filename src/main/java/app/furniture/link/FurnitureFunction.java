/*
 * Bundles unrelated per-mode callbacks behind one class, so a single instance can act as a mapper,
 * predicate, reducer, model converter or buffer value reader. The int mode chosen at construction
 * picks the branch in each interface method. The static instances fix the modes 0 to 13, and
 * LinkResolver passes LABEL to MappedIterable to turn female anchors into their names. Every
 * method switches on the same field, so an instance only makes sense for methods whose switch
 * names its mode, or whose default branch suits it.
 */
package app.furniture.link;

import anchor.Anchor2;
import app.function.ScaleBoundsTask;
import app.geometry.ConvexHull;
import app.iterable.FilterableIterable;
import app.iterable.Mappable;
import app.iterable.Reducible;
import app.math.vector.Vector32;
import app.model.loader.ModelLoader;
import app.model.loader.PoiSceneLoader;
import app.render3d.Representation3D;
import app.renderable.MeshPartPicker;
import app.renderable.NormalIterable;
import asset.AssetHandle;
import collection.InnerArray;
import scene.SceneData;
import draco.Accessor;
import extraction.Extractor;
import intersection.IntersectionComponent;
import intersection.IntersectionUtils;
import app.texture.TextureLoader;
import math.Matrix42;
import scene.node.Node2;
import scene.node.Property;
import provider.Source;

import java.nio.ByteBuffer;

/**
 * Shared function objects; the mode selects what each of them does.
 */
public final class FurnitureFunction implements
        Mappable.Mapper,
        FilterableIterable.Predicate2,
        Reducible.Reducer,
        ModelLoader,
        Accessor.ValueReader
{

    //region Static Variables

    /** The function for reading the label of an anchor */
    public static final FurnitureFunction LABEL = new FurnitureFunction(0);

    public static final FurnitureFunction TYPE = new FurnitureFunction(1);

    public static final FurnitureFunction LINK_PARENT = new FurnitureFunction(2);

    public static final FurnitureFunction SUBTYPES = new FurnitureFunction(3);

    public static final FurnitureFunction BOUNDS = new FurnitureFunction(4);

    public static final FurnitureFunction FLOOR = new FurnitureFunction(5);

    public static final FurnitureFunction VARIANT = new FurnitureFunction(6);

    public static final FurnitureFunction ORIGIN = new FurnitureFunction(7);

    public static final FurnitureFunction ANCHOR = new FurnitureFunction(8);

    /**
     * Like ANCHOR and FLAGS, modes 9 to 11 have no case in any switch, so these instances always
     * fall to each method's default branch.
     */
    public static final FurnitureFunction COUNT = new FurnitureFunction(9);
    public static final FurnitureFunction WIDTH = new FurnitureFunction(10);
    public static final FurnitureFunction HEIGHT = new FurnitureFunction(11);
    public static final FurnitureFunction DEPTH = new FurnitureFunction(12);

    public static final FurnitureFunction FLAGS = new FurnitureFunction(13);

    //endregion

    public final int mode;

    /**
     * The mode is stored unchecked; any value without a case below simply takes each method's
     * default branch.
     */
    public FurnitureFunction( int mode ) {
        this.mode = mode;
    }

    //region Implemented Methods

    @Override
    public boolean test( Object value ) {

        // Modes 1, 4 and 7 expect a Node2.Container and mode 5 expects a Property. Every other
        // mode treats the value as an IntersectionResult, so passing anything else there throws
        // ClassCastException.
        switch( mode ) {

            case 1: {

                return ScaleBoundsTask.hasDimensions( (Node2.Container) value );
            }

            case 4: {

                return Representation3D.hasParentElement( (Node2.Container) value );
            }

            case 5: {

                return Representation3D.isTexture( (Property) value );
            }

            case 7: {
                return IntersectionComponent.hasGeometryOf( (Node2.Container) value );
            }

            default: {

                return (  (IntersectionUtils.IntersectionResult) value ).isValid();
            }
        }
    }

    @Override public Object apply (
        Object node
    ) {
        // Mode 0 yields an anchor's name, 3 extracts from a Source and 6 gives a parent id. All
        // other modes, including 4 (BOUNDS), return bounds for a container.
        switch( mode ) {

            case 0: {
                return (String) ( (Anchor2) node ).name;
            }

            case 3: {
                return Extractor.extract( (Source) node );
            }

            case 6: {

                return Representation3D.getParentId( (Node2.Container) node );
            }

            default: {

                return IntersectionComponent.getBoundsFor( (Node2.Container) node );
            }
        }
    }

    @Override
    public Object combine( Object total, Object piece ) {

        switch( mode ) {

            // Adds each piece onto the running total through Vector32.add and returns that same
            // total object.
            case 2: {

                Vector32 min = (Vector32) total;

                min.add( (Vector32) piece );

                return min;
            }

            //Extend the hull with all vertices of a furniture container
            default: {

                // Default reducer: total must be a ConvexHull and piece a container whose behavior
                // is a MeshPartPicker. The same hull object accumulates across successive calls.
                ConvexHull hull = (ConvexHull) total;

                Node2.Container container = (Node2.Container) piece;

                MeshPartPicker picker =
                    (MeshPartPicker) container.getBehavior();

                NormalIterable vertices = new NormalIterable( picker );

                Matrix42 transform = container.getTransform();

                // Transform the vertices into world space
                for( Vector32 vertex : (Iterable<Vector32>) vertices ) {
                    vertex.mul( transform );
                }

                // Points are appended after transformation, and simplification runs only once the
                // hull holds at least four points, so the first pieces may come back unsimplified.
                hull.points.addAllSafe( vertices );

                // Get the hull
                InnerArray<Vector32> points = hull.points;

                // Simplify the hull
                if( points.size >= 4 ) { hull.simplify( points ); }

                return hull;
            }
        }
    }

    @Override
    public Number read( ByteBuffer data, int offset ) {

        // The order of the labels does not matter. Mode 12 reads a float at the absolute offset
        // without moving the buffer position, and every other mode goes through Accessor.shortAt.
        switch( mode ) {
            default: { return Accessor.shortAt( data, offset ); }
            case 12: { return data.getFloat( offset ); }
        }

    }

    @Override
    public AssetHandle convert (
        Object value,
        TextureLoader context
    ) {
        // Ignores the mode: every instance converts the value as SceneData through
        // PoiSceneLoader.passThrough with the given texture context.
        return PoiSceneLoader.passThrough( ( SceneData ) value, context );
    }

    //endregion

}
