/*
 * Keeps one current selection of a scene object in a SelectionService and keeps the focused POI,
 * accessory menu, item fades and camera in step with it. Scene collection events feed
 * refreshAfterChange or deselectIfSelected. selectWithOptions, selectAndFocus and focusRoot choose
 * what to select, then run focusCamera and applySelection in that order, since both read the
 * service's current selection. publishSelection is subscribed to the service and turns each
 * selection it reports into a ProcessKey on the static selectionEvents subject, while focusState
 * carries activation. Most actions do nothing while the inherited selected flag is false.
 */
package app.events;

import app.accessory.AccessoryMenu;
import app.accessory.AccessoryMode;
import app.manipulation.PoiViewport;
import app.manipulation.ProcessChain;
import app.manipulation.ToolbarConfig;
import app.manipulation.TweenAnimator;
import app.observable.LatestValueSubject;
import app.scene.ArSceneController;
import app.scene.ObjectCollection;
import app.scene3.CameraProvider;
import app.scene4.Furniture2;
import app.scene4.Model3DObj;
import app.selection.Selectable;
import app.selection.SelectionSet;
import app.selection3.PoiSelection;
import callbacks.CallbackList;
import camera.CameraScreen;
import collection.InnerArray;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Referencer;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.CameraAnimator;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.CameraManipulator;
import ecs.EngineRegistry;
import event.Observable2;
import event.Publisher;
import frame.FrameEvents;
import java.util.Objects;
import poi.ConfigPoint;
import poi.PoiObject.PoiState;
import app.scene7.SceneManager;
import selection.Selection;
import selection.SelectionService;
import touch.ObjectTouchHandler;

/**
 * Handles the selection of 3d objects.
 */
public final class ObjectSelector extends Selectable {

    /**
     * Tracks the focused POI and the POI display mode. It shares selectionState with this
     * selector, so its select and resetMode see the same current selection.
     */
    public final SelectionFocus poiFocus;

    /**
     * Accessory menu told of each focused POI. clearSelection hides it, and it is switched to FREE
     * when a focused POI is tapped again while the menu is editable and visible.
     */
    public final AccessoryMenu navigator;

    public final CameraProvider toolbar;

    /**
     * Supplies the camera manipulator, which may be null and is checked before each use. Also
     * supplies the AR tracker, which makes focusCamera skip while it is tracking.
     */
    public final ArSceneController cameraRig;

    /** Filter on input events on objects. */
    public final ObjectTouchHandler eventSource;

    /**
     * Emits true when selectWithOptions activates this selector and false at the end of
     * clearSelection.
     */
    public static final LatestValueSubject<Boolean> focusState = new LatestValueSubject<>();
    /**
     * Receives a ProcessKey for every selection the service reports: it holds the object when a
     * Model3DObj is selected and is empty otherwise, including for a null selection.
     */
    public static final LatestValueSubject<ProcessChain.ProcessKey> selectionEvents = new LatestValueSubject<>();
    /**
     * If true, applies the selection mode in reverse.
     */
    public boolean reverseSelection;
    /**
     * Told the root parent of each new selection by focusRoot and selectAndFocus.
     */
    public final SelectionSet scene;
    /**
     * Created and owned by this selector. Its current field is null while nothing is selected, and
     * many methods check that before using it.
     */
    public final SelectionService selectionState;
    /**
     * While its animatedItems is non-empty, updateCamera does nothing. fadeOutAll runs before
     * every new selection and on clearing.
     */
    public final TweenAnimator zoomController;
    /** This selector's steps of each frame: registered in the constructor, unregistered on dispose. */
    private final CallbackList.Callback cameraUpdate = () -> updateCamera();
    private final CallbackList.Callback menuUpdate = new app.dimension.TaskRunner(this, 5);

