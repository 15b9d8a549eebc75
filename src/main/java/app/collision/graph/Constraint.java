package app.collision.graph;

import app.math.vector.Vector32;

/**
 * A link between two groups of furniture standing close together: offset goes from the bounds of
 * from's members to the furniture of to (on its dominant axis). The link is held by both groups.
 */
public class Constraint {
    public ConstraintGroup from;
    public ConstraintGroup to;
    public Vector32 offset;

    public Constraint(final ConstraintGroup from, final ConstraintGroup to) {
        this.from = from;
        this.to = to;
    }

    /** The group at the other end of the link, seen from group. */
    public final ConstraintGroup other(final ConstraintGroup group) {
        return group == from ? to : from;
    }
}
