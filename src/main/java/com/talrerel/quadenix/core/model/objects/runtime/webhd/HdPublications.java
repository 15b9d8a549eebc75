/*
 * Keeps publications in insertion order and picks the one that best matches an angle and scene
 * request.
 */
package com.talrerel.quadenix.core.model.objects.runtime.webhd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util.DateUtils;

public class HdPublications {

  private final List<HdPublication> publications = new ArrayList<>();

  public final HdPublication get(
      final boolean fixedAngle, final Integer angle, final String scene) {
    final ArrayList<HdPublication> filteredPublications = new ArrayList<>();

    if (fixedAngle && angle == null) {
      throw new IllegalArgumentException(
          "You cannot ask for a fixed angle without giving an angle");
    }

    // For a fixed-angle request, fixed-angle publications must share the angle while non-fixed
    // ones pass; otherwise fixed-angle ones are skipped, and a null scene accepts any scene.
    // Asking for fixed angle 90 keeps (fixed, 90) and a non-fixed one but drops (fixed, 45).
    for (final HdPublication publication : publications) {
      if (fixedAngle && publication.isFixedAngle) {
        if (!DateUtils.equalsNullable(publication.angle, angle)) {
          continue;
        }
      } else if (publication.isFixedAngle) {
        continue;
      }
      if (scene != null) {
        if (!publication.scene.equals(scene)) {
          continue;
        }
      }
      filteredPublications.add(publication);
    }

    if (filteredPublications.isEmpty()) {
      return null;
    }
    // Only the filtered copy is sorted, so the stored order is untouched, and the first element by
    // compareTo is returned.
    Collections.sort(filteredPublications);
    return filteredPublications.get(0);
  }

  public final void add(final HdPublication hdPublication) {
    publications.add(hdPublication);
  }

  public final boolean isEmpty() {
    return publications.isEmpty();
  }
}