    public ObjectSelector(
        final SelectionSet scene,
        final ArSceneController cameraRig,
        final TweenAnimator zoomAnimator,
        final CameraProvider toolbar
    ) {
        this.scene = scene;
        this.toolbar = toolbar;
        this.selectionState = new SelectionService();
        this.cameraRig = cameraRig;
        // Cleared before any listener is added, so values left on these shared static subjects by
        // an earlier selector are dropped.
        selectionEvents.clear();
        focusState.clear();

        // The touch handler, menu and focus are built after selectionState, so each gets the same
        // service instance.
        this.eventSource = new ObjectTouchHandler(this, selectionState);
        this.navigator = new AccessoryMenu(selectionState, this);
        this.poiFocus = new SelectionFocus(selectionState);

        this.zoomController = zoomAnimator;

        // Attach and detach only refresh POI accessibility (of placed objects: a root furniture has
        // no parent to refresh). Decor additions pass
        // forceSelectionFocus, which skips the refocus onto the parent. Clearing and decor removal
        // clear the selection only when the removed furniture is the one selected.
        ObjectCollection.attachedEvent.addListener(entry -> { if (entry instanceof Model3DObj) refreshObject((Model3DObj) entry); });
        ObjectCollection.detachedEvent.addListener(entry -> { if (entry instanceof Model3DObj) refreshObject((Model3DObj) entry); });
        ObjectCollection.clearedEvent.addListener(cleared -> cleared.keySet().forEach(this::deselectIfSelected));
        ObjectCollection.decorAddedEvent.addListener(entry -> refreshObjectAndFocus(entry));
        ObjectCollection.decorRemovedEvent.addListener(this::deselectIfSelected);

        FrameEvents.FrameStages.UPDATE.register(cameraUpdate);
        // Each frame the accessory menu follows the selection and, with POI occlusion on, the
        // points hidden by the scene fade (TaskRunner's kind 5, which nothing registered).
        FrameEvents.FrameStages.UPDATE.register(menuUpdate);

        // Subscribed last, after the collection listeners and frame callbacks are in place.
        selectionState.subscribe(ObjectSelector::publishSelection);
    }

    /**
     * Used by selectWithOptions as the predicate that finds a Model3DObj under a non-model
     * furniture.
     */
    public static boolean isBasicItem(final BasicObj object) {
        return object instanceof Model3DObj;
    }

    /**
     * Orders by ascending depth: depths 2 and 5 give a negative result, and equal depths give
     * zero.
     */
    private static int compareObjects(final Model3DObj object1, final Model3DObj object2) {
        return Integer.compare(object1.depth, object2.depth);
    }

    private void refreshObject(final Model3DObj object) {
        refreshAfterChange(object, false);
    }

    private void refreshObjectAndFocus(final Model3DObj object) {
        refreshAfterChange(object, true);
    }

    /** UpdateDispatcher's kind 0: a furniture left the scene. */
    public static void onFurnitureUpdate(final ObjectSelector selector, final Furniture2 furniture) {
        selector.deselectIfSelected(furniture);
    }

    /** UpdateDispatcher's other kinds: an object changed place. */
    public static void onObjectUpdate(final ObjectSelector selector, final Model3DObj object) {
        selector.refreshObject(object);
    }

    /**
     * Compares the furniture by identity with the selected object. The null check keeps
     * getCurrentObject from running without a selection. Any other furniture leaves the selection
     * as it is.
     */
    private void deselectIfSelected(final Furniture2 furniture) {
        if (selectionState.current != null && selectionState.getCurrentObject() == furniture) {
            clearSelection();
        }
    }

    @Override
    public final void dispose() {
        FrameEvents.FrameStages.UPDATE.unregister(cameraUpdate);
        FrameEvents.FrameStages.UPDATE.unregister(menuUpdate);
    }

