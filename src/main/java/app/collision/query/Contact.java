/*
 * Holds the state of one query that a ConstraintGroup visits: the mode, the target furniture, the
 * collected items, a counter, a finished flag and a parent group that the visit may fill in. apply
 * runs a GETTER query for a furniture piece and moves whichever group the visit leaves in parent.
 */
package app.collision.query;

import app.math.vector.Vector32;
import app.placement.MoveInteraction;
import app.scene4.Furniture2;

import collection.InnerArray;

import app.collision.graph.ConstraintGroup;

public final class Contact {
    public boolean finished;
    public ConstraintGroup parent;
    public Furniture2 target;
    public final InnerArray<Furniture2> items = new InnerArray<>();
    public ContactMode mode;
    public int count = 0;

    public enum ContactMode {
        CONTAIN,
        DEGREE,
        GETTER,
        GATHER
    }

    /**
     * Both the query state and parent are cleared before the visit, so a parent left by an earlier
     * query is never moved; if the visit records no parent, nothing moves.
     */
    public final void apply(Vector32 offset, Furniture2 furniture, ConstraintGroup group, boolean active, Vector32 destination, MoveInteraction moveInteraction) {
        reset();
        this.parent = null;
        this.mode = ContactMode.GETTER;
        this.target = furniture;
        group.reset();
        group.visit(this);
        ConstraintGroup parentGroup = this.parent;
        if (parentGroup != null) {
            parentGroup.move(offset, active, destination, moveInteraction);
        }
    }

    public final void reset() {
        this.items.clear();
        this.finished = false;
        this.count = 0;
    }
}
