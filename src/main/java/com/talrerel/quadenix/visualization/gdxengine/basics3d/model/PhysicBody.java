/*
 * Gives scene bodies a physic mode, registers physical ones in the shared Referencer body list,
 * and moves or rotates them while correcting for collisions with other bodies. applyMagnetism and
 * alignBehind compute a correction vector, the first through getClosestFurniture and the second
 * from ray casts, and both hand it to translateBodyPosition. translateBodyPosition shifts a copy
 * of the physic form, pushes it out of each contact through rectifyPosition, and only then calls
 * setPosition. applyBodyRotation tries a rotation on a copied form, limits the angle, and rotates
 * only if the result collides with nothing. physicMode picks the form used and controls
 * registration, while orientation decides which contact axis is ignored.
 */
package com.talrerel.quadenix.visualization.gdxengine.basics3d.model;

import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;

import app.geometry.ConvexHull;
import app.geometry.Form;
import app.geometry.OrientedBox;
import app.geometry.ShapeGroup;

import app.geometry2.Plane2;
import app.geometry2.Ray2;

import app.iterable.MappedIterable;
import app.iterable.PredicateFilteredIterable;
import app.iterable.Reductions;

import app.math.quaternion.Quaternion2;

import app.quadenix.scene.FactoryKind;

import physics.PhysicMode;

import collection.InnerArray;

import ecs.Entity;

import math.Matrix42;

import util.AppUtils;

import app.math.vector.Vector32;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A physical body.
 */
public abstract class PhysicBody extends Pickable {

  /**
   * Maximum number of iterations when trying to solve the collision test.
   */
  private static final int MAX_ITERATION = 50;

  /**
   * Maximum distance at which the magnetism effect will be applied.
   */
  private static final float MAGNETISM_DISTANCE =
    100;

  /**
   * The orientation of the body.
   */
  private Model3D.Orientation orientation;

  /**
   * Temporary quaternion.
   */
  private final Quaternion2 tmpQuaternion = new Quaternion2();

  /**
   * Physic mode.
   */
  private PhysicMode physicMode;

  /**
   * When set true on a body that has no physic, setPhysicalSupport also switches the body to
   * BOX_COLLISION, which registers it.
   */
  private boolean isPhysicalSupport;

  /**
   * Creates a new entity from an existing source.
   *
   * @param source The source entity.
   */
  public PhysicBody(final Entity source) {
    // A new body starts in NO_PHYSIC and is not in the Referencer list until setPhysicMode gives
    // it a physical mode.
    super(source);
    this.physicMode =
      PhysicMode.NO_PHYSIC;
    // floor makes getClosestFurniture drop the y component of each contact.
    this.orientation =
      Model3D.Orientation.floor;
  }