    /**
     * Refreshes poi accessibility after a change of the object and updates the selection accordingly.
     *
     * @param object where to update poi modes.
     * @param forceSelectionFocus if true, does not refocus on the parent of a creatable selection.
     */
    public final void refreshAfterChange(final Model3DObj object, final boolean forceSelectionFocus) {
        // The object must have a parent, because its placed POIs are refreshed from there.
        final Furniture2 room = object.getParent();
        final Selection previousSelection = selectionState.current;
        // Accessibility is refreshed before the early return, so it happens even while inactive or
        // with nothing selected.
        for (final ConfigPoint poi : room.getPlacedObjectsFiltered()) {
            poi.updateAccessibility();
        }
        if (!selected || previousSelection == null) {
            return;
        }

        final Furniture2 root = room.getRootParent();
        // Points of the whole tree under the root are refreshed, not only those of the changed
        // parent.
        PoiSelection.refreshPoints(root);
        // Handles a change to an object that is neither the selected furniture nor holds it as an
        // accessory (looked up by furnitureId). Such a change only reapplies the current selection
        // with its focused POI, without forcing an update.
        if (object != previousSelection.furniture && object.findAccessoryById(previousSelection.furniture.furnitureId) == null) {
            applySelection(poiFocus.selected, false);
        } else {
            // A creatable selection moves focus to the changed object's room root, or to its
            // direct parent when there is none. A Model3DObj goes through selectAndFocus; anything
            // else goes through focusRoot on the tree root.
            if (previousSelection.isCreatable() && !forceSelectionFocus) {
                //focus and refresh the ui
                Furniture2 parent = object.getParent().getRootIfRoom();
                if (parent == null) {
                    parent = object.getParent();
                }
                if (parent instanceof Model3DObj) {
                    selectAndFocus((Model3DObj) parent, null, true, null);
                } else {
                    focusRoot(root, null, true, null);
                }
            }
        }
    }

    @Override
    public final void clearSelection() {
        if (!selected) {
            return;
        }
        // The ObjectCollection engine is looked up through the registry and moved to its first
        // item before the fades run out.
        final ObjectCollection collection = (ObjectCollection) EngineRegistry.findEngine(ObjectCollection.componentId);
        collection.firstItem();
        zoomController.fadeOutAll();
        // Only an existing selection has its POI mode and selection mode reset.
        if (selectionState.current != null) {
            PoiSelection.setMode(null, null);
            selectionState.current.resetSelectionMode();
        }
        // Set to null before the listeners run, so any listener reading current already sees no
        // selection.
        selectionState.current = null;
        // Tells every selection listener that nothing is selected anymore
        final InnerArray listeners = selectionState.listeners;
        Objects.requireNonNull(listeners);
        for (int index = 0; index < listeners.size; index++) {
            ((Observable2.Listener) listeners.elements[index]).onUpdate(null);
        }
        // Runs after the listeners. resetMode with broadcast publishes a null snapshot, then the
        // menu hides and the selector deactivates before focusState reports false.
        poiFocus.resetMode(true);
        navigator.hide();
        deactivate();
        focusState.emit(false);
    }

    /**
     * Returns false only while inactive and true otherwise. A null POI (a click outside) or an
     * already focused POI takes the first branch; any other POI becomes the focus.
     */
    public final boolean selectObject(final ConfigPoint poi) {
        if (!selected) {
            return false;
        }
        if (poi == null || poi.state == PoiState.POI_FOCUS) {
            PoiViewport.applyPoiState(PoiState.POI_VISIBLE, true);
            if (poi == null) { // Click outside
                clearSelection();
            } else {
                // Tapping the focused POI again unfocuses it. If the menu is editable and visible
                // and the tapped POI has no external model, the POI where the selected Model3DObj
                // is placed is reapplied. Otherwise a selection with a target is cleared.
                poiFocus.resetMode(true);
                if (navigator.panel.current.isEditable() && navigator.getVisibility()) {
                    navigator.setMode(AccessoryMode.FREE);
                }
                final Selection selection = selectionState.current;
                final boolean isEditMode = selection.isEditable() && navigator.getVisibility();
                final boolean isPoiFrom = !poi.hasExternalModel() && selection.furniture instanceof Model3DObj;
                if (isEditMode && isPoiFrom) {
                    final Model3DObj selectedObject = (Model3DObj) selection.furniture;
                    applySelection(selectedObject.getParent().findPlacedObject(selectedObject), true);
                } else {
                    if (selection.getSelectionTarget() != null) {
                        clearSelection();
                    }
                }
            }
        } else {
            // Expects a current selection here. A CONFIG POI of an editable selection keeps POIs
            // visible; every other case puts the viewport in focus state.
            if (selectionState.current.isEditable() && poi.mode == ConfigPoint.ConfigMode.CONFIG) {
                PoiViewport.applyPoiState(PoiState.POI_VISIBLE, true);
            } else {
                PoiViewport.applyPoiState(PoiState.POI_FOCUS, true);
            }
            poiFocus.select(poi, true);
            navigator.onSelect(poi, false);
            // A POI carrying an external model also selects the object it was copied from.
            // allowManualDeselect is true only when that POI's root differs from the currently
            // selected object.
            if (poi.hasExternalModel()) {
                selectAndFocus(
                    poi.copiedFrom, null,
                    selectionState.getCurrentObject() != poi.getRootParent(),
                    null
                );
            }
        }
        return true;
    }

