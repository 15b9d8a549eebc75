package selection;

import app.dimension.TaskRunner;
import app.manipulation.ToolbarConfig;
import app.scene4.CallbackDispatcher;
import app.scene4.Furniture2;
import app.selection3.PoiSelection;
import collection.InnerArray;
import ecs.EngineRegistry;
import event.Observable2;
import frame.FrameEvents;
import java.util.Iterator;
import poi.PoiObject;
import scene.SceneComponent;
import scene.SceneState;

/**
 * Provide furniture selection, notably from state changes.
 */
public final class SelectionService implements Observable2<Selection> {
    /**
     * Notified in subscription order, and only when the selected furniture changes.
     */
    public final InnerArray<Listener<Selection>> listeners = new InnerArray<>();
    public Selection current;

    /**
     * Builds a selection mecanism, listening to some inputs.
     */
    public SelectionService() {
        // A SceneComponent engine must already be registered, or the cast fails.
        final SceneComponent engine = (SceneComponent) EngineRegistry.findEngine(SceneComponent.TYPE_ID);
        engine.subscribe(new CallbackDispatcher(this, 6));
        FrameEvents.RenderEvents.addCallback(new TaskRunner(this, 6));
    }

    /**
     * Cache l'objet / applique les changes de visibilité.
     *
     * @param model Modèle dans le monde.
     */
    private void applyVisibilityChange(final SceneState model) {
        final Selection selection = this.current;
        if (selection != null && selection.furniture != null) {
            // Visibility is the inverse of enabled. Only elements that differ are toggled, so
            // after this every element matches newVisibility. Each element must be a PoiObject.
            final boolean newVisibility = !model.enabled;
            //Mettre la visibilité des poi de panneau.
            final Iterator<?> points = selection.furniture.getPlacedObjectsFiltered()
                    .filter(point -> Selection.isNodeVisibilityDifferent(newVisibility, point))
                    .iterator();
            while (points.hasNext()) {
                ((PoiObject) points.next()).switchVisiblity();
            }
            //Mettre la visibilité des panneaux.
            final Iterator<?> faces = selection.furniture.getInfoPoints()
                    .filter(face -> Selection.isVisibilityDifferent(newVisibility, face))
                    .iterator();
            while (faces.hasNext()) {
                ((PoiObject) faces.next()).switchVisiblity();
            }
        }
    }

    /**
     * Get the current selection's furniture.
     *
     * @return Current selection furniture or null.
     */
    public Furniture2 getCurrentObject() {
        // Null when nothing is selected. A deselection leaves a selection with null furniture,
        // which also yields null.
        return this.current == null ? null : this.current.furniture;
    }

    /**
     * Selects an item.
     *
     * @param item   Item to select or null to deselect.
     * @param zoneId Id Zone where click occurred.
     * @param mode   Toolbar configuration on input, or null.
     */
    public void select(final Furniture2 item, final String zoneId, final ToolbarConfig mode) {
        final Selection selection = new Selection(item, zoneId);
        final Furniture2 newItemToplevel = item == null ? null : item.getRootParent();
        final Furniture2 oldItem = this.current == null ? null : this.current.furniture;
        final Furniture2 oldItemToplevel = oldItem == null ? null : oldItem.getRootParent();
        // Reselecting the same furniture, even in another zone, changes nothing and notifies no
        // one.
        if (item != oldItem) {
            // The point mode resets when an explicit mode is given, on deselection, or when moving
            // to another top-level furniture. Moving within the same root keeps the mode.
            if (mode != null || newItemToplevel == null || oldItemToplevel != newItemToplevel) {
                PoiSelection.setMode(mode, item);
            }
            if (this.current != null) {
                // The old selection is cleared before it is replaced. Listeners then get the new
                // selection, never null, even on deselection.
                this.current.resetSelectionMode();
            }
            this.current = selection;
            for (final Listener<Selection> listener : this.listeners) {
                listener.onUpdate(selection);
            }
        }
    }

    /**
     * Relaye un changement d'etat de la scene vers le service.
     *
     * @param service Service de selection.
     * @param model   Modèle dans le monde.
     */
    public static void onSceneStateChanged(final SelectionService service, final SceneState model) {
        // Does nothing when no selection is current.
        service.applyVisibilityChange(model);
    }

    @Override
    public void subscribe(final Listener<Selection> listener) {
        this.listeners.add(listener);
    }
}