  /**
   * Getter for the nearest {@link PhysicBody} from this one.
   *
   * @param furnitures The entity list from which to get the closest one.
   * @param distance   Here the corrected position will be stored.
   * @return the closest {@link PhysicBody}, or {@code null} if none.
   */
  private PhysicBody getClosestFurniture(
    final Iterable<? extends PhysicBody> furnitures,
    final Vector32 distance
  ) {
    // The length of this box's extents acts as this body's radius in the hull proximity test
    // below.
    final OrientedBox thisBoundingBox =
      getWorldBoundingBox();
    final Vector32 axis_length =
      thisBoundingBox.getExtents();
    final Vector32 contact = new Vector32(
      0,
      0,
      0
    );
    // Stays null, with distance left infinite, when no candidate yields a finite contact.
    PhysicBody toReturn = null;
    /* Search for the closest physic body. */
    distance.set(
      Float.POSITIVE_INFINITY,
      Float.POSITIVE_INFINITY,
      Float.POSITIVE_INFINITY
    );
    // contact is reset to infinity for each candidate, so a candidate with no usable form fails
    // the finiteness test and is skipped.
    for (final PhysicBody otherBody : furnitures) {
      contact.set(
        Float.POSITIVE_INFINITY,
        Float.POSITIVE_INFINITY,
        Float.POSITIVE_INFINITY
      );
      // Only BOX_COLLISION candidates use the box-to-box contact point; every other mode,
      // NO_PHYSIC included, takes the hull search path.
      if (otherBody.physicMode == PhysicMode.BOX_COLLISION) {
        final OrientedBox otherOBB =
          otherBody.getWorldBoundingBox();
        if (otherOBB != null) {
          contact.cpy(thisBoundingBox.getContactPoint(otherOBB));
        }
      } else {
        final ConvexHull otherHull = otherBody.getWorldHull();
        if (otherHull != null) {
          final Vector32 other_offset = otherHull.offset;
          // The length of the other hull's offset serves as that hull's approximate radius.
          final float other_length = new Vector32(other_offset).len();

          // Only hulls whose positions lie within 1.5 times the sum of both radii are searched;
          // radii 2 and 3 give a cut-off distance of 7.5.
          if (getWorldHull().position.distance(otherHull.position) <=
            (axis_length.len() + other_length) * 1.5F) {
            final ConvexHull thisHull = getWorldHull();
            // The vertices list of this world hull is cleared and reused as the working simplex of
            // the search.
            thisHull.vertices.clear();
            final Vector32 d = otherHull.position;
            Vector32 orient0 =
              new Vector32(d);
            orient0.subtractVec(thisHull.position);
            orient0.nor();

            final ArrayList<Vector32> A = new ArrayList<>();
            final ArrayList<Vector32> B = new ArrayList<>();
            // A and B are passed to every supportPoint call and are read below as the two point
            // sets whose pairwise differences are tried as alternative vertices.
            final Vector32 firstPoint =
              thisHull.supportPoint(
                otherHull,
                orient0,
                A,
                B
              );
            thisHull.vertices.add(firstPoint);

            // Reversing the direction gives the opposite extreme, so the simplex starts as a
            // segment.
            orient0.scale(-1.0f);
            final Vector32 secondPoint =
              thisHull.supportPoint(
                otherHull,
                orient0,
                A,
                B
              );
            thisHull.vertices.add(secondPoint);
            thisHull.finishEdge(orient0);
            // temp records every vertex used so far, so the pairwise search below never picks one
            // of them again.
            List<Vector32> temp =
              new ArrayList<>(thisHull.vertices);

            float sum = 0;
            int count = 0;

            // The search is capped at 10 passes; when the cap is reached, orient0 becomes infinite
            // and the candidate is rejected by the finiteness test.
            while (true) {
              if (count >= 10) {
                orient0 = new Vector32(
                  Float.POSITIVE_INFINITY,
                  Float.POSITIVE_INFINITY,
                  Float.POSITIVE_INFINITY
                );
                break;
              }
              // A zero direction ends the search; the edge or triangle is finished, and the zero
              // vector becomes the contact.
              if (orient0.isZero()) {
                if (thisHull.vertices.size() == 2) {
                  thisHull.finishEdge(orient0);
                } else {
                  thisHull.finishTriangle(orient0);
                }
                break;
              }
              // Keeps the search direction pointing away from the first simplex vertex.
              if (orient0.dot2(thisHull.vertices.get(0)) > 0) {
                orient0.scale(-1.0f);
              }
              Vector32 w = thisHull.supportPoint(
                otherHull,
                orient0,
                A,
                B
              );
              // Walks every pair (i, j) row by row, keeping the shortest difference that is not in
              // temp and is shorter than w; with 2 and 3 points, 6 differences are tried.
              if (A.size() > 1 && B.size() > 1) {
                int i = 0;
                int j = 0;
                while (i < A.size() && j < B.size()) {
                  final Vector32 a = new Vector32(A.get(i));
                  a.subtractVec(B.get(j));
                  if (!temp.contains(a) && a.len() < w.len()) {
                    w = a;
                  }
                  if (++i == A.size()) {
                    i = 0;
                    ++j;
                  }
                }
              }
              // delta is how far the new point reaches along the search direction.
              final float delta = w.dot2(orient0);
              Vector32 prevVertex;
              // prevVertex is the simplex vertex closest to the origin; with two vertices of equal
              // length, the second one is chosen.
              if (thisHull.vertices.size() == 3) {
                final float len0 = thisHull.vertices.get(0).len();
                final float len1 = thisHull.vertices.get(1).len();
                final float len2 = thisHull.vertices.get(2).len();
                if (len0 <= len1 && len0 <= len2) {
                  prevVertex =
                    new Vector32(thisHull.vertices.get(0));
                } else if (len1 <= len0 && len1 <= len2) {
                  prevVertex =
                    new Vector32(thisHull.vertices.get(1));
                } else if (len2 <= len1 && len2 <= len0) {
                  prevVertex =
                    new Vector32(thisHull.vertices.get(2));
                } else {
                  prevVertex = new Vector32(
                    0,
                    0,
                    0
                  );
                }
              } else if (thisHull.vertices.size() == 2) {
                if (thisHull.vertices.get(0).len() <
                  thisHull.vertices.get(1).len()) {
                  prevVertex =
                    new Vector32(thisHull.vertices.get(0));
                } else {
                  prevVertex =
                    new Vector32(thisHull.vertices.get(1));
                }
              } else {
                prevVertex = new Vector32(
                  0,
                  0,
                  0
                );
              }
              float prev = prevVertex.dot2(orient0);
              // gap is the progress of the new point over the nearest vertex along the direction;
              // a gap equal to the previous pass's gap means the search has stalled.
              float gap = delta - prev;
              // When stalled, the full Minkowski difference is built, ordered by length and then
              // by x, y and z, and its three shortest distinct differences become the triangle.
              // it.next needs at least three distinct differences and throws
              // NoSuchElementException with fewer.
              if (gap == sum) {
                final TreeSet<Vector32> tempSet =
                  new TreeSet<>((a, b) -> a.len() != b.len() ? Float.compare(a.len(), b.len())
                    : a.x != b.x ? Float.compare(a.x, b.x)
                    : a.y != b.y ? Float.compare(a.y, b.y) : Float.compare(a.z, b.z));
                /* Full Minkowski difference of both hulls. */
                final InnerArray thisPoints = thisHull.points;
                for (int iA = 0; iA < thisPoints.size; iA++) {
                  final Vector32 vA = (Vector32) thisPoints.elements[iA];
                  final InnerArray otherPoints = otherHull.points;
                  for (int iB = 0; iB < otherPoints.size; iB++) {
                    final Vector32 vB = (Vector32) otherPoints.elements[iB];
                    final Vector32 diff = new Vector32(vA);
                    diff.subtractVec(vB);
                    tempSet.add(diff);
                  }
                }
                thisHull.vertices.clear();
                final Iterator<Vector32> it =
                  tempSet.iterator();
                thisHull.vertices.add(it.next());
                thisHull.vertices.add(it.next());
                thisHull.vertices.add(it.next());
                thisHull.finishTriangle(orient0);
                break;
              }
              // A gap below one unit counts as converged.
              if (Math.abs(gap) < 1.0f) {
                break;
              }
              // Once the simplex has three vertices, w replaces the longest vertex, and only when
              // w is not longer than that vertex; otherwise the triangle is kept unchanged.
              if (!thisHull.vertices.contains(w)) {
                if (thisHull.vertices.size() < 3) {
                  thisHull.vertices.add(w);
                } else if (w.len() <= thisHull.vertices.get(
                  0).len() &&
                  thisHull.vertices.get(0).len() >=
                    thisHull.vertices.get(1).len() &&
                  thisHull.vertices.get(0).len() >=
                    thisHull.vertices.get(2).len()) {
                  thisHull.vertices.set(0, w);
                } else if (w.len() <= thisHull.vertices.get(
                  1).len() &&
                  thisHull.vertices.get(1).len() >=
                    thisHull.vertices.get(0).len() &&
                  thisHull.vertices.get(1).len() >=
                    thisHull.vertices.get(2).len()) {
                  thisHull.vertices.set(1, w);
                } else if (w.len() <= thisHull.vertices.get(
                  2).len() &&
                  thisHull.vertices.get(2).len() >=
                    thisHull.vertices.get(1).len() &&
                  thisHull.vertices.get(2).len() >=
                    thisHull.vertices.get(0).len()) {
                  thisHull.vertices.set(2, w);
                }
              }
              thisHull.finishTriangle(orient0);
              temp.add(w);
              // Stores this pass's gap for the stall test of the next pass.
              sum = gap;
              ++count;
            }
            // The final search direction is the contact vector for this candidate.
            contact.cpy(orient0);
          }
        }
      }

      /* Test validity of the corrected distance. */
      if (!AppUtils.isFiniteVector(contact)) {
        continue;
      }
      /* Ignore axis of the vector corresponding to the furniture orientation. */
      switch (orientation) {
        case floor:
          contact.y = 0;
          break;
        case wall:
          contact.z = 0;
          break;
      }
      /* Get the closest contact point */
      if (contact.len() < distance.len()) {
        distance.cpy(contact);
        toReturn = otherBody;
      }
    }
    return toReturn;
  }

