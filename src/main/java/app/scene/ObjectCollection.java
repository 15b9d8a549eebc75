/*
 * Engine that keeps one ObjectHandle per furniture entity and exposes them as a Sequence of
 * Furniture2. createComponent puts the item on its surface, records it as the room when it is one,
 * applies the current scene's visibility, and updates offsets. create and removeFrom publish the
 * attached and detached events. Iteration walks the component array in order and unwraps each
 * handle, and the filter, map, reduce and first queries build on that iterator. Static helpers
 * show or hide parts by scene type and reapply surface placement after a batch.
 */
package app.scene;

import camera.CameraScreen;
import collection.InnerArray;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.PhysicBody;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.TrackballDispatchKind;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;
import cupboard.model.Cupboard;
import app.quadenix.scene.FactoryKind;
import app.geometry.OrientedBox;
import app.iterable.FilterableIterable;
import app.iterable.IterableOps;
import app.iterable.Mappable;
import app.iterable.MappedIterable;
import app.iterable.PredicateFilteredIterable;
import app.iterable.Reducible;
import app.iterable.Reductions;
import app.iterable.Sequence;
import app.math.vector.Vector32;
import app.scene4.Furniture2;
import app.scene4.ModelFunctions;
import app.scene4.Model3DObj;
import app.scene7.SceneManager;
import ecs.Component2;
import ecs.Engine;
import ecs.EngineRegistry;
import ecs.Entity;
import event.Publisher;
import poi.PoiPartFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ObjectCollection extends Engine implements Sequence<Furniture2> {
    /**
     * Registered once, when the class loads. The same id is used for engine lookup and by every
     * handle.
     */
    public static final int componentId = EngineRegistry.register(PoiPartFactory.FOURTH_FACTORY);
    public static final int[] EMPTY_INDEXES = new int[0];
    public static final Publisher<Furniture2> attachedEvent = Publisher.create();

    public static final Publisher<Furniture2> detachedEvent = Publisher.create();

    public static final Publisher<ObjectMap2> clearedEvent = Publisher.create();

    public static final Publisher<Model3DObj> decorAddedEvent = Publisher.create();
    public static final Publisher<Model3DObj> decorRemovedEvent = Publisher.create();

    /**
     * Set when a room is added, and replaced if another room arrives later. Cleared when a room is
     * removed and on dispose.
     */
    public Furniture2 currentRoom;

    /**
     * An id of -1 returns the first item or null, matching the targetId of a Placement. Any other
     * id is searched linearly, and null means no match.
     */
    public Furniture2 findById(final long furnitureId) {
        if (furnitureId == -1) {
            return firstItem();
        }
        final Iterator<Furniture2> iterator = iterator();
        while (iterator.hasNext()) {
            final Furniture2 Furniture2 = iterator.next();
            if (hasId(furnitureId, Furniture2)) {
                return Furniture2;
            }
        }
        return null;
    }

    private static boolean notRoom(final Furniture2 Furniture2) {
        return !Furniture2.isARoom();
    }

    public static boolean isNotRoom(final Furniture2 Furniture2) {
        return notRoom(Furniture2);
    }

    /**
     * Moves the object so its box bottom sits at zero on one axis: y for most objects, and z for
     * wall objects. Example: a floor object with box minimum (1,-2,3) gets (0,2,0). An invalid box
     * leaves the object unchanged.
     */
    public static void placeOnSurface(final PhysicBody objectMesh) {
        final OrientedBox localBox = objectMesh.getWorldBoundingBox();
        if (!localBox.isValid()) {
            return;
        }

        final Vector32 anchor = objectMesh.getOrientation() == Model3D.Orientation.wall ? Vector32.UNIT_Z : Vector32.UNIT_Y;
        final Vector32 localPosition = localBox.getMin();
        localPosition.scaleBy(anchor);
        localPosition.scale(-1);
        objectMesh.setPosition(localPosition, true);
    }

    /**
     * On the camera screen, a cupboard's shell is shown and made selectable, and a flooring item's
     * simple object is shown. Any other scene hides them, and the shell also stops being
     * selectable. Objects that are not Furniture2 are ignored.
     */
    public static void applyVisibility(final BasicObj Furniture2, final int sceneType) {
        if (!(Furniture2 instanceof Furniture2)) {
            return;
        }
        final Furniture2 model = (Furniture2) Furniture2;
        if (sceneType == CameraScreen.SCREEN_TYPE) {
            if (model instanceof Cupboard) {
                final Cupboard cupboard = (Cupboard) model;
                if (cupboard.shell != null) {
                    cupboard.shell.show();
                    cupboard.shell.setSelectable(true);
                }
            } else {
                if (model.simpleObj != null && model.modelSettings.isFlooring) {
                    model.simpleObj.show();
                }
            }
        } else {
            if (model instanceof Cupboard) {
                final Cupboard cupboard = (Cupboard) model;
                if (cupboard.shell != null) {
                    cupboard.shell.hide();
                    cupboard.shell.setSelectable(false);
                }
            } else {
                if (model.simpleObj != null && model.modelSettings.isFlooring) {
                    model.simpleObj.hide();
                }
            }
        }

    }

    /**
     * Shows every item first, so only applyVisibility can hide parts afterwards.
     */
    public static void refreshVisibility(final int sceneType) {
        final ObjectCollection engine = (ObjectCollection) EngineRegistry.findEngine(componentId);
        final Iterator<Furniture2> iterator = engine.iterator();
        while (iterator.hasNext()) {
            final Furniture2 model = iterator.next();
            model.show();
            applyVisibility(model, sceneType);
        }
    }

    /**
     * For each entry, puts the item's root parent on its surface and updates the offset of every
     * bound object up to the array's size. Then clearedEvent is published with the same map.
     */
    public static void applyPending(final ObjectMap2 previous) {
        for (final Map.Entry<Furniture2, InnerArray<Model3DObj>> bindings : previous.entrySet()) {
            final Furniture2 model = bindings.getKey();
            final PhysicBody root = model.getRootParent();
            placeOnSurface(root);
            final InnerArray<Model3DObj> objects = bindings.getValue();
            for (int index = 0; index < objects.size; index++) {
                ((Model3DObj) objects.elements[index]).updateOffset();
            }
        }

        clearedEvent.publish(previous);

    }


    private static boolean hasId(final long furnitureId, final Furniture2 Furniture2) {
        return Furniture2.furnitureId == furnitureId;
    }

    private static Engine create(final EngineRegistry registry) {
        return new ObjectCollection();
    }

    public static Engine factory(final EngineRegistry registry) {
        return create(registry);
    }

    /**
     * Returns null when empty. Otherwise it unwraps the handle stored first.
     */
    public Furniture2 firstItem() {
        if (components.isEmpty()) {
            return null;
        }
        return ObjectHandle.furnitureOf((ObjectHandle) components.get(0));
    }


    public boolean hasItems() {
        return !components.isEmpty();
    }


    public boolean hasSingleItem() {
        return components.size == 1;
    }


    public boolean hasRoom() {
        return currentRoom != null;
    }

    /**
     * Publishes attachedEvent only when the base engine returned a component. The request's entity
     * must be a Furniture2.
     */
    @Override
    public Component2 create(final EngineRequest request) {
        final ObjectHandle component = (ObjectHandle) super.create(request);
        if (component != null) {
            attachedEvent.publish((Furniture2) request.entity);
        }
        return component;
    }

    @Override
    public final void dispose() {
        super.dispose();
        currentRoom = null;
    }

    /**
     * The item must be a Furniture2. The crop mask is added only for a visible flooring item with
     * a non-empty external box while the camera screen is the current scene.
     */
    @Override
    public Component2 createComponent(final Entity object, final EngineKey key) {
        final Furniture2 model = (Furniture2) object;

        placeOnSurface(model);
        if (model.isARoom()) {
            currentRoom = model;
        }
        applyVisibility(model, SceneManager.getCurrentScene().getTypeId());

        if (model.getVisibility() && model.modelSettings.isFlooring && !model.getExternalModelBB().isEmpty() && SceneManager.getCurrentScene().getTypeId() == CameraScreen.SCREEN_TYPE) {
            model.addCropMask(true);
        }
        model.updateOffset();

        return new ObjectHandle(model);
    }

    /**
     * Whether the component exists is read before the base removal runs. The room reset, the crop
     * mask removal and the detached event follow only for objects that had this component.
     */
    @Override
    public final void removeFrom(final Entity object) {
        final boolean hadFurniture = object.hasComponent(ObjectCollection.componentId);
        final Furniture2 Furniture2 = hadFurniture ? (Furniture2) object : null;
        super.removeFrom(object);
        if (hadFurniture) {
            if (Furniture2.isARoom()) currentRoom = null;
            if (Furniture2.isCrop()) Furniture2.addCropMask(false);
            detachedEvent.publish(Furniture2);
        }
    }

    @Override
    public final boolean any(final FilterableIterable.Predicate2 predicate) {
        return IterableOps.firstMatch(predicate, this) != null;
    }

    @Override
    public final boolean contains(final Furniture2 object) {
        return IterableOps.containsElement(this, object);
    }

    @Override
    public final Sequence filter(final FilterableIterable.Predicate2 predicate) {
        return new PredicateFilteredIterable(predicate, this);
    }

    @Override
    public final Furniture2 first(final FilterableIterable.Predicate2 predicate) {
        return (Furniture2) IterableOps.firstMatch(predicate, this);
    }

    @Override
    public final Sequence map(final Mappable.Mapper mapper) {
        return new MappedIterable(this, mapper);
    }

    @Override
    public final Object reduce(final Reducible.Reducer reducer, final Object initial) {
        return Reductions.fold(this, reducer, initial);
    }

    /**
     * Copies the current items into a new InnerArray, so later changes to the engine do not reach
     * that array.
     */
    @Override
    public final Sequence resolve() {
        return new InnerArray<>(this);
    }

    @Override
    public final int[] getDependencies() {
        return EMPTY_INDEXES;
    }

    @Override
    public final int getComponentType() {
        return ObjectCollection.componentId;
    }

    @Override
    public Iterator<Furniture2> iterator() {
        return new ObjectIterator();
    }

    /**
     * Returns the live component array used by the iterator.
     */
    public static InnerArray getItems(final ObjectCollection registry) {
        return registry.components;
    }

    public static final class ObjectHandle extends Component2.ComponentBase {
        public final Furniture2 Furniture2;

        public ObjectHandle(final Furniture2 Furniture2) {
            this.Furniture2 = Furniture2;
        }

        public static Furniture2 furnitureOf(final ObjectHandle handle) {
            return handle.Furniture2;
        }

        /**
         * Disposing the handle also removes the furniture it wraps.
         */
        @Override
        public final void dispose() {
            Furniture2.remove();
        }

        @Override
        public final int getComponentId() {
            return componentId;
        }
    }


    /**
     * Unions every item's world box, starting from an empty OrientedBox.
     */
    public final OrientedBox computeBounds() {
        return (OrientedBox) Reductions.fold(map(ModelFunctions.WORLD_BOUNDS), ModelFunctions.UNION_BOUNDS, new OrientedBox());
    }

    public static final class ObjectMap2 extends HashMap<Furniture2, InnerArray<Model3DObj>> {
    }

    /**
     * Reads the live component array through its cursor and returns the wrapped furniture of each
     * handle.
     */
    public final class ObjectIterator implements Iterator<Furniture2> {
        public final InnerArray.InnerArrayIterator<ObjectHandle> cursor = new InnerArray.InnerArrayIterator<>(ObjectCollection.getItems(ObjectCollection.this));

        @Override
        public final boolean hasNext() {
            return cursor.hasNext();
        }

        @Override
        public Furniture2 next() {
            return ObjectHandle.furnitureOf(cursor.next());
        }
    }
}
