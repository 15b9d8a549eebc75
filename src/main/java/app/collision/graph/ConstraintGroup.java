package app.collision.graph;

import app.collision.query.Contact;
import app.math.vector.Vector32;
import app.placement.MoveInteraction;
import app.scene4.Furniture2;

import collection.InnerArray;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Furniture placed together (members) and its links to the groups of the furniture standing
 * close to it. A query (visit) walks every group reachable through the links once; reset makes
 * them all walkable again. get() gives the members, as the links' ends are read.
 */
public class ConstraintGroup implements Supplier<InnerArray<Furniture2>> {
    public InnerArray<Furniture2> members = new InnerArray<>();
    public final InnerArray<Constraint> constraints = new InnerArray<>();
    /** Set once a query has reached this group, until the next reset. */
    public boolean visited;

    @Override
    public final InnerArray<Furniture2> get() {
        return members;
    }

    /** Every group reachable from this one may be visited again. */
    public final void reset() {
        final Set<ConstraintGroup> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        final ArrayDeque<ConstraintGroup> pending = new ArrayDeque<>();
        pending.add(this);
        while (!pending.isEmpty()) {
            final ConstraintGroup group = pending.pop();
            if (!seen.add(group)) {
                continue;
            }
            group.visited = false;
            for (final Constraint constraint : group.constraints) {
                pending.add(constraint.other(group));
            }
        }
    }

    /**
     * Runs the query on this group and the groups linked to it, until it is finished. CONTAIN and
     * GETTER stop at the group holding the target (parent); DEGREE also counts that group's links;
     * GATHER collects the members of every group.
     */
    public final void visit(final Contact contact) {
        if (visited || contact.finished) {
            return;
        }
        visited = true;
        if (contact.mode == Contact.ContactMode.GATHER) {
            for (final Furniture2 member : members) {
                if (!contact.items.contains(member)) {
                    contact.items.add(member);
                }
            }
        } else if (members.contains(contact.target)) {
            contact.parent = this;
            if (contact.mode == Contact.ContactMode.DEGREE) {
                contact.count = constraints.size;
            }
            contact.finished = true;
            return;
        }
        for (final Constraint constraint : constraints) {
            constraint.other(this).visit(contact);
        }
    }

    /**
     * Moves this group's members by offset, through physics when active; the other groups stay
     * where they are. destination is the correction the caller measured between the two sides; the
     * move itself is offset.
     */
    public final void move(final Vector32 offset, final boolean active, final Vector32 destination,
                           final MoveInteraction moveInteraction) {
        moveInteraction.moveObjects(members, offset, active);
    }
}