  /**
   * Measures the extent of {@code f1} against {@code f2} along the given direction.
   */
  private static Float formDistance(
    final Form<?> f1,
    final Vector32 direction,
    final Form<?> f2
  ) {
    // Only f1 is null-checked. Dispatch uses the exact class of f2, so a subclass of either form
    // type reaches the exception.
    Objects.requireNonNull(f1);
    if (OrientedBox.class.equals(f2.getClass())) {
      return f1.getBoxExtent(
        (OrientedBox) f2,
        direction
      );
    } else if (ShapeGroup.class.equals(f2.getClass())) {
      return f1.getSphereExtent(
        (ShapeGroup) f2,
        direction
      );
    } else {
      throw new IllegalStateException(
        "Unexpected value: " + f2.getClass());
    }
  }

  /**
   * Computes the contact between the given form and the physic form of this body.
   *
   * @param room The form to test against this body.
   * @return the contact point calculated between the form and this body.
   */
  private Form.Contact rectifyPosition(final Form<?> room) {
    // translateBodyPosition calls this on the obstacle with the mover's shifted form as room, so
    // the contact runs from that form to this body's physic form.
    return room.contactWith(getPhysicForm());
  }

  /**
   * Translates this body to align it behind the given body.
   * 
   * @param body
   *          : the body to align on, or {@code null} to use the closest one.
   * @param furnitures
   *          : all furnitures to be checked.
   */
  public void alignBehind(
    final PhysicBody body, 
    final Iterable<? extends PhysicBody> furnitures
  ) {
    final OrientedBox thisBoundingBox = this.getWorldBoundingBox();
    PhysicBody other = body;
    // The distance filled by getClosestFurniture is not used here; only the chosen body matters.
    if (other == null) {
      other = getClosestFurniture(
        furnitures, 
        new Vector32(0, 0, 0)
      );
      if (other == null) {
        return;
      }
    }
    Vector32 corr = new Vector32(
      0, 
      0, 
      0
    );
    final OrientedBox otherBox = other.getWorldBoundingBox();
    // Bodies with different orientations are never aligned, even when one is given explicitly.
    if (orientation != other.orientation) {
      return;
    }
    switch (other.orientation) {
      case floor:
        // floor case: a ray from this box's centre along the other box's negated X axis hits this
        // box's boundary. The target is the other box's centre moved along that axis by half its z
        // extent, and the correction is target minus hit point. y is always dropped, and so is any
        // axis the direction barely touches; dirX = (-1, 0, 0) keeps only x.
        final Vector32 dirX = otherBox.getAxisX();
        dirX.scale(-1);
        final Ray2 raycast_x = new Ray2(
          thisBoundingBox.getCenter(), 
          dirX
        );
        final Ray2.HitDistance contactRayX = 
          thisBoundingBox.rayIntersect(raycast_x);
        corr = otherBox.getCenter();
        final Vector32 modif_x = new Vector32(dirX);
        modif_x.scale(otherBox.getExtents().z / 2);
        corr.add(
          modif_x.x, 
          modif_x.y, 
          modif_x.z
        );
        final Vector32 pointX = raycast_x.pointAt(contactRayX.value);
        corr.subtract(
          pointX.x, 
          pointX.y, 
          pointX.z
        );
        corr.scale(
          AppUtils.isCloseTo(dirX.x, 0, 0.01F) ? 0 : 1,
          0,
          AppUtils.isCloseTo(dirX.z, 0, 0.01F) ? 0 : 1
        );
        break;
      case wall:
        // wall case mirrors floor with the negated Z axis and half the y extent; z is always
        // dropped, and so are x or y when the direction has almost no component on them.
        final Vector32 dirZ = otherBox.getAxisZ();
        dirZ.scale(-1);
        final Ray2 raycast_z = new Ray2(
          thisBoundingBox.getCenter(), 
          dirZ
        );
        final Ray2.HitDistance contactRayZ = 
          thisBoundingBox.rayIntersect(raycast_z);
        corr = otherBox.getCenter();
        final Vector32 modif_z = new Vector32(dirZ);
        modif_z.scale(otherBox.getExtents().y / 2);
        corr.add(
          modif_z.x, 
          modif_z.y, 
          modif_z.z
        );
        final Vector32 pointZ = raycast_z.pointAt(contactRayZ.value);
        corr.subtract(
          pointZ.x, 
          pointZ.y, 
          pointZ.z
        );
        corr.scale(
          AppUtils.isCloseTo(dirZ.x, 0, 0.01F) ? 0 : 1,
          AppUtils.isCloseTo(dirZ.y, 0, 0.01F) ? 0 : 1,
          0
        );
        break;
    }
    /* Limit the maximum correction length to apply. */
    if (corr.len() > MAGNETISM_DISTANCE) {
      corr.scale(0);
    }
    translateBodyPosition(corr, furnitures);
  }

