/*
 * Keeps a set of selected scene objects in step with picking, tool switching and scene events, and
 * drives a PelleRix renderer that is active while something is selected. Picks arrive through
 * TicketFilter and selectObject, which add, toggle or clear entries in the SelectionSet and mark
 * them in SELECTION_GROUP_1. All bus events registered in the constructor end in refreshSelection.
 * That method either locks the selection and deactivates this tool, or unlocks it, reselects its
 * objects and activates it. While the selection is locked, picks are ignored.
 */
package app.selection;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Referencer;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;

import app.ar.screen.ArScreenRenderer;
import app.pellerix.PelleRix;
import app.placement.ObjectInteraction;
import frame.FrameEvents;
import app.geometry.OrientedBox;
import app.iterable.Sequence;
import app.math.vector.Vector32;
import app.scene.ObjectCollection;
import app.scene4.Furniture2;
import app.scene4.Model3DObj;
import app.scene4.NodePredicate;
import app.scene7.SceneManager;
import app.selection5.SelectionConfig.SelectionGroup;
import app.touch.TouchEvent;

import ecs.EngineRegistry;

import event.Publisher;

import scene.SceneComponent;
import scene.SceneState;

import util.AppUtils;

/**
 * Manages the selection of multiple objects in the scene
 */
public final class SelectionTool extends Selectable {

    /**
     * Its id list is also changed in this class, under a lock on the set itself, the same lock
     * SelectionSet uses.
     */
    public final SelectionSet selection;
    public final Sequence<? extends Selectable> tools;
    public final PelleRix renderer;
    public final OrientedBox boundingBox = new OrientedBox();
    /**
     * True while refreshSelection keeps the selection frozen; selectObject returns false while it
     * is set.
     */
    public boolean locked;
    /**
     * When false, each new pick replaces the selection and unselectObject clears everything. When
     * true, picks add or toggle single objects.
     */
    public boolean multiSelect;

    public SelectionTool(
        final SelectionSet selection,
        final Sequence<? extends Selectable> tools
    ) {
        this.tools = tools;
        this.selection = selection;
        this.locked = false;
        this.renderer = new PelleRix(this, ArScreenRenderer.cameraProvider);

        // Register on the event buses
        final var freezeListener = new SelectionStateListener(this, 0);
        final var detachedBus = ObjectCollection.detachedEvent;
        detachedBus.addListener(freezeListener);

        // Every registration after the detach listener ends in refreshSelection. Clearing, decor
        // removal, tool switches, scene changes and scene state updates therefore all re-evaluate
        // the lock.
        final var clearTool = new SelectionEventListener(this, 0);
        ObjectCollection.clearedEvent.addListener(clearTool);

        final var deselectObject = new SelectionStateListener(this, 1);
        ObjectCollection.decorRemovedEvent.addListener(deselectObject);

        final var updateTool = new SelectionEventListener(this, 1);
        // This tool's own activate and deactivate also publish on these buses. onTool ignores
        // them, so refreshSelection does not call itself.
        activatedBus.addListener(updateTool);
        deactivatedBus.addListener(updateTool);

        SceneManager.sceneChanged.addListener(new SelectionStateListener(this, 2));

        final var sceneStateListener = (SceneComponent) EngineRegistry.findEngine(SceneComponent.TYPE_ID);
        sceneStateListener.subscribe(new SelectionEventListener(this, 2));
    }


    /**
     * Deselects the group on the given object, or on every object of the scene
     *
     * @param group:  Selection group to remove
     * @param object: object to deselect, if null every object of the scene is deselected
     */
    public static void deselectGroup(final SelectionGroup group, final Furniture2 object) {
        if (object != null) {
            object.deselect(group);
        } else {
            for (final Furniture2 deleteObj : (Iterable<Furniture2>) EngineRegistry.findEngine(ObjectCollection.componentId)) {
                deleteObj.deselect(group);
            }
        }
    }

    @Override
    public final Publisher.Predicate2<Referencer.Ticket> createTicketFilter() {
        return new TicketFilter(this);
    }

    public static void onFloorChanged(SelectionTool owner, Model3DObj p) {
        owner.onFloor(p);
    }

    public static void onMeasureChanged(SelectionTool owner, ObjectCollection.ObjectMap2 measureChanged) {
        owner.onMeasure(measureChanged);
    }

    public static void onGeometryChanged(SelectionTool owner, SceneState state) {
        owner.onGeometry(state);
    }

    public static void onToolChanged(SelectionTool owner, Selectable tool) {
        owner.onTool(tool);
    }

    public static void onSceneChanged(SelectionTool owner, TouchEvent state) {
        owner.onScene(state);
    }

    /**
     * True only for a different tool that is currently selected.
     */
    public static boolean shouldIgnoreTool(SelectionTool owner, Selectable selectable) {
        return owner.isOtherSelectable(selectable);
    }

    private void onMeasure(final ObjectCollection.ObjectMap2 measureChanged) {
        refreshSelection();
    }