    public static boolean isSelectVisible(final Furniture2 object) {
        return object instanceof Model3DObj;
    }

    /**
     * Compares by identity and needs the selection to be a Model3DObj, so passing the same
     * non-model furniture twice gives false.
     */
    public static boolean isSameSelection(final Furniture2 selectable, final Furniture2 selection) {
        return isSelectVisible(selection) && selection == selectable;
    }

    /**
     * Does nothing when nothing is selected. reverseSelection picks toggling over applying for the
     * shared static selection mode. A null selectable keeps the current focused POI and menu
     * entry. Fades are then updated and the camera is unblocked.
     */
    public final void applySelection(final ConfigPoint selectable, final boolean forceUpdate) {
        final Selection selection = selectionState.current;
        if (selection == null) {
            return;
        }
        if (reverseSelection) {
            Selection.mode.selectionMode.applyToggle(selection);
        } else {
            Selection.mode.selectionMode.applySelection(selection);
        }
        if (selectable != null) {
            poiFocus.select(selectable, forceUpdate);
            navigator.onSelect(selectable, forceUpdate);
        }
        updateCamera();
        if (cameraRig.camera != null) {
            cameraRig.camera.setBlocked(false);
        }
    }

    /** Reapplies the current selection and its focused POI, e.g. after the selected object turned. */
    @Override
    public final void refresh() {
        applySelection(poiFocus.selected, false);
    }

    public final void updateCamera() {
        // Skips while any item is still animating, so a running fade is not restarted each frame,
        // and while nothing is selected (a request without UI activates and selects nothing).
        if (!zoomController.animatedItems.isEmpty() || !selected || selectionState.current == null
            || cameraRig.camera == null) return;
        // Fades the current selection's selectable items against the camera manipulator's camera.
        zoomController.fadeItems(
            cameraRig.camera.getCamera(),
            selectionState.current.getSelectableItems()
        );
    }

    /**
     * Returns without any change when the root's material offers no UI for config. Otherwise it
     * fades out, selects the root in the service and the scene, focuses the camera and applies the
     * selection's own target with a forced update.
     */
    public final void focusRoot(
        final Furniture2 root,
        final String menuId,
        final boolean allowManualDeselect,
        final ToolbarConfig config
    ) {
        if (!root.getPhysicsState().material.hasUi(config)) return;
        zoomController.fadeOutAll();
        selectionState.select(root, menuId, config);
        scene.select(root);
        focusCamera(allowManualDeselect);
        applySelection(selectionState.current.getSelectionTarget(), true);
    }