  /**
   * Apply to the body a rotation.
   *
   * @param axis The axis to be rotated around.
   * @param delta The value of the rotation.
   * @param rotation_point The pivot of the rotation.
   * @param rooms The bodies excluded from the collision test.
   * @return the rotation actually applied, or 0 if none.
   */
  public float applyBodyRotation(
    final Vector32 axis,
    final float delta,
    final Vector32 rotation_point,
    final InnerArray<? extends PhysicBody> rooms
  ) {
    /* Get the bodies. */
    final CopyOnWriteArrayList<PhysicBody> bodies =
      Referencer
        .getInstance()
        .getBodyList();
    /* Exclude the listed bodies. */
    final Iterable<PhysicBody> roomUnits_notListed =
      new PredicateFilteredIterable<>(
        a -> PhysicBody.isNotListed(rooms, a),
        bodies
      );
    // The trial rotation works on a copy, so the body's real form is not touched until
    // rotateAround.
    final Form<?> this_body = this.getPhysicForm().copy();
    /* Applying temporarily the delta rotation */
    final Matrix42 orientation = new Matrix42().setRotationAround(
      rotation_point,
      tmpQuaternion.setFromAxisAngle(
        axis,
        delta
      )
    );
    this_body.transform(orientation);
    // Room-flagged and alternate-flagged bodies that are not in rooms are mapped to their body
    // forms; both sequences are read again by the final collision test.
    final MappedIterable physicForms_rooms =
      new MappedIterable(
        new PredicateFilteredIterable<>(
          PhysicBodyFlagPredicate.ROOM,
          roomUnits_notListed
        ),
        FactoryKind.BODY_FORM
      );
    final MappedIterable physicForms_alternates =
      new MappedIterable(
        new PredicateFilteredIterable<>(
          PhysicBodyFlagPredicate.ALTERNATE,
          roomUnits_notListed
        ),
        FactoryKind.BODY_FORM
      );
    // The comparator never returns 0, so equal values are ordered only by argument position.
    final Comparator<Float> reducer_distances =
      (a, b) ->
        // Prefer b when |b| < |a| and both have the same sign (should not change direction).
        Math.abs(b) < Math.abs(a) &&
          Math.signum(b) == Math.signum(a) ?
          1 : -1;
    // Room forms are filtered with predicate mode 1 and measured with mapper mode 0; alternate
    // forms use 2 and 1.
    final Float distances_max_room =
      Reductions.max(
        new MappedIterable(
          new PredicateFilteredIterable<>(
            new PhysicBodyPredicate(
              this_body,
              1
            ),
            physicForms_rooms
          ),
          new PhysicBodyMapper(
            this_body,
            axis,
            0
          )
        ),
        reducer_distances
      );
    final Float distances_max_excom =
      Reductions.max(
        new MappedIterable(
          new PredicateFilteredIterable<>(
            new PhysicBodyPredicate(
              this_body,
              2
            ),
            physicForms_alternates
          ),
          new PhysicBodyMapper(
            this_body,
            axis,
            1
          )
        ),
        reducer_distances
      );
    // A null reduction means no form of that kind was considered, so it imposes no limit. The
    // applied angle never exceeds delta in magnitude. For a negative delta only negative angles
    // limit it; Float.MAX_VALUE (no hit) does not.
    final float possibleRotation =
      delta < 0 ?
      Math.max(
        delta,
        Math.max(
          distances_max_room != null && distances_max_room < 0 ? distances_max_room : -Float.MAX_VALUE,
          distances_max_excom != null && distances_max_excom < 0 ? distances_max_excom : -Float.MAX_VALUE
        )
      ) :
      Math.min(
        delta,
        Math.min(
          distances_max_room != null ? distances_max_room : Float.MAX_VALUE,
          distances_max_excom != null ? distances_max_excom : Float.MAX_VALUE
        )
      );
    /* Restore the copied form from the current physic form. */
    final Form<?> other_body = this.getPhysicForm();
    // The copy is reset to the current physic form, matched on exact classes. A ShapeGroup source
    // is simplified into an OrientedBox, and an OrientedBox source becomes the single shape of a
    // ShapeGroup. Any other pairing throws.
    if (OrientedBox.class.equals(this_body.getClass())
      && OrientedBox.class.equals(other_body.getClass())) {
      ((OrientedBox) this_body).set(
        (OrientedBox) other_body
      );
    } else if (OrientedBox.class.equals(this_body.getClass())
      && ShapeGroup.class.equals(other_body.getClass())) {
      ((OrientedBox) this_body).set(
        (OrientedBox) other_body.simplify()
      );
    } else if (ShapeGroup.class.equals(this_body.getClass())
      && OrientedBox.class.equals(other_body.getClass())) {
      ((ShapeGroup) this_body).shapes.clear();
      ((ShapeGroup) this_body).shapes.add(
        ((OrientedBox) other_body).copy()
      );
    } else if (ShapeGroup.class.equals(this_body.getClass())
      && ShapeGroup.class.equals(other_body.getClass())) {
      ((ShapeGroup) this_body).replaceWith(
        (ShapeGroup) other_body
      );
    } else {
      throw new IllegalStateException(
        "Unexpected value: " + other_body.getClass());
    }
    // Worked limit: delta 0.3 with room 0.1 and no alternates gives min(0.3, 0.1) = 0.1. delta
    // -0.3 with room -0.1 and alternate 0.2 gives max(-0.3, -0.1) = -0.1.
    orientation.setRotationAround(
      rotation_point,
      tmpQuaternion.setFromAxisAngle(
        axis,
        possibleRotation
      )
    );
    this_body.transform(orientation);
    // The limited rotation is applied only if the rotated copy intersects no room form and no
    // alternate form passes predicate mode 0; otherwise 0 is returned and the body does not move.
    if (
      !physicForms_rooms.any(
        form -> PhysicBody.intersects(this_body, (Form) form)
      ) &&
        !physicForms_alternates.any(
          new PhysicBodyPredicate(
            this_body,
            0
          )
        )
    ) {
      this.rotateAround(
        axis,
        possibleRotation,
        rotation_point
      );
      return possibleRotation;
    }
    return 0;
  }

  /**
   * Apply magnetism effect to this object by moving the object towards the
   * closest furniture.
   *
   * @param furnitures The furnitures list.
   * @param input      The movement direction.
   * @return the nearest furniture from this body.
   */
  public PhysicBody applyMagnetism(
    final Iterable<? extends PhysicBody> furnitures,
    final Vector32 input
  ) {
    // Receives the closest contact vector, which stays infinite when no candidate was found.
    final Vector32 correction = new Vector32(
      0,
      0,
      0
    );
    final PhysicBody closest =
      getClosestFurniture(
        furnitures,
        correction
      );
    /* Control of the Alpha. */
    final Vector32 x1 =
      new Vector32(correction);
    x1.nor();
    x1.scale(-1);
    final Vector32 x2 =
      new Vector32(input);
    x2.nor();
    final float alpha =
      0.5F * (1 - x1.dot2(x2)) + 0.5F;
    if (
      AppUtils.isFiniteVector(
        correction
      ) &&
        correction.len() < alpha *
          MAGNETISM_DISTANCE
    ) {
      translateBodyPosition(
        correction,
        furnitures
      );
    }
    // The closest body is returned even when no move was applied.
    return closest;
  }

  /**
   * Properly dispose of the object.
   */
  @Override
  public void finalize() throws Throwable {
    super.finalize();
    // A body still in a physic mode is removed from the Referencer list when it is finalized.
    if (isPhysicalBody()) {
      unRefBody();
    }
  }