    private void onFloor(Model3DObj floor) {
        refreshSelection();
    }

    /**
     * @param tool: Tool that was activated or deactivated
     */
    private void onTool(final Selectable tool) {
        // Skipping this tool's own events breaks the cycle refreshSelection, activate,
        // activatedBus, onTool.
        if (tool != this) {
            refreshSelection();
        }
    }

    private void onScene(final TouchEvent state) {
        refreshSelection();
    }

    private void onGeometry(final SceneState state) {
        refreshSelection();
    }

    private boolean isOtherSelectable(final Selectable selectable) {
        return selectable != this && selectable.selected;
    }

    /** Deselects every object of the scene and clears {@link #selection} */
    @Override
    public final void clearSelection() {
        // Walks every object in the scene, not just the selected ones, so stray SELECTION_GROUP_1
        // marks are also removed. SELECTION_GROUP_2 marks are left as they are.
        for (final Furniture2 furniture : (Iterable<Furniture2>) EngineRegistry.findEngine(ObjectCollection.componentId)) {
            furniture.deselect(SelectionGroup.SELECTION_GROUP_1);
        }
        this.selection.clear();
        this.renderer.deactivate();
    }

    @Override
    public final void dispose() {
        final PelleRix grid = this.renderer;
        // Detaches the renderer's per-frame update listener and each interaction tool the renderer
        // holds.
        FrameEvents.FrameStages.UPDATE.unregister(grid.listenerHandle);
        for (final ObjectInteraction<?> tile : grid.toolsByMode.values()) {
            tile.unregister();
        }
    }

    public final void lockSelection() {
        // Group marks are removed only when the selection goes from unlocked to locked. Repeated
        // locks from several events just deactivate again.
        if (!locked) {
            // Deselect the selected objects from both groups
            for (final var furniture : this.selection) {
                furniture.deselect(SelectionGroup.SELECTION_GROUP_1);
                furniture.deselect(SelectionGroup.SELECTION_GROUP_2);
            }
        }
        this.locked = true;
        this.renderer.deactivate();
        deactivate();
    }

    /**
     * Stores in origin the mean of the world bounding box centers of the selected objects; for
     * example, centers (0,0,0) and (2,0,4) give (1,0,2). The selection must not be empty, because
     * the sum is scaled by one over the object count.
     */
    public final Vector32 expandBoundingBox(final Vector32 origin) {
        if (!origin.isZero()) {
            origin.setValues(0, 0, 0);
        }
        for (final var furniture : this.selection) {
            origin.add(furniture.getWorldBoundingBox().getCenter());
        }
        origin.scale(1.0f / this.selection.objects.size);
        return origin;
    }

    /**
     * Update the bounding box dimensions depending on the current selection
     */
    public final OrientedBox computeBoundingBox() {
        // Returns the shared boundingBox field, so the next call overwrites what an earlier caller
        // received. With no selection, the box stays in its reset state.
        this.boundingBox.reset();
        for (final var furniture : this.selection) {
            final Vector32[] corners = furniture.getWorldBoundingBox().getCorners();
            for (int i = 0; i < 8; i++) {
                this.boundingBox.extend(corners[i]);
            }
        }

        return this.boundingBox;
    }

    /**
     * Adds the root of the picked object to the selection, or removes it when it is already selected
     */
    public final boolean selectObject(final BasicObj object) {
        // Locked picks are rejected before anything changes, and false tells the ticket filter the
        // pick was not handled.
        if (locked) {
            return false;
        }
        Furniture2 furniture;

        // A pick that is not a Furniture2 leaves furniture null. Otherwise the pick is replaced by
        // its root parent, so picking part of an object selects the whole object.
        objectHit:
        {
            if (object instanceof Furniture2) {
                furniture = ((Furniture2) object).getRootParent();
            } else {
                furniture = null;
                break objectHit;
            }
        }

        // A miss, whether a null pick or a root parent of null, clears the whole selection.
        if (furniture == null) {
            this.clearSelection();
            return false;
        }

        final boolean objectIsSelected = this.selection.contains(furniture);
        // Only matters in multi-select mode: orientations are compatible when either side is
        // floor_and_wall or both match. Without multi-select this is always false.
        final boolean sameOrientation = (multiSelect)
            && (furniture.getOrientation() == Model3D.Orientation.floor_and_wall
            || furniture.getOrientation() == selection.orientation
            || selection.orientation == Model3D.Orientation.floor_and_wall);
        final boolean horizontalMove = this.selection.objects.any(
            new NodePredicate(furniture, 2)
        );
        // An unselected object is always added. A selected one is toggled off, unless some
        // selected object passes NodePredicate with it and the orientations are not compatible;
        // then it is selected again. With multiSelect off, sameOrientation is false, so tapping
        // the selected object removes it unless the predicate holds.
        final boolean moving = !objectIsSelected ||
            (horizontalMove && !sameOrientation);
        if (!moving) {
            deselectGroup(SelectionGroup.SELECTION_GROUP_1, furniture);
            unselectObject(furniture);
        } else {
            // In single-select mode, the old selection loses its group mark before the set is
            // emptied.
            if (!this.multiSelect) {
                // Deselect previous items
                for (final var selectedObj : this.selection) {
                    selectedObj.deselect(SelectionGroup.SELECTION_GROUP_1);
                }
                this.selection.clear();
            }
            furniture.select(SelectionGroup.SELECTION_GROUP_1);
            furniture = furniture.getRootParent();
            // The set adopts the new object's orientation when it is empty or its orientation is
            // floor_and_wall. A floor_and_wall set therefore takes on the first specific
            // orientation added.
            if (this.selection.objects.isEmpty()
                || this.selection.orientation == Model3D.Orientation.floor_and_wall) {
                this.selection.orientation = furniture.getOrientation();
            }
            // Uses the same lock and the same emit as SelectionSet.select, so the id list and
            // idCache stay matched with objects.
            synchronized (this.selection) {
                this.selection.objects.add(furniture);
                this.selection.objectIds.add(Long.valueOf(furniture.furnitureId));
                SelectionSet.idCache.emit(this.selection.snapshotIds());
            }
            this.selection.recomputeFlags();
            renderer.activate();
        }
        return true;
    }

