/*
 * The constructor hides the object and then registers two listener instances, one on
 * ObjectCollection's attached event and one on its detached event. remove() unregisters those same
 * instances after the base removal, so an instance keeps receiving events until remove is called.
 * The static hasOwner check reports whether a container has a non-null behavior, and
 * ModelFunctions kind 0 uses it as a filter.
 */
package app.scene4;

import app.scene.ObjectCollection;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.ComposedObj;
import graphics.Color2;
import scene.node.Node2;

/**
 * Hidden composed object that listens to the scene collection events until it is removed.
 */
public final class ManagedComposedObj extends ComposedObj {

    /**
     * CallbackDispatcher kind 0 does nothing, so attached events reach this object without effect.
     */
    public final CallbackDispatcher attachedListener = new CallbackDispatcher(this, 0);
    /**
     * Detached events are handled by UpdateDispatcher with kind 1.
     */
    public final UpdateDispatcher detachedListener = new UpdateDispatcher(this, 1);

//    -------------
//    ---- Constructors
//    -------------
    public ManagedComposedObj() {
        super(null);
        hide();

        ObjectCollection.attachedEvent.addListener(attachedListener);
        ObjectCollection.detachedEvent.addListener(detachedListener);
    }

    public static final int DEFAULT_INDEX = 0;
    private final static Color2 green = new Color2(0.313f, 0.807f, 0.109f, 0.8f);
    private final static Color2 blue = new Color2(0.094f, 0.925f, 0.847f, 0.8f);
    private final static Color2 red = new Color2(0.945f, 0.211f, 0.196f, 0.8f);

//    -------------
//    ---- Inherence
//    -------------
    @Override
    public final void remove() {
        super.remove();
        ObjectCollection.attachedEvent.removeListener(attachedListener);
        ObjectCollection.detachedEvent.removeListener(detachedListener);
    }

    // region Static Object2D filtering
    private static boolean isOwned(Node2.Container model) {
        return model.getBehavior() != null;
    }

    public static boolean hasOwner(final Node2.Container model) {
        return ManagedComposedObj.isOwned(model);
    }
    // endregion
}