  /**
   * Getter for the physic primitive parent for this node.
   *
   * @return a physic compound which encloses this node.
   */
  public Form<?> getPhysicForm() {
    // Only the three named box modes use the world OBB shape; BOX_COLLISION, HULL_COLLISION,
    // NO_PHYSIC and any other mode use the world bounding box.
    switch (getPhysicMode()) {
      case ACCESSORY_BOX_COLLISION:
      case MODULE_BOX_COLLISION:
      case MESH_BOX_COLLISION: {
        return getWorldObbShape();
      }
      default:
        return getWorldBoundingBox();
    }
  }

  /**
   * Setter for the physic mode.
   *
   * @param physicMode The physic mode to apply.
   */
  public void setPhysicMode(final PhysicMode physicMode) {
    // Unregistering happens before the mode changes, because unRefBody checks isPhysicalBody
    // against the old mode.
    if (physicMode == PhysicMode.NO_PHYSIC) {
      unRefBody();
    }
    this.physicMode = physicMode;
    // Every physical mode calls addBody, even when the body was already physical; whether that
    // adds it twice depends on Referencer.addBody.
    if (isPhysicalBody()) {
      Referencer.addBody(this);
    }
  }
  public void setPhysicalSupport(boolean isPhysicalSupport) {
    this.isPhysicalSupport = isPhysicalSupport;
    // Clearing the flag leaves the physic mode unchanged.
    if (isPhysicalSupport && !isPhysicalBody()) {
      setPhysicMode(PhysicMode.BOX_COLLISION);
    }
  }

  /**
   * Apply translation to the node, checking that there is no collision with
   * the given bodies. If any collision is detected, the point of contact is
   * computed and the translation is corrected ; the correction is then applied.
   *
   * @param delta  The translation to apply.
   * @param bodies The bodies to test against.
   */
  public void translateBodyPosition(
    final Vector32 delta,
    final Iterable<? extends PhysicBody> bodies
  ) {
    int count;
    boolean iterationStatus;
    /*
     * Translation direction.
     */
    final Vector32 direction = new Vector32(delta);
    // The unit direction is used only by the hull contact search.
    direction.nor();
    /*
     * The geometry in the intermediate state, corresponding to the current
     * rectified position.
     */
    final Form<?> thisChecked =
      getPhysicForm()
        .copy()
        .translate(delta);
    /*
     * The hull in the intermediate state, corresponding to the current
     * rectified position.
     */
    ConvexHull hullChecked = null;
    // HULL_COLLISION needs a world hull; requireNonNull throws NullPointerException when there is
    // none.
    if (physicMode == PhysicMode.HULL_COLLISION) {
      final ConvexHull worldHull = getWorldHull();
      Objects.requireNonNull(worldHull);
      hullChecked = new ConvexHull();
      hullChecked.copyFrom(worldHull);
      hullChecked.shift(delta);
    }
    final Vector32 correction = new Vector32(
      0,
      0,
      0
    );
    /* Applying delta to the node position, while there is still intersections with boundaries. */
    count = 0;
    // Each pass tests every body, and each valid contact shifts the checked form at once, so later
    // bodies see the corrected position. Passes repeat until one finds no contact, with at most 51
    // passes because count is compared before it is incremented.
    do {
      iterationStatus = false;
      for (final PhysicBody b : bodies) {
        Form.Contact contact;
        // Rooms compute the contact from their own form against the checked form, dispatching on
        // its exact class; a valid point is negated before it is applied.
        if (b.isARoom()) {
          final Form<?> boundaries_geom =
            b.getPhysicForm();
          Objects.requireNonNull(
            boundaries_geom
          );
          if (
            OrientedBox.class.equals(
              thisChecked.getClass()
            )
          ) {
            contact =
              boundaries_geom.contactBox(
                (OrientedBox) thisChecked
              );
          } else if (
            ShapeGroup.class.equals(
              thisChecked.getClass()
            )
          ) {
            contact =
              boundaries_geom.contactSphere(
                (ShapeGroup) thisChecked
              );
          } else {
            throw new IllegalStateException(
              "Unexpected value: " +
                thisChecked.getClass()
            );
          }
          if (contact.isValid()) {
            contact.point.scale(-1);
          }
        } else {
          if (
            physicMode ==
              PhysicMode.HULL_COLLISION
          ) {
            // The hull variant runs on the obstacle's hull and uses hullChecked.vertices as its
            // working simplex, clearing it first.
            contact =
              b.rectifyPosition(
                hullChecked,
                direction
              );
          } else {
            contact =
              b.rectifyPosition(
                thisChecked
              );
          }
        }
        // Records whether any body in this pass still touched the checked form.
        iterationStatus |= contact.isValid();
        if (!contact.isValid()) {
          continue;
        }
        /*
         * If there is a contact, the correction is stored and the
         * corrected position is tested for further correction with other
         * nodes.
         */
        if (
          physicMode ==
            PhysicMode.HULL_COLLISION
        ) {
          // Keeps the checked hull in step with the checked form.
          hullChecked.shift(
            contact.point
          );
        }
        thisChecked.translate(contact.point);
        correction.add(contact.point);
      }
      if (!iterationStatus
        || count++ >= MAX_ITERATION) {
        break;
      }
    } while (iterationStatus);
    /* Updating the furniture position. */
    if (delta.y != 0 || Math.abs(correction.y) < 1) {
      if (delta.z == 0) {
        correction.z = 0;
      }
      final Vector32 newPos =
        new Vector32(delta);
      newPos.add(
        correction.x,
        correction.y,
        correction.z
      );
      this.setPosition(
        newPos,
        true
      );
    }
  }

  /**
   * Unrefers the body.
   */
  public void unRefBody() {
    // Does nothing for a body in NO_PHYSIC.
    if (isPhysicalBody()) {
      Referencer.removeBody(this);
    }
  }