    /**
     * Returns early when the object's material offers no UI for config. A POI-only config selects
     * the root parent. Otherwise the parent is selected when the object's external model bounding
     * box is valid, and the object itself when it is not. The scene always receives the root
     * parent.
     */
    public final void selectAndFocus(
        final Model3DObj selectableObject,
        final String menuId,
        final boolean allowManualDeselect,
        final ToolbarConfig config
    ) {
        final Furniture2 item = selectableObject;
        final ToolbarConfig selectableConfig = item.getPhysicsState().material;
        if (!selectableConfig.hasUi(config)) return;
        final Furniture2 parent = selectableObject.getParent();
        // Read before the service selects anything new, so it can be compared with the new
        // selection afterwards.
        final Furniture2 previousSelection = selectionState.getCurrentObject();
        zoomController.fadeOutAll();
        if (selectableConfig.isPoiOnlyFor(config)) {
            selectionState.select(selectableObject.getRootParent(), menuId, config);
        } else {
            selectionState.select(
                selectableObject.getExternalModelBB().isValid() ? parent : selectableObject,
                menuId, config
            );
        }
        scene.select(selectableObject.getRootParent());
        // Uses the POI where the object sits in its parent, unless the selected furniture did not
        // change and a POI is already focused. So reselecting the same object keeps its focused
        // POI. A null POI forces an update.
        ConfigPoint lastPoi = parent.findPlacedObject(selectableObject);
        if (poiFocus.selected != null && previousSelection == selectionState.current.furniture) {
            lastPoi = poiFocus.selected;
        }
        focusCamera(allowManualDeselect);
        applySelection(
            lastPoi,
            item.getPhysicsState().forceUpdate
                || lastPoi == null
        );
    }

    /**
     * Needs a current selection. Nothing happens while the AR tracker is initialized and tracking.
     * The focus animation runs only on the camera screen, with a camera present, an animation mode
     * other than NONE and a valid world bounding box. A read-only selection also needs
     * allowManualDeselect.
     */
    public final void focusCamera(final boolean allowManualDeselect) {
        final Selection selection = selectionState.current;
        final Furniture2 selectable = selection.furniture;
        if (cameraRig.arTracker.initialized
            && cameraRig.arTracker.isTracking()) {
            return;
        }
        final CameraManipulator camera = this.cameraRig.camera;
        if (SceneManager.getCurrentScene().getTypeId() == CameraScreen.SCREEN_TYPE
            && camera != null
            && cameraRig.getAnimationCamMode() != CameraAnimator.AnimationCamMode.NONE
            && selectable.getWorldBoundingBox().isValid()
            && (selection.isReadOnly() && allowManualDeselect || !selection.isReadOnly())) {
            camera.runFocusFurniture(selectable);
        }
    }

    @Override
    public final Publisher.Predicate2<Referencer.Ticket> createTicketFilter() {
        // The touch handler acts as the filter on input tickets for objects.
        return eventSource;
    }

    /**
     * Activates and emits true before selecting, even if the selection later returns early for
     * lack of UI. A Model3DObj is selected directly. Other furniture is focused as a root when its
     * config is POI-only or first finds no Model3DObj; otherwise the Model3DObj found by first is
     * selected instead.
     */
    public final void selectWithOptions(
        final Furniture2 furniture,
        final String menuId,
        final ToolbarConfig config
    ) {
        activate();
        focusState.emit(true);
        if (furniture instanceof Model3DObj) {
            selectAndFocus((Model3DObj) furniture, menuId, true, config);
        } else {
            final ToolbarConfig currentSelectableConfig = furniture.getPhysicsState().material;
            final Model3DObj alternativeSelectable = (Model3DObj) furniture.first(obj -> isBasicItem((BasicObj) obj));
            if (currentSelectableConfig.isPoiOnlyFor(config) || alternativeSelectable == null) {
                focusRoot(furniture, menuId, true, config);
            } else {
                selectAndFocus(alternativeSelectable, menuId, true, config);
            }
        }
    }

    /**
     * Any selection not holding a Model3DObj, including null, publishes an empty ProcessKey.
     */
    private static void publishSelection(final Selection selection) {
        final ProcessChain.ProcessKey event;
        if (selection != null && isSelectVisible(selection.furniture)) {
            event = new ProcessChain.ProcessKey((Model3DObj) selection.furniture);
        } else {
            event = new ProcessChain.ProcessKey();
        }
        selectionEvents.emit(event);
    }
}
