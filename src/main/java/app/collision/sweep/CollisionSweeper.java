/*
 * Builds a tree of ConstraintGroups outward from a starting group. sweep merges the bounds of the
 * group's members and finds nearby pieces that are neither rooms nor members. It gives each piece
 * its own one-member child group, joined to the current group by a Constraint that carries a
 * flattened offset from the merged centre. It then recurses into every child. One Contact instance
 * is reset and reused for every containment check.
 */
package app.collision.sweep;

import app.collision.query.Contact;
import app.geometry.OrientedBox;
import app.math.vector.Vector32;
import app.placement.MoveInteraction;
import app.scene4.Furniture2;

import collection.InnerArray;

import app.collision.graph.Constraint;
import app.collision.graph.ConstraintGroup;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class CollisionSweeper {
    public final Contact contacts = new Contact();
    public final ConstraintGroup group = new ConstraintGroup();
    public MoveInteraction shape;
    public final Vector32 scratch;

    public CollisionSweeper() {
        this.scratch = new Vector32(0.0f, 0.0f, 0.0f);
    }

    /**
     * Links every piece of furniture lying within 50 units of the group's bounds, and not yet
     * contained by the group, as a child group, then sweeps each new child group recursively.
     */
    public final void sweep(ConstraintGroup current, Collection<Furniture2> members, Iterable<Furniture2> iterable) {
        // Accumulation starts from a reset box, so only the current members' world boxes shape the
        // merged bounds.
        OrientedBox bounds = new OrientedBox();
        bounds.reset();
        Iterator<Furniture2> it = members.iterator();
        while (it.hasNext()) {
            bounds.unionWith(it.next().getWorldBoundingBox());
        }
        OrientedBox other = new OrientedBox();
        Object[] children = new Object[16];
        int i = 0;
        for (Furniture2 furniture : iterable) {
            // Rooms and current members are skipped, so a piece is never linked as a child of its
            // own group.
            if (!furniture.isARoom() && !members.contains(furniture)) {
                other.set(furniture.getWorldBoundingBox());
                // The length of the contact vector is compared inclusively: a length of 50.0 links
                // the piece, 50.1 does not.
                if (bounds.getContactPoint(other).len() <= 50.0f) {
                    Vector32 positionVector = furniture.getWorldBoundingBox().getCenter();
                    Vector32 center = bounds.getCenter();
                    // positionVector becomes the offset from the merged bounds' centre to the
                    // piece's box centre.
                    positionVector.subtract(center.x, center.y, center.z);
                    // Keep only the dominant axis of the offset when one clearly outweighs the other
                    switch (furniture.getOrientation()) {
                        // Floor pieces lose the y component. If the offset's projection on the y
                        // axis is more than twice its projection on x (for example 5 against 2),
                        // the offset is replaced by the y axis scaled by the offset, and likewise
                        // for x. A ratio of two or less (for example 4 against 2) keeps the
                        // flattened offset unchanged.
                        case floor:
                            positionVector.y = 0.0f;
                            if (Math.abs(positionVector.dot2(bounds.getAxisY())) > Math.abs(positionVector.dot2(bounds.getAxisX())) * 2.0f) {
                                Vector32 axis = bounds.getAxisY();
                                axis.scale(positionVector.x, positionVector.y, positionVector.z);
                                positionVector.cpy(axis);
                                break;
                            } else if (Math.abs(positionVector.dot2(bounds.getAxisX())) > Math.abs(positionVector.dot2(bounds.getAxisY())) * 2.0f) {
                                Vector32 axis = bounds.getAxisX();
                                axis.scale(positionVector.x, positionVector.y, positionVector.z);
                                positionVector.cpy(axis);
                                break;
                            }
                            break;
                        // Wall pieces lose the z component and compare the y and z axes with the
                        // same two-to-one rule.
                        case wall:
                            positionVector.z = 0.0f;
                            if (Math.abs(positionVector.dot2(bounds.getAxisY())) > Math.abs(positionVector.dot2(bounds.getAxisZ())) * 2.0f) {
                                Vector32 axis = bounds.getAxisY();
                                axis.scale(positionVector.x, positionVector.y, positionVector.z);
                                positionVector.cpy(axis);
                                break;
                            } else if (Math.abs(positionVector.dot2(bounds.getAxisZ())) > Math.abs(positionVector.dot2(bounds.getAxisY())) * 2.0f) {
                                Vector32 axis = bounds.getAxisZ();
                                axis.scale(positionVector.x, positionVector.y, positionVector.z);
                                positionVector.cpy(axis);
                                break;
                            }
                            break;
                        // Pieces on both floor and wall keep only the x component of the offset.
                        case floor_and_wall:
                            positionVector.z = 0.0f;
                            positionVector.y = 0.0f;
                            break;
                    }
                    // A CONTAIN query for this piece over the current group; if the visit marks it
                    // finished, no child group is created.
                    Contact contact = this.contacts;
                    contact.reset();
                    contact.mode = Contact.ContactMode.CONTAIN;
                    contact.target = furniture;
                    current.reset();
                    current.visit(contact);
                    if (!contact.finished) {
                        ConstraintGroup child = new ConstraintGroup();
                        child.members = new InnerArray<>(furniture);
                        Constraint link = new Constraint(current, child);
                        link.offset = positionVector;
                        // The same link object goes on both ends, and the contains checks keep an
                        // equal link from being stored twice on either group.
                        if (!current.constraints.contains(link)) {
                            current.constraints.add(link);
                        }
                        if (!child.constraints.contains(link)) {
                            child.constraints.add(link);
                        }
                        // The local child buffer grows by 1.75 times when full, for example from
                        // 16 slots to 28, with a floor of 8 slots; every existing entry is copied
                        // because the new size exceeds i.
                        if (i == children.length) {
                            int max = Math.max(8, (int) (i * 1.75f));
                            Object[] grown = new Object[max];
                            for (int j = 0; j < Math.min(i, max); j++) {
                                grown[j] = children[j];
                            }
                            i = Math.min(i, max);
                            children = grown;
                        }
                        int next = i + 1;
                        children[i] = child;
                        i = next;
                    }
                }
            }
        }
        // Recursion starts only after the scan has finished with the shared Contact. Each child is
        // swept with its single member as the seed, against the same iterable.
        for (int j = 0; j < i; j++) {
            if (j >= i) {
                throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
            }
            ConstraintGroup child = (ConstraintGroup) children[j];
            sweep(child, (Collection) child.members, iterable);
        }
    }
}