  /**
   * Computes the contact between the given hull and the hull of this body.
   * A simplex enclosing the origin is first searched in their Minkowski
   * difference, then its faces are expanded to find the correction along the
   * nearest one.
   */
  private Form.Contact rectifyPosition(
    final ConvexHull room,
    final Vector32 backward
  ) {
    /* Validity test */
    final ConvexHull thisHull = getWorldHull();
    // NAN is returned unchanged whenever no simplex enclosing the origin is found.
    final Form.Contact contact =
      Form.Contact.NAN;
    // room.vertices is the working simplex, cleared before each search.
    room.vertices.clear();
    final boolean roomValid = room.isValid();
    /* Whether a simplex enclosing the origin has been found. */
    boolean enclosed = true;
    search_simplex:
    {
      // If either hull is invalid, the block falls through to enclosed = false.
      if (roomValid && thisHull.isValid()) {
        // The search starts along +x; each simplex point is a support point of room along d minus
        // a support point of this hull along -d.
        final Vector32 d = new Vector32(
          1.0f,
          0,
          0
        );
        final ArrayList<Vector32> points =
          room.getSupportPoints(d);
        d.scale(-1.0f);
        final ArrayList<Vector32> other_points =
          thisHull.getSupportPoints(d);
        if (
          !points.isEmpty() &&
            !other_points.isEmpty()
        ) {
          Vector32 b = new Vector32(points.get(0));
          b.subtractVec(
            other_points.get(0)
          );
          room.vertices.add(b);
          final Vector32 minusB = new Vector32(b);
          minusB.scale(-1.0f);
          // The next direction aims from the first point toward the origin.
          d.cpy(minusB);
          /* Iteratively search for a valid space segment, then a triangle, then a proper tetrahedron. */
          final ArrayList<Vector32> removed =
            new ArrayList<>();
          int count = 0;
          int gotZeroD = 0;
          // At most 10 growth steps; every test that does not enclose the origin counts one step.
          while (count < 10) {
            removed.add(b);
            /* Get new support points to proceed. */
            final ArrayList<Vector32> newPoints =
              room.getSupportPoints(d);
            final Vector32 minusD = new Vector32(d);
            minusD.scale(-1.0f);
            final ArrayList<Vector32> newOtherPoints =
              thisHull.getSupportPoints(minusD);
            b = new Vector32(newPoints.get(0));
            b.subtractVec(
              newOtherPoints.get(0)
            );
            // A new point that does not pass the origin along d means the difference cannot
            // contain the origin; the loop exits and enclosed becomes false.
            if (b.dot2(d) <= 0) {
              break;
            }
            // If b is already used, the pairs of support points are walked, room points first, to
            // find a difference that is not in removed.
            int j = 0;
            search_vertex:
            while (true) {
              int i = 0;
              /* Iterate on local Minkowski difference. */
              while (removed.contains(b) && i < newPoints.size() && j < newOtherPoints.size()) {
                b = new Vector32(newPoints.get(i));
                b.subtractVec(
                  newOtherPoints.get(j)
                );
                ++i;
                if (i == newPoints.size()) {
                  ++j;
                  continue search_vertex;
                }
              }
              // A fresh vertex extends the simplex. When none is found, enclosed is cleared and
              // the search ends.
              if (!removed.contains(b) && (i != newPoints.size() || j != newOtherPoints.size())) {
                /* Update the simplex with the vertice. */
                room.vertices.add(b);
                // After a fallback direction has been set, the next vertex that makes four ends
                // the search as enclosed.
                if (gotZeroD != 0 && room.vertices.size() == 4) {
                  break search_simplex;
                }
                /* Now, test the simplex for intersection with 0. */
                boolean updateSimplex;
                final int size = room.vertices.size();
                // Segment case: if the origin lies past the newest vertex a toward c, d becomes
                // (ab × a0) × ab. For a = (1, 1, 0) and c = (-1, 1, 0), ab = (-2, 0, 0) and a0 =
                // (-1, -1, 0), which gives d = (0, -4, 0), toward the origin. Otherwise c is
                // dropped and d aims from a at the origin.
                if (size == 2) {
                  final Vector32 a =
                    new Vector32(room.vertices.get(1));
                  final Vector32 c =
                    new Vector32(room.vertices.get(0));
                  final Vector32 ab =
                    new Vector32(c);
                  ab.subtract(
                    a.x,
                    a.y,
                    a.z
                  );
                  final Vector32 a0 =
                    new Vector32(a);
                  a0.scale(-1.0f);
                  if (ab.dot2(a0) > 0) {
                    final Vector32 a0ab =
                      new Vector32(ab);
                    a0ab.cross(a0);
                    a0ab.cross(ab);
                    d.cpy(a0ab);
                  } else {
                    room.vertices.remove(
                      c
                    );
                    d.cpy(a0);
                  }
                  updateSimplex =
                    d.isZero();
                } else if (size == 3) {
                  final Vector32 a =
                    new Vector32(room.vertices.get(2));
                  final Vector32 c =
                    new Vector32(room.vertices.get(1));
                  final Vector32 e =
                    room.vertices.get(0);
                  final Vector32 hit = room.intersect(
                    a,
                    c,
                    new Vector32(e),
                    d
                  );
                  updateSimplex =
                    hit != null &&
                      new Plane2(
                        hit,
                        a
                      ).normal.dot2(
                        new Vector32(
                          0,
                          0,
                          0
                        )
                      ) == 0;
                } else if (size != 4) {
                  updateSimplex = false;
                } else {
                  // Tetrahedron case: the sign of the full volume is compared with the volume
                  // obtained by putting the origin in place of each vertex in turn. A strictly
                  // opposite sign puts the origin outside that face, so the opposite vertex is
                  // removed and room.intersect updates d. A zero sign counts as inside, and
                  // agreement on all four faces encloses the origin.
                  final Vector32 a =
                    new Vector32(room.vertices.get(3));
                  final Vector32 c =
                    new Vector32(room.vertices.get(2));
                  final Vector32 e =
                    new Vector32(room.vertices.get(1));
                  final Vector32 f =
                    new Vector32(room.vertices.get(0));
                  /* Compare the side of the origin against each face of the tetrahedron. */
                  final float volume = room.signedVolume(a, c, e, f);
                  final int sign = volume > 0.0F ? 1 : volume < 0.0F ? -1 : 0;
                  final float volume1 = room.signedVolume(a, c, e, new Vector32(0, 0, 0));
                  final int sign1 = volume1 > 0.0F ? 1 : volume1 < 0.0F ? -1 : 0;
                  if (sign1 != sign && sign1 != 0) {
                    room.intersect(a, c, e, d);
                    room.vertices.remove(f);
                    updateSimplex = false;
                  } else {
                    final float volume2 = room.signedVolume(a, c, new Vector32(0, 0, 0), f);
                    final int sign2 = volume2 > 0.0F ? 1 : volume2 < 0.0F ? -1 : 0;
                    if (sign2 != sign && sign2 != 0) {
                      room.intersect(a, c, f, d);
                      room.vertices.remove(e);
                      updateSimplex = false;
                    } else {
                      final float volume3 = room.signedVolume(a, new Vector32(0, 0, 0), e, f);
                      final int sign3 = volume3 > 0.0F ? 1 : volume3 < 0.0F ? -1 : 0;
                      if (sign3 != sign && sign3 != 0) {
                        room.intersect(a, e, f, d);
                        room.vertices.remove(c);
                        updateSimplex = false;
                      } else {
                        final float volume4 = room.signedVolume(new Vector32(0, 0, 0), c, e, f);
                        final int sign4 = volume4 > 0.0F ? 1 : volume4 < 0.0F ? -1 : 0;
                        if (sign4 != sign && sign4 != 0) {
                          room.intersect(c, e, f, d);
                          room.vertices.remove(a);
                          updateSimplex = false;
                        } else {
                          updateSimplex = true;
                        }
                      }
                    }
                  }
                }
                // A failed test costs one step and returns to the outer loop for a new support
                // point.
                if (!updateSimplex) {
                  ++count;
                  break;
                }
                /* Now, what remains is to update the directional vector. */
                if (room.vertices.size() != 4) {
                  if (room.vertices.size() == 2) {
                    final Vector32 ab =
                      new Vector32(room.vertices.get(0));
                    ab.subtractVec(
                      room.vertices.get(1)
                    );
                    if (ab.x == 0) {
                      d.setValues(1.0f, 0, 0);
                    } else if (ab.y == 0) {
                      d.setValues(0, 1.0f, 0);
                    } else if (ab.z == 0) {
                      d.setValues(0, 0, 1.0f);
                    } else {
                      d.setValues(ab.y, -ab.x, 0);
                    }
                  } else {
                    final Vector32 bc =
                      new Vector32(room.vertices.get(1));
                    bc.subtractVec(
                      room.vertices.get(2)
                    );
                    final Vector32 ac =
                      new Vector32(room.vertices.get(0));
                    ac.subtractVec(
                      room.vertices.get(2)
                    );
                    ac.cross(bc);
                    d.cpy(ac);
                  }
                  gotZeroD = 1;
                  ++count;
                  break;
                }
              } else {
                enclosed = false;
              }
              break search_simplex;
            }
          }
        }
      }
      // Reached only when the simplex search ends without a labelled break. Both break
      // search_simplex statements skip this line; enclosed stays true unless no new vertex was found.
      enclosed = false;
    }
    if (!enclosed) {
      return contact;
    }
    /* Now we have a tetrahedron, let's find the point on its border that gets closer to the origin. */
    final Vector32 a_bis =
      new Vector32(backward);
    final ArrayList<ConvexHull.Triangle> inTriangles =
      new ArrayList<>();
    final ArrayList<ConvexHull.Triangle> triangles =
      new ArrayList<>();
    // temp holds every vertex ever added, so expansion never reuses one.
    final ArrayList<Vector32> temp =
      new ArrayList<>(
        room.vertices
      );
    // At most 10 expansion steps; when they run out, a contact with a null point is returned.
    for (int count = 0; count < 10; ++count) {
      /* Find the faces of the simplex. */
      final int size = room.vertices.size();
      for (int u = 0; u < size; ++u) {
        final Vector32 first =
          room.vertices.get(u);
        // With four vertices the index formulas give, for u = 0, (0,1,2) and (0,2,3); for u = 1,
        // (1,2,3) and (1,3,0); for u = 2, (2,3,0) and (2,0,1); for u = 3, (3,0,1) and (3,1,0).
        // Triangles equal to one already listed or retired, as decided by Triangle equality, are
        // skipped.
        for (int v = u; v < size - 2 + u; ++v) {
          final int second =
            v < size - 1 ? v % (size - 1) + 1 : v % (size - 1);
          final int third =
            v < size - 2 ? v % (size - 2) + 2 : v % (size - 2);
          final ConvexHull.Triangle t =
            new ConvexHull.Triangle(
              first,
              room.vertices.get(second),
              room.vertices.get(third)
            );
          if (
            !triangles.contains(
              t
            ) &&
              !inTriangles.contains(
                t
              )
          ) {
            triangles.add(
              t
            );
          }
        }
      }
      /* Find the nearest triangle. */
      a_bis.nor();
      final Vector32 normal = new Vector32(
        0,
        0,
        0
      );
      final Vector32 bestNormal = new Vector32(
        0,
        0,
        0
      );
      final ConvexHull.Triangle
        triangle = new ConvexHull.Triangle();
      final Vector32 origin = new Vector32(
        0,
        0,
        0
      );
      final Vector32 rayDirection = new Vector32(
        0,
        0,
        0
      );
      float bestOffset =
        0.0f;
      float gap =
        Float.POSITIVE_INFINITY;
      for (final ConvexHull.Triangle t : triangles) {
        if (
          !inTriangles.contains(
            t
          )
        ) {
          final Vector32 d = t.first;
          final Vector32 e =
            t.second;
          final Vector32 f =
            t.third;
          /* Compute normal to the triangle. */
          final Vector32 dE =
            new Vector32(e);
          dE.subtractVec(
            d
          );
          final Vector32 dF =
            new Vector32(f);
          dF.subtract(
            d.x,
            d.y,
            d.z
          );
          dE.cross(dF);
          dE.nor();
          /* Adjust normal according backward. */
          if (a_bis.dot2(dE) < 0) {
            dE.scale(-1.0f);
          }
          dE.nor();
          /* Find the nearest point on the triangle regarding to the backward direction. */
          final float dOff = -dE.dot2(d);
          normal.cpy(dE);
          origin.cpy(
            new Vector32(
              0,
              0,
              0
            )
          );
          rayDirection.setValues(
            a_bis.x,
            a_bis.y,
            a_bis.z
          );
          rayDirection.nor();
          Ray2.HitDistance contactRay;
          final float dot =
            rayDirection.dot2(normal);
          // Since the ray starts at the origin, the distance is -dOff / dot. For normal (0, 0, 1)
          // through (0, 0, 2), with backward (0, 0, 1), dOff is -2 and the hit is (0, 0, 2).
          if (dot != 0) {
            contactRay =
              new Ray2.HitDistance(
                -(
                  origin.dot2(normal) +
                    dOff
                ) / dot
              );
          } else if (origin.dot2(normal) == 0) {
            contactRay =
              new Ray2.HitDistance(
                0
              );
          } else {
            contactRay =
              Ray2.HitDistance.INVALID;
          }
          if (!contactRay.isValid()) {
            continue;
          }
          /* If closer, the point seems like a good candidate. */
          final Vector32 hit =
            new Vector32(rayDirection);
          hit.scale(contactRay.value);
          hit.add(origin);
          // A closer hit is kept only if the three edge cross products agree in direction, meaning
          // the hit lies inside the triangle.
          if (hit.len() < gap) {
            /* Validate that the candidate is within the triangle. */
            final Vector32 ab = new Vector32(t.second);
            ab.subtractVec(t.first);
            final Vector32 bc = new Vector32(t.third);
            bc.subtractVec(t.second);
            final Vector32 ca = new Vector32(t.first);
            ca.subtractVec(t.third);
            final Vector32 hitA = new Vector32(hit);
            hitA.subtractVec(t.first);
            final Vector32 hitB = new Vector32(hit);
            hitB.subtractVec(t.second);
            final Vector32 hitC = new Vector32(hit);
            hitC.subtractVec(t.third);
            ab.cross(hitA);
            bc.cross(hitB);
            ca.cross(hitC);
            if (
              ab.dot2(bc) >= 0 &&
                ab.dot2(ca) >= 0
            ) {
              bestNormal.cpy(
                normal
              );
              gap =
                hit.len();
              triangle.set(
                t.first,
                t.second,
                t.third
              );
              bestOffset = dOff;
            }
          }
        }
      }
      /* Split the tetrahedron in two smaller */
      inTriangles.add(triangle);
      triangles.remove(
        triangle
      );
      room.vertices.clear();
      room.vertices.addAll(
        new ArrayList<>(
          Arrays.asList(
            triangle.third,
            triangle.second,
            triangle.first
          )
        )
      );
      /* Find the new support points. */
      final ArrayList<Vector32> points =
        room.getSupportPoints(
          bestNormal
        );
      final Vector32 d = new Vector32(
        bestNormal
      );
      d.scale(-1.0f);
      final ArrayList<Vector32> other_points =
        thisHull.getSupportPoints(d);
      Vector32 newVertice =
        new Vector32(points.get(0));
      newVertice.subtractVec(
        other_points.get(0)
      );
      int i = 0;
      int j = 0;
      while ((temp.contains(
        newVertice
      ) || room.vertices.contains(
        newVertice
      )) && i < points.size() && j < other_points.size()) {
        newVertice =
          new Vector32(points.get(i));
        newVertice.subtractVec(
          other_points.get(j)
        );
        /* Iterate on local Minkowski difference. */
        ++i;
        if (i == points.size()) {
          ++j;
          i = 0;
        }
      }
      /* Exit if the result is redundant with respect to the previous triangle. */
      if (
        Math.abs(
          newVertice.dot2(
            bestNormal
          ) -
            Math.abs(bestOffset)
        ) < 1e-2F
      ) {
        return new Form.Contact(
          (Vector32) new Vector32(
            bestNormal
          ).scl(
            Math.abs(bestOffset) +
              0.5f
          )
        );
      }
      /* Add the new vertice to the simplex. */
      if (
        !room.vertices.contains(
          newVertice
        ) &&
          !temp.contains(
            newVertice
          )
      ) {
        room.vertices.add(
          newVertice
        );
        temp.add(newVertice);
      }
    }
    return new Form.Contact((Vector32) null);
  }

