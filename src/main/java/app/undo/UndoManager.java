/*
 * Tracks an editable polygon's points together with undo and redo stacks of PolygonStep objects,
 * and reports which actions are available. execute applies a step to the PointList under lock.
 * When the step succeeds and add is set, it pushes the step, which clears redo and calls
 * notifyState. notifyState sends the listener the set of available actions only when that set has
 * changed, then always sends the current points. serialize and parse convert points to and from an
 * "x:y;" text form.
 */
package app.undo;

import app.polygon2.PolygonStep;
import event.Observable2;
import app.math.vector.Vector22;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class UndoManager implements Observable2<Void> {

    public final Object lock;
    public final PointList pointList;
    /**
     * The newest step comes first; addFirst with removeLast keeps the stack bounded.
     */
    public final LinkedList<PolygonStep> undoStack;
    public final LinkedList<PolygonStep> redoStack;
    /**
     * Null until the first notification, so the first notification always calls apply.
     */
    public ArrayList<HistoryListener.Action> lastActions;
    public HistoryListener listener;

    public UndoManager() {
        lock = new Object();
        pointList = new PointList();
        undoStack = new LinkedList<>();
        redoStack = new LinkedList<>();
    }

    // Writes "x:y;" per point; empty when there are fewer than minCount points.
    public static String serialize(List<Vector22> points, int minCount) {
        final StringBuilder builder = new StringBuilder(60);
        // E.g. two points with minCount 3 produce an empty string.
        if (points.size() >= minCount) {
            for (Vector22 point : points) {
                builder.append(point.x).append(":").append(point.y).append(";");
            }
        }
        return builder.toString();
    }

    public static List<Vector22> parse(String value) {
        final ArrayList<Vector22> points = new ArrayList<>();
        // split drops trailing empty strings, so "1.0:2.0;" gives one point; an empty string gives
        // one empty token, and Float.parseFloat throws NumberFormatException on it.
        for (String splitted : value.split(";")) {
            final String[] xy = splitted.split(":");
            points.add(new Vector22(Float.parseFloat(xy[0]), Float.parseFloat(xy[1])));
        }
        return points;
    }

    public void push(PolygonStep step, boolean clear) {
        // execute calls this while holding lock; push takes no lock itself.
        undoStack.addFirst(step);
        // The undo history keeps at most this many steps.
        final int index = 40;
        // E.g. the 41st push drops the oldest step.
        if (undoStack.size() > index) {
            undoStack.removeLast();
        }
        // With clear false, existing redo steps are kept.
        if (clear) {
            redoStack.clear();
        }
        notifyState();
    }

    public boolean hasPoints() {
        synchronized (lock) {
            return !pointList.points.isEmpty();
        }
    }

    public boolean canRedo() {
        synchronized (lock) {
            return !redoStack.isEmpty();
        }
    }

    public boolean canUndo() {
        synchronized (lock) {
            return !undoStack.isEmpty();
        }
    }

    public void execute(PolygonStep operation, boolean add) {
        synchronized (lock) {
            // A step that fails, or one run with add false, is not recorded and triggers no
            // notifyState here.
            if (operation.apply(pointList)) {
                if (add) {
                    push(operation, true);
                }
            }
        }
    }

    // Returns a copy of the points, closed with the first point when it forms a polygon.
    public List<Vector22> getPoints() {
        // Copies the list but shares the Vector22 objects, so the closing point is the same object
        // as the first one.
        final ArrayList<Vector22> points = new ArrayList<>(pointList.points);
        // E.g. three points come back as four, with the last equal to the first; one or two points
        // come back unchanged.
        if (points.size() > 2) {
            points.add(points.get(0));
        }
        return points;
    }

    public void notifyState() {
        if (listener == null) {
            return;
        }
        final ArrayList<HistoryListener.Action> actions = new ArrayList<>();
        if (canUndo()) {
            actions.add(HistoryListener.Action.UNDO);
        }
        if (canRedo()) {
            actions.add(HistoryListener.Action.REDO);
        }
        if (hasPoints()) {
            actions.add(HistoryListener.Action.CLEAR_ALL);
        }
        if (pointList.points.size() >= 3) {
            actions.add(HistoryListener.Action.VALIDATE);
        }
        // Lists compare by order and contents, and actions are always added in the same order, so
        // equal action sets compare equal.
        if (!actions.equals(lastActions)) {
            lastActions = actions;
            listener.apply(actions.toArray(new HistoryListener.Action[0]));
        }
        // Sends the live point list rather than a copy.
        listener.setPoints(pointList.points);
    }

    public int indexNear(Vector22 point, float tolerance) {
        final PointList list = pointList;
        // Returns the first index within tolerance, not the nearest one, or -1 if none is within
        // it; it reads without taking lock.
        for (int i = 0; i < pointList.points.size(); i++) {
            if (list.points.get(i).distanceTo(point) <= tolerance) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void subscribe(Listener<Void> callback) {
        // Subscribers hear about point changes only, not about changes to the undo or redo stacks.
        pointList.subscribe(callback);
    }
}
