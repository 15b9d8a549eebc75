/*
 * Keeps copies of oriented boxes and skips any box whose corners already lie inside the group.
 * Queries run over each box and combine the answers. Intersections sum the valid contact points,
 * contacts keep the longest one, and extents keep the value of smallest magnitude. A combined
 * point of zero is replaced by a point at positive infinity in every axis. Transform and translate
 * change the stored boxes in place.
 */
package app.geometry;

import app.math.vector.Vector32;

import collection.InnerArray;

import math.Matrix42;

/** Collection of oriented bounding boxes. */
public final class ShapeGroup extends Form {
  public final InnerArray<OrientedBox> shapes = new InnerArray<>();

  /**
   * A copy is stored, so later changes to the caller's box do not reach the group. The box is
   * dropped when overlapsBox says the group already covers it.
   */
  public ShapeGroup addShape(final OrientedBox shape) {
    if (!overlapsBox(shape)) shapes.add(shape.copy());
    return this;
  }

  /**
   * Each incoming box goes through the same coverage filter.
   */
  public ShapeGroup addAll(final ShapeGroup group) {
    for (final var shape : group.shapes) addShape(shape);
    return this;
  }

  /** Transform all boxes. */
  public ShapeGroup transform2(final Matrix42 transform) {
    for (final var shape : shapes) shape.transformBy(transform);
    return this;
  }

  @Override
  public Form transform(Matrix42 transform) {
    return transform2(transform);
  }

  /** Clear all boxes and set the group to the given shapes. */
  public ShapeGroup replaceWith(ShapeGroup shapes) {
    this.shapes.clear();
    for (var shape : shapes.shapes) addShape(shape);
    return this;
  }

  /** Merge shapes to a box. */
  @Override
  public Bounds simplify() {
    // An empty group returns a default OrientedBox that has had no union applied.
    var box = new OrientedBox();
    for (var shape : shapes) box.unionWith(shape);
    return box;
  }

  @Override
  public boolean overlapsBox(OrientedBox box) {
    // True only if each corner lies in at least one box, and different corners may fall in
    // different boxes. With an empty group, any corner makes this false.
    var hit = true;
    for (var c : box.getCorners()) {
      var contained = false;
      for (var shape : shapes) {
        if (shape.containsPoint(c)) {
          contained = true;
          break;
        }
      }
      if (!contained) {
        hit = false;
        break;
      }
    }
    return hit;
  }

  @Override
  public boolean overlapsSphere(ShapeGroup sphere) {
    // Stricter than overlapsBox, because every corner of every argument box must lie in every box
    // of this group. Either group being empty gives true.
    var contacts = new InnerArray<Vector32>();
    for (var shape : sphere.shapes) contacts.addArray(shape.getCorners());
    var contained = true;
    for (var i = 0; i < shapes.size && contained; i++) {
      var shape = shapes.get(i);
      for (int j = 0; j < contacts.size && contained; j++) {
        if (!shape.containsPoint(contacts.get(j))) {
          contained = false;
        }
      }
    }
    return contained;
  }

  public void clear() {
    shapes.clear();
  }

  @Override
  public Contact intersectBox(OrientedBox sphere) {
    // The points are summed, so two valid contacts at (1,0,0) and (-1,0,0) cancel to zero and the
    // result becomes the infinity point.
    var contacts = new Contact(0.f, 0.f, 0.f);
    for (var shape : shapes) {
      var contact = shape.intersectBox(sphere);
      if (contact.isValid()) {
        contacts.point.add(contact.point);
      }
    }
    if (contacts.point.isZero()) {
      contacts.point.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
    }
    return contacts;
  }

  @Override
  public Contact intersectSphere(ShapeGroup sphere) {
    var contacts = new Contact(0.f, 0.f, 0.f);
    for (var shape : shapes) {
      var contact = shape.intersectSphere(sphere);
      if (contact.isValid()) {
        contacts.point.add(contact.point);
      }
    }
    if (contacts.point.isZero()) {
      contacts.point.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
    }
    return contacts;
  }

  @Override
  public Contact contactBox(OrientedBox sphere) {
    var contacts = new Contact(0.f, 0.f, 0.f);
    for (var shape : shapes) {
      var contact = shape.contactBox(sphere);
      // The result starts at zero, so only a valid non-zero point longer than the best so far
      // replaces it.
      if (contact.isValid() && contact.point.len() > contacts.point.len()) {
        contacts.point.cpy(contact.point);
      }
    }
    if (contacts.point.isZero()) {
      contacts.point.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
    }
    return contacts;
  }

  @Override
  public Contact contactSphere(ShapeGroup sphere) {
    var contacts = new Contact(0.f, 0.f, 0.f);
    for (var shape : shapes) {
      var contact = shape.contactSphere(sphere);
      if (contact.isValid() && contact.point.len() > contacts.point.len()) {
        contacts.point.cpy(contact.point);
      }
    }
    if (contacts.point.isZero()) {
      contacts.point.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
    }
    return contacts;
  }

  @Override
  public float getBoxExtent(final OrientedBox shape, final Vector32 direction) {
    // Keeps the signed value with the smallest magnitude, so -2 and 3 give -2. An empty group
    // returns Float.MAX_VALUE.
    var v0 = Float.MAX_VALUE;
    for (var box : shapes) {
      var t = box.getBoxExtent(shape, direction);
      v0 = Math.abs(t) < Math.abs(v0) ? t : v0;
    }
    return v0;
  }

  @Override
  public float getSphereExtent(ShapeGroup shape, Vector32 direction) {
    // Runs this group's box extent for each box of the argument and keeps the smallest magnitude
    // again.
    var v0 = Float.MAX_VALUE;
    for (var box : shape.shapes) {
      var t = getBoxExtent(box, direction);
      v0 = Math.abs(t) < Math.abs(v0) ? t : v0;
    }
    return v0;
  }

  @Override
  public Form copy() {
    // addShape copies again and applies its filter, so covered boxes are not carried over.
    var result = new ShapeGroup();
    for (final var shape : shapes) {
      result.addShape(shape.copy());
    }
    return result;
  }

  @Override
  public Form<OrientedBox> translate(Vector32 translation) {
    for (var shape : shapes) {
      shape.translateBy(translation);
    }
    return this;
  }
}