  public static Float measureDistance(
    Form form,
    Vector32 direction,
    OrientedBox box
  ) {
    // Measures how far the form extends against the box along the direction, using its box extent.
    return measureDistanceOf(
      form,
      direction,
      box
    );
  }

  private static boolean isNotInList(
    InnerArray list,
    PhysicBody body
  ) {
    // Uses InnerArray.contains to test membership.
    return !list.contains(
      body
    );
  }

  public static boolean isNotListed(
    InnerArray list,
    PhysicBody body
  ) {
    return isNotInList(list, body);
  }

  public static Float measureFormDistance(
    Form form,
    Vector32 direction,
    Form other
  ) {
    // Goes through formDistance, so only an OrientedBox or ShapeGroup as other is accepted.
    return formDistance(
      form,
      direction,
      other
    );
  }

  private static boolean isNotRoomBody(
    PhysicBody body
  ) {
    return !body.isARoom();
  }

  private static boolean isNotContainedInForm(
    Form form,
    OrientedBox box
  ) {
    // True when the box does not match the form; isNotContainedIn and isNotOverlapping both reduce
    // to this same test.
    return !box.matches(form);
  }

  private static Float measureDistanceOf(
    Form form,
    Vector32 direction,
    OrientedBox box
  ) {
    return form.getBoxExtent(
      box,
      direction
    );
  }

