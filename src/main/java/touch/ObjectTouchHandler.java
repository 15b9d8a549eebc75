/*
 * Decides what a touch does to object selection and returns true when the touch is consumed. While
 * a selection context is open, a touched config point wins outright. Empty touches and POI hits
 * clear the selection. Otherwise the touched furniture's root, its physics state and the current
 * selection decide whether the selection is kept, cleared or replaced through the ObjectSelector.
 * TouchSnapshot records a touched config point, and TouchAction names the kind of action.
 */
package touch;

import app.ar.screen.ArScreenRenderer;

import app.events.ObjectSelector;
import app.events.SelectionFocus;

import app.manipulation.ToolbarConfig;

import app.scene.ManipulatorSettings;

import app.scene4.Furniture2;
import app.scene4.Model3DObj;

import app.scene6.ModelSettings;

import app.selection3.PoiSelection;

import collection.InnerArray;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Referencer;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.TrackballManipulator;

import event.Publisher;

import intersection.IntersectionUtils.IntersectionResult;

import poi.ConfigPoint;
import poi.PoiObject;
import poi.PoiObject.PoiState;

import selection.Selection;
import selection.SelectionService;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public final class ObjectTouchHandler implements Publisher.Predicate2 {
    public final SelectionService context;
    public final ObjectSelector selector;

    public ObjectTouchHandler(
        final ObjectSelector selector,
        final SelectionService context
    ) {
        this.selector = selector;
        this.context = context;
    }

    @Override
    public boolean test(final Object obj) {
        final Referencer.Ticket ticket = (Referencer.Ticket)obj;
        // With a selection context open, a touched config point takes priority and its selection
        // result is returned directly.
        if (this.context.current != null) {
            for (final BasicObj o : ticket.intersectedSimpleObj()) {
                if (o instanceof ConfigPoint) {
                    return this.selector.selectObject((ConfigPoint)o);
                }
            }
        }
        // A touch with no hit, or whose ticket entry hits a PoiObject, clears the selection and is
        // not consumed.
        if (ticket.isEmpty()
            || ticket.object().getIntersectedObj() instanceof PoiObject)
        {
            this.selector.clearSelection();
            return false;
        }
        // bit 0x40 of the screen flags suppresses selection
        if ((ArScreenRenderer.flags & 0x40) == 64) {
            return false;
        }
        final Referencer.Ticket.TicketEntry entry = ticket.object();
        final BasicObj basicObj = entry.getIntersectedObj();
        // The hit object's parent must be a Furniture2 or the cast throws ClassCastException. Its
        // root parent supplies the physics state and the toolbar config.
        final Furniture2 selected = (Furniture2)basicObj.getParent();
        final Furniture2 parent =
            selected.getRootParent();
        final ModelSettings physicsState =
            parent.getPhysicsState();
        final ToolbarConfig currentMode =
            physicsState.material;
        final ToolbarConfig t;
        // An open selection context uses the POI selection's mode instead of the furniture's own
        // toolbar config.
        if (this.context.current != null) {
            t = PoiSelection.currentMode;
        }
        else {
            t = currentMode;
        }
        // Looks for any placed config point that is not POI_UNVISIBLE. With none, and no toolbar
        // in mode t, the selection is cleared.
        boolean hasPoints = false;
        final Iterator<ConfigPoint> points =
            parent.getPlacedObjectsFiltered().iterator();
        while (points.hasNext()) {
            if (points.next().state != PoiState.POI_UNVISIBLE) {
                hasPoints = true;
                break;
            }
        }
        if (!hasPoints && !t.hasToolbar()) {
            this.selector.selectObject(null);
            return false;
        }
        final boolean hasLocalSelection;
        final Selection current = this.context.current;
        final Furniture2 targetObj;
        if (current != null) {
            targetObj = current.furniture;
        }
        else {
            targetObj = null;
        }
        // True when the touched furniture and the current selection share a root parent.
        hasLocalSelection = targetObj != null
            && (selected.getRootParent() == targetObj.getRootParent());
        final IntersectionResult intersection1 =
            (IntersectionResult)entry.getIntersection();
        final String nodeId = intersection1.nodeId;
        // A non-null targetObj means current is non-null here. The node matches when the touched
        // node id equals the selection's zone id.
        final boolean hasNodeSelection =
            targetObj != null && nodeId.equals(this.context.current.zoneId);
        // A command is allowed only on the furniture already selected. When its physics state is
        // marked selected, the touched node must also match.
        final boolean canCommand =
            selected == targetObj
                && (!physicsState.selected || hasNodeSelection);
        final boolean allowInput;
        // allowInput lets a touch go on when nothing is selected yet. It is true only for a long
        // click on furniture whose physics state has mirrorY set.
        if (ticket.isLongClick() && physicsState.mirrorY) {
            allowInput = true;
        }
        else {
            final TrackballManipulator.Sensibility sensibility =
                ManipulatorSettings.sensibility;
            allowInput = false;
        }
        final boolean isSimpleMaterial = !currentMode.isPoiOnly();
        final SelectionFocus snapshot1 = this.selector.poiFocus;
        final ConfigPoint point2 = snapshot1.selected;
        final boolean pointMatch =
            point2 != null && (point2.copiedFrom == selected);
        // Touching the selected furniture again, when the focused point was copied from it, keeps
        // the selection and consumes the touch. The focused point is re-selected when it is in
        // POI_FOCUS, a toolbar exists and it has no external model.
        if (this.selector.selected && canCommand && pointMatch) {
            final ObjectSelector selector = this.selector;
            if (selector.poiFocus.mode == PoiState.POI_FOCUS
                && t.hasToolbar()
                && !selector.poiFocus.selected
                    .hasExternalModel())
            {
                this.selector
                    .selectObject(selector.poiFocus.selected);
            }
            return true;
        }
        // In a mode that is not POI-only, touching anything outside the current selection's root
        // clears the selection.
        if (isSimpleMaterial && this.selector.selected && !hasLocalSelection) {
            this.selector.selectObject(null);
            return false;
        }
        if (!this.selector.selected && !allowInput) {
            return false;
        }
        final IntersectionResult detail =
            (IntersectionResult)entry.getIntersection();
        Model3DObj chosen = null;
        // A standalone Model3DObj is chosen directly. Otherwise, when mode t is not POI-only and
        // the physics state is visible, the room root is chosen if it is a Model3DObj. A touch
        // outside the current selection's root chooses nothing.
        if (this.context.current == null
            || parent.getRootParent()
                == this.context.current.furniture.getRootParent())
        {
            if (selected instanceof Model3DObj
                && ((Model3DObj)selected).isStandalone)
            {
                chosen = (Model3DObj)selected;
            }
            else if (!t.isPoiOnly() && physicsState.visible) {
                final Furniture2 rootIfRoom = selected.getRootIfRoom();
                if (rootIfRoom instanceof Model3DObj) {
                    chosen = (Model3DObj)rootIfRoom;
                }
            }
        }
        final Model3DObj n;
        // Outside POI-only mode, a chosen model that its parent cannot find among its placed
        // objects is dropped.
        if (chosen != null
            && !t.isPoiOnly()
            && chosen.getParent().findPlacedObject(chosen) == null)
        {
            n = null;
        }
        else {
            n = chosen;
        }
        // Without a chosen model the touched root parent is selected, together with the hit node
        // id.
        final Furniture2 n2 = (n != null) ? n : parent;
        final String nodeId2 = detail.nodeId;
        this.selector.selectWithOptions(n2, nodeId2, null);
        return true;
    }

    /**
     * Serializable record of a touched point; nodeRootId is -1 when the point's parent is not a
     * Model3DObj.
     */
    public static final class TouchSnapshot implements Serializable {
        /**
         * Holds the node ids. The first constructor uses a one-element InnerArray, and the second
         * uses the point's own data tags.
         */
        public final InnerArray nodeId;
        public final long nodeRootId;
        public final long rootId;
        public final List<String> recentUsers;
        public final boolean isVisible;
        public final TouchAction action;

        /**
         * Snapshot for shading one node: it starts an empty user list and records SHADE as the
         * action.
         */
        public TouchSnapshot(final String nodeId, final ConfigPoint selected) {
            this.nodeId = new InnerArray<>(nodeId);
            this.recentUsers = new InnerArray<>();
            selected.getName();
            this.nodeRootId = ((selected.getParent() instanceof Model3DObj))
                ? (selected.getParent().furnitureId)
                : (-1L);
            // rootId comes from the root parent's furnitureId, even when nodeRootId is -1.
            this.rootId = selected.getRootParent().furnitureId;
            this.isVisible = selected.data.enabled;
            selected.getPosition();
            selected.getRotation();
            this.action = TouchAction.SHADE;
        }

        public TouchSnapshot(
            final ConfigPoint selected,
            final TouchAction action
        ) {
            // Both lists are the point's own objects, not copies, so later changes to them show in
            // the snapshot.
            this.nodeId = selected.data.tags;
            this.recentUsers = selected.anchorNames;
            selected.getName();
            this.nodeRootId = ((selected.getParent() instanceof Model3DObj))
                ? (selected.getParent().furnitureId)
                : (-1L);
            this.rootId = selected.getRootParent().furnitureId;
            this.isVisible = selected.data.enabled;
            selected.getPosition();
            selected.getRotation();
            this.action = action;
        }
    }

    public enum TouchAction {
        SHADE,
        REPLACE,
        ADD,
        DELETE,
        POI_CLASSIC,
        ;
    }
}