    public final void unselectObject(final Furniture2 furniture) {
        if (!this.selection.contains(furniture)) {
            return;
        }
        // Only multi-select removes a single object; in single-select mode, unselecting any
        // selected object empties the whole set.
        if (this.multiSelect && furniture != null) {
            this.selection.objects.remove(furniture);
            synchronized (this.selection) {
                this.selection.objectIds.remove(Long.valueOf(furniture.furnitureId));
                SelectionSet.idCache.emit(this.selection.snapshotIds());
            }
            if (!this.selection.objects.isEmpty()) {
                // Flags and orientation are recomputed only while objects remain; an emptied set
                // keeps its previous values for both.
                this.selection.recomputeFlags();
                // Use the first orientation that is not floor_and_wall, if any
                this.selection.orientation = Model3D.Orientation.floor_and_wall;
                // For example, floor_and_wall followed by floor gives floor. If every object is
                // floor_and_wall, the set stays floor_and_wall.
                for (int i = 0; i < this.selection.objects.size; i++) {
                    final var majorOrientation = ((Furniture2) this.selection.objects.elements[i]).getOrientation();
                    if (majorOrientation != Model3D.Orientation.floor_and_wall) {
                        this.selection.orientation = majorOrientation;
                        break;
                    }
                }
            }
            if (!this.selection.hasSelection()) {
                this.renderer.deactivate();
            }
        } else {
            this.selection.clear();
            this.renderer.deactivate();
        }
    }


    /**
     * Locks the selection, or unlocks it and selects the selected objects again when the
     * current scene is active and no other tool is active
     */
    public final void refreshSelection() {
        // The checks run in this order, and the first that applies locks the selection:
        // AppUtils.initialized is set, there is no current scene or it is inactive, or another
        // tool is selected.
        if (AppUtils.initialized) {
            this.lockSelection();
            return;
        }
        final var currentScene = SceneManager.getCurrentScene();
        if (currentScene == null || !currentScene.isActive()) {
            this.lockSelection();
            return;
        }
        // Lock the selection while another tool is active
        final var otherSelected = this.tools.any(
            tool -> tool != this && ((Selectable) tool).selected
        );
        if (otherSelected) {
            this.lockSelection();
            return;
        }
        // Unlocking re-applies SELECTION_GROUP_1 and clears SELECTION_GROUP_2 on each selected
        // object, restoring the group 1 marks that lockSelection removed.
        this.locked = false;
        for (final var superObject : this.selection) {
            superObject.select(SelectionGroup.SELECTION_GROUP_1);
            superObject.deselect(SelectionGroup.SELECTION_GROUP_2);
        }
        if (this.selection.hasSelection()) {
            this.renderer.activate();
        }
        // The tool activates even with an empty selection; only the renderer waits for something
        // to be selected.
        activate();
    }

    @Override
    public final void refresh() {
        refreshSelection();
    }

    public final boolean hasSelection() {
        return this.selection.hasSelection();
    }

    public static final class TicketFilter implements Publisher.Predicate2<Referencer.Ticket> {
        public final SelectionTool owner;

        public TicketFilter(SelectionTool owner) {
            this.owner = owner;
        }

        @Override
        public boolean test(final Referencer.Ticket ticket) {
            // A ticket without an object becomes a null pick, which selectObject treats as a miss
            // and answers by clearing the selection. Otherwise the parent of the intersected
            // object is passed on. The filter reports the ticket as handled exactly when
            // selectObject returns true.
            final var ticketEntry = ticket.object();
            final ComposedObj selectedObject =
                ticketEntry != null ? (ComposedObj) ticketEntry.getIntersectedObj().getParent() : null;
            return owner.selectObject(selectedObject);
        }
    }
}