  private static boolean intersectsForms(
    Form form,
    Form other
  ) {
    // Two forms count as intersecting when their contact is valid; overlaps performs the same
    // test.
    return form.contactWith(other).isValid();
  }

  private static boolean isNotOverlappingForm(
    Form form,
    OrientedBox box
  ) {
    return !box.matches(form);
  }

  private static boolean overlapsForms(
    Form form,
    Form other
  ) {
    return form.contactWith(other).isValid();
  }

  public static boolean isNotOverlapping(
    Form form,
    OrientedBox box
  ) {
    return isNotOverlappingForm(
      form,
      box
    );
  }

  public static boolean isNotRoom(
    PhysicBody body
  ) {
    return isNotRoomBody(body);
  }

  public static boolean isNotContainedIn(
    Form form,
    OrientedBox box
  ) {
    return isNotContainedInForm(
      form,
      box
    );
  }

  public static boolean intersects(
    Form form,
    Form other
  ) {
    return intersectsForms(
      form,
      other
    );
  }

  public static boolean overlaps(
    Form form,
    Form other
  ) {
    return overlapsForms(
      form,
      other
    );
  }

  public Model3D.Orientation getOrientation() {
    return this.orientation;
  }

  public PhysicMode getPhysicMode() {
    return this.physicMode;
  }

  public boolean isPhysicalBody() {
    // Any mode other than NO_PHYSIC counts as physical, and this is the test that registration and
    // unregistration use.
    return this.physicMode != PhysicMode.NO_PHYSIC;
  }

  public boolean isPhysicalSupport() {
    return this.isPhysicalSupport;
  }

  public void setOrientation(
    final Model3D.Orientation orientation
  ) {
    this.orientation = orientation;
  }
}
