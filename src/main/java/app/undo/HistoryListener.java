/*
 * Receives the undo actions currently available and the current points from UndoManager.
 */
package app.undo;

import app.math.vector.Vector22;

import java.util.List;

public interface HistoryListener {

    void apply(Action ...action);

    void setPoints(List<Vector22> points);

    enum Action {
        CLEAR_ALL, UNDO, REDO, VALIDATE
    }
}
