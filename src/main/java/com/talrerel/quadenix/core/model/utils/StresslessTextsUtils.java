package com.talrerel.quadenix.core.model.utils;

import app.flooring.ProductType;
import app.model.loader.ModelHelpers;
import app.util.DateUtils;
import app.util.HtmlUtils;

import com.google.common.base.Joiner;
import com.talrerel.quadenix.core.model.interfaces.Modifiable;
import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.server.Accessory;
import com.talrerel.quadenix.core.model.objects.server.BasePart;
import com.talrerel.quadenix.core.model.objects.server.Furniture;
import com.talrerel.quadenix.core.model.objects.server.Shade;
import com.talrerel.quadenix.core.model.objects.server.Zone;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Texts (description and reference) of configurations and accessories.
 */
public final class StresslessTextsUtils {
  // - DEPENDENCIES

  /**
   * Shade sorter.
   */
  private static ShadeSorter shadeSorter;

  // - LOCAL CONFIG

  /**
   * References.
   */
  private static final String REFERENCE = "ref";

  /**
   * Descriptions.
   */
  private static final String DESCRIPTION = "desc";

  // - CONSTRUCTOR

  /**
   * Private constructor.
   */
  private StresslessTextsUtils() {
    // Shouldn't be instantiated.
  }

  // - INTERFACE

  /**
   * Return this configuration's description text ; null if not applicable.
   * @return String.
   */
  public static String stresslessDescription(Configuration configuration) {
    return stresslessText(configuration, DESCRIPTION);
  }

  /**
   * Return this configuration's reference text ; null if not applicable.
   * @return String.
   */
  public static String stresslessReference(Configuration configuration) {
    return stresslessText(configuration, REFERENCE);
  }

  /**
   * Return this accessory's description text ; null if not applicable.
   * @return String.
   */
  public static String stresslessDescription(Accessory accessory) {
    return stresslessText(accessory, DESCRIPTION);
  }

  /**
   * Return this accessory's reference text ; null if not applicable.
   * @return String.
   */
  public static String stresslessReference(Accessory accessory) {
    return stresslessText(accessory, REFERENCE);
  }

  // - STRESSLESS TEXT

  /**
   * Internal string builder for configurations. This can output the description or the reference.
   * @param configuration Configuration.
   * @param type Description or Reference.
   * @return String.
   */
  private static String stresslessText(Configuration configuration, String type) {
    // Modular configurations have no text; furniture with a reference pattern uses its reference.
    if (configuration.isModular()) {
      return null;
    }
    Furniture furniture = configuration.furniture();
    if (furniture.hasReferencePattern()) {
      return furniture.reference();
    }
    // Local markers for what string we're building.
    boolean isDescription = DESCRIPTION.equals(type);
    // The PID is added only when building a description; the reference text never carries one.
    boolean isPid = DESCRIPTION.equals(type);
    // Build the joiner.
    String separator = isDescription ? "<br/>" : "";
    // Descriptions put each shade text on its own line; references join them with no separator.
    Joiner joiner = Joiner.on(separator).skipNulls();

    // Build the PID string.
    String pid = null;
    if (isPid) {
      // The nested call builds the reference, where isPid is false, so it recurses no further.
      pid = buildPIDString(stresslessReference(configuration), isDescription);
    }

    // Sofas: main item, its shades, then the first foot and its shades.
    if (ProductType.SOFA.equals(furniture.productType())) {
      // A null parent searches every accessory of the configuration.
      Accessory firstFoot = firstFoot(configuration, null);

      // Pre-compute overridable zone ids of sofa's foot.
      ArrayList<Long> footOverridableZoneIds = new ArrayList<>();
      if (firstFoot != null) {
        for (Object overridableZone : firstFoot.overridableTargets(Modifiable.ModifiableType.SHADES)) {
          // Overridable shade targets of the foot must be Zones; any other type throws
          // ClassCastException.
          footOverridableZoneIds.add(((Zone) overridableZone).id());
        }
      }

      // Build the sets of colors on the furniture and the foot.
      HashSet<String> mainFurnitureColors = new HashSet<>();
      // Hash sets drop duplicate texts, but the joined order follows set iteration, not the shade
      // sorter.
      HashSet<String> firstFootColors = new HashSet<>();
      for (Shade shade : configuration.shades().values()) {
        // Only shades on overridable zones are listed.
        Zone shadeZone = (Zone) shade.parentTarget();
        // A skipped shade appears in neither the furniture colors nor the foot colors.
        if (shadeZone == null || !shadeZone.overridable()) {
          continue;
        }
        // Foot shades go on foot. Other shades go on sofa.
        if (footOverridableZoneIds.contains(shadeZone.id())) {
          // Matched by zone id: a shade on one of the first foot's overridable zones counts as a
          // foot color.
          firstFootColors.add(textOf(shade, type));
        } else {
          mainFurnitureColors.add(textOf(shade, type));
        }
      }

      // Text of the main item.
      String mainItem;
      // If the configuration is described by a collection, use its text.
      if (configuration.hasCollection()) {
        // The collection's text takes precedence over the level-1 accessory and the furniture.
        mainItem = textOf(configuration.furniture(true), type);
      } else {
        // Use the first accessory of level 1 if there is one.
        Accessory collectionAccessory = firstAccessoryWithLevel(configuration, 1);
        // Otherwise use main furniture's text.
        if (collectionAccessory != null) {
          mainItem = textOf(collectionAccessory, type);
        } else {
          mainItem = textOf(furniture, type);
        }
      }

      // Build the final string for the sofa and its shades.
      StringBuilder builder = new StringBuilder(20);
      // Main item text.
      builder.append(buildMainItemString(mainItem, isDescription));
      // PID.
      if (isPid) {
        // The PID sits between the main item and its colors.
        builder.append(pid);
      }
      // Main item shades.
      builder.append(buildMainColorString(joiner.join(mainFurnitureColors), isDescription));
      // Foot text.
      if (firstFoot != null) {
        // Foot text and foot colors are written only when a foot exists.
        builder.append(buildFootString(textOf(firstFoot, type), isDescription));
        // Foot shades.
        builder.append(buildFootColorString(joiner.join(firstFootColors), isDescription));
      }
      return builder.toString();
    } else {
      // Other furniture: use the first accessory of level 2 and its shades.
      Accessory h1Accessory = firstAccessoryWithLevel(configuration, 2);
      // Without a level-2 accessory there is no text at all, not even the PID.
      if (h1Accessory == null) {
        return null;
      }
      // Retrieve all shades on the accessory of level 2.
      ArrayList<Shade> otherColors = new ArrayList<Shade>(configuration.shadesOnParent(h1Accessory.relationship().id()));

      // Purge shades that aren't on overridable targets.
      Iterator<Shade> iterator = otherColors.iterator();
      while (iterator.hasNext()) {
        // A shade whose target is not a Zone throws ClassCastException here.
        Zone zone = (Zone) iterator.next().parentTarget();
        if (zone == null || !zone.overridable()) {
          iterator.remove();
        }
      }

      // Sort other colors.
      Collections.sort(otherColors, shadeSorter());

      // List the other color texts using their sort order.
      ArrayList<String> otherColorList = new ArrayList<String>();
      // Drops repeated texts while keeping the first position from the sorted order.
      for (Shade otherColor : otherColors) {
        String text = textOf(otherColor, type);
        if (!otherColorList.contains(text)) {
          otherColorList.add(text);
        }
      }

      // Build the final string.
      StringBuilder builder = new StringBuilder(20);

      // Add the main item and PID.
      builder.append(buildMainItemString(textOf(h1Accessory, type), isDescription));
      if (isPid) {
        builder.append(pid);
      }

      // Add the concatenated other colors.
      builder.append(buildMainColorString(joiner.join(otherColorList), isDescription));

      return builder.toString();
    }
  }

  /**
   * Return a furniture's reference or description depending on what is asked.
   * @param f Furniture.
   * @param type Description or Reference.
   * @return String.
   */
  private static String textOf(Furniture f, String type) {
    if (DESCRIPTION.equals(type)) {
      final String d = f.description();
      // A missing furniture description becomes an empty string, which buildString then skips.
      return d == null ? "" : d;
    } else {
      return f.reference();
    }
  }

  /**
   * Return a part's reference or description depending on what is asked.
   * @param p Part.
   * @param type Description or Reference.
   */
  private static String textOf(BasePart<?, ?> p, String type) {
    if (DESCRIPTION.equals(type)) {
      // May return null; shade texts from here are joined by Guava's Joiner, which skips null
      // elements.
      return p.description();
    } else {
      return p.reference(false, true, false);
    }
  }

  /**
   * Return an accessory's text ; null if the accessory isn't modular.
   * @param type Reference or Description.
   * @return String.
   */
  private static String stresslessText(Accessory accessory, String type) {
    // Only modular accessories have a text.
    Configuration configuration = accessory.configuration();
    if (accessory.isModular()) {
      // The accessory's own relationship id is the parent for both the foot search and the shade
      // lookups.
      long levelOneAccId = accessory.relationship().id();

      // Retrieve the first foot.
      Accessory firstFoot = firstFoot(configuration, levelOneAccId);
      HashSet<Long> firstFootZoneIds = new HashSet<Long>();
      ArrayList<Shade> firstFootColors;
      if (firstFoot != null) {
        // Retrieve the first foot's shades.
        firstFootColors = new ArrayList<Shade>(configuration.shadesOnParent(firstFoot.relationship().id()));

        // Ignore non-overriding shades.
        Iterator<Shade> iterator = firstFootColors.iterator();
        while (iterator.hasNext()) {
          Zone zone = (Zone) iterator.next().parentTarget();
          if (zone == null || !zone.overridable()) {
            iterator.remove();
          } else {
            // Only zones of kept foot shades are recorded; accessory shades on these zones are
            // split off below.
            firstFootZoneIds.add(zone.id());
          }
        }
      } else {
        // No foot, so no foot shades.
        firstFootColors = new ArrayList<Shade>();
      }

      // Retrieve the accessory's shades.
      ArrayList<Shade> mainFurnitureColors = new ArrayList<>(configuration.shadesOnParent(levelOneAccId));

      // Accessory shades that are on the foot's zones.
      ArrayList<Shade> unsortedOtherColors = new ArrayList<Shade>();

      Iterator<Shade> iterator = mainFurnitureColors.iterator();
      while (iterator.hasNext()) {
        // Ignore non-overriding shades.
        Shade currentShade = iterator.next();
        Zone zone = (Zone) currentShade.parentTarget();
        if (zone == null || !zone.overridable()) {
          iterator.remove();
        } else if (firstFootZoneIds.contains(zone.id())) {
          // Accessory shades on the foot's zones leave the main list and are printed after the
          // foot colors.
          unsortedOtherColors.add(currentShade);
          iterator.remove();
        }
      }

      // Sort main furniture shades.
      Collections.sort(mainFurnitureColors, shadeSorter());
      // Sort foot shades.
      Collections.sort(firstFootColors, shadeSorter());
      // Sort the shades on the foot's zones.
      Collections.sort(unsortedOtherColors, shadeSorter());

      // List the main furniture colors texts using their sort order.
      ArrayList<String> mainFurnitureColorList = new ArrayList<String>();

      for (Shade mainFurnitureColor : mainFurnitureColors) {
        // Unlike the configuration text, repeated texts are kept here.
        mainFurnitureColorList.add(textOf(mainFurnitureColor, type));
      }

      // List the foot texts using their sort order.
      ArrayList<String> firstFootColorList = new ArrayList<String>();
      for (Shade firstFootColor : firstFootColors) {
        firstFootColorList.add(textOf(firstFootColor, type));
      }

      // List the texts of the accessory shades on the foot's zones.
      ArrayList<String> otherColorList = new ArrayList<String>();
      for (Shade unsortedOtherColor : unsortedOtherColors) {
        otherColorList.add(textOf(unsortedOtherColor, type));
      }

      // Build the final string.
      StringBuilder builder = new StringBuilder(20);
      boolean isDescription = DESCRIPTION.equals(type);
      // As for configurations, the PID is written only in descriptions.
      boolean isPid = DESCRIPTION.equals(type);

      // Add the main furniture.
      {
        builder.append(buildMainItemString(textOf(accessory, type), isDescription));
        // PID
        if (isPid) {
          // The nested call builds the reference, which has no PID, so it stops there.
          builder.append(buildPIDString(stresslessReference(accessory), isDescription));
        }

        String separator = isDescription ? "<br/>" : "";
        Joiner joiner = Joiner.on(separator).skipNulls();
        builder.append(buildMainColorString(joiner.join(mainFurnitureColorList), isDescription));
      }

      // Add the first foot.
      if (firstFoot != null) {
        // Add the first foot.
        builder.append(buildFootString(textOf(firstFoot, type), isDescription));

        // Shades.
        String separator = isDescription ? "<br/>" : "";
        Joiner joiner = Joiner.on(separator).skipNulls();
        builder.append(buildFootColorString(joiner.join(firstFootColorList), isDescription));

        // Add the other colors.
        builder.append(buildMainColorString(joiner.join(otherColorList), isDescription));
      }
      return builder.toString();
    } else {
      return null;
    }
  }

  /**
   * Find the first accessory of type foot, among all accessories or those on a given parent.
   * @param configuration Configuration instance.
   * @param parentId ID of the desired foot's relationship's parent, or {@code null} for any.
   * @return First foot accessory found, or {@code null}.
   */
  private static Accessory firstFoot(Configuration configuration, Long parentId) {
    // Scan the full list of accessories for the parent.
    Collection<Accessory> accessories;
    // Null means any parent: every accessory of the configuration is scanned.
    if (parentId == null) {
      accessories = configuration.accessories().values();
    } else {
      accessories = configuration.accessoriesOnParent(parentId);
    }

    // Scan for the first foot instance that fits the criteria.
    for (Accessory accessory : accessories) {
      // Returns the first foot in the collection's iteration order; productType() is dereferenced,
      // so every scanned accessory needs one.
      if (accessory.productType().equals(ProductType.FOOT)) {
        return accessory;
      }
    }
    return null;
  }

  /**
   * Utility to compute the first accessory of a given depth on the current configuration. If
   * there are several of this level, the first one found is returned.
   * @param configuration Configuration instance.
   * @param depth Depth desired.
   * @return Accessory instance displayed at that depth.
   */
  private static Accessory firstAccessoryWithLevel(Configuration configuration, long depth) {
    Collection<Accessory> accessories = configuration.accessories().values();

    // Scan for the first accessory.
    for (Accessory accessory : accessories) {
      // First match in the accessory map's iteration order; later accessories of the same level
      // are ignored.
      if (accessory.relationship().location().level == depth) {
        return accessory;
      }
    }
    return null;
  }

  // - UTILITY METHODS

  /**
   * Generate a string representation of a node (shade item or accessory component).
   * The nodeType that can pass here are:
   * - main-item
   * - main-color
   * - foot
   * - foot-color
   * - pid
   */
  private static String buildString(String itemText, String prefix, String nodeType, boolean isDescription) {
    StringBuilder builder = new StringBuilder(20);
    // Null or empty text yields an empty string, so callers may pass empty parts and nothing, not
    // even the prefix, is written.
    if (itemText != null && !itemText.isEmpty()) {
      StringBuilder text = new StringBuilder(itemText.length() + 10);
      // If the prefix is not null or empty, add it to the text.
      if (prefix != null && !prefix.isEmpty()) {
        text.append(prefix);
      }

      // Append the node type's text.
      text.append(itemText);

      // If this is a description, add the HTML tags.
      if (isDescription) {
        // Add the tag.
        String opening = HtmlUtils.openTag("<p", nodeType == null ? null : ModelHelpers.concat("class=\"", nodeType, "\""));
        // The node type is passed as the paragraph's class attribute, e.g. class="pid".
        HtmlUtils.appendWrapped(builder, text.toString(), opening, "</p>", 0, 1, isDescription);
      } else {
        // References get prefix and text only, with no tags.
        builder.append(text.toString());
      }
    }
    return builder.toString();
  }

  /**
   * Generate a part of a description item for the main item.
   */
  private static String buildMainItemString(String text, boolean isDescription) {
    return buildString(text, null, "main-item", isDescription);
  }

  /**
   * Build a part of a description item for the main item's color.
   */
  private static String buildMainColorString(String text, boolean isDescription) {
    return buildString(text, null, "main-color", isDescription);
  }

  /**
   * Build a part of a description item for the foot of the furniture.
   */
  private static String buildFootString(String text, boolean isDescription) {
    return buildString(text, null, "foot", isDescription);
  }

  /**
   * Build a part of a description item for the foot's color.
   */
  private static String buildFootColorString(String text, boolean isDescription) {
    return buildString(text, null, "foot-color", isDescription);
  }

  /**
   * Build a part of a description item for the PID (product id) of an item.
   */
  private static String buildPIDString(String text, boolean isDescription) {
    // The "PID: " prefix is written only when the text is non-empty.
    return buildString(text, "PID: ", "pid", isDescription);
  }

  /**
   * Shade sorter, lazily created.
   */
  private static ShadeSorter shadeSorter() {
    // Not synchronized; the sorter holds no state, so an extra instance from concurrent first
    // calls compares the same.
    if (shadeSorter == null) {
      shadeSorter = new ShadeSorter();
    }
    return shadeSorter;
  }

  /**
   * Shade sorter. Sorts shades by the zone they are on, then by shade.
   */
  public static class ShadeSorter implements Comparator<Shade> {
    // - CONSTRUCTOR

    /**
     * Private constructor.
     */
    private ShadeSorter() {
      // Shouldn't be instantiated.
    }

    /**
     * Compare two shades, suppose their objects are not null.
     * @param object1 First {@link Shade}.
     * @param object2 Second {@link Shade}.
     * @return Negative if object1 < object2, 0 if object1 == object2, positive if object1 > object2.
     */
    @Override
    public int compare(Shade object1, Shade object2) {
      // Both targets must be Zones or null; any other type throws ClassCastException.
      Zone zone1 = (Zone) object1.parentTarget(), zone2 = (Zone) object2.parentTarget();
      // Zones are compared first; only shades on equal zones are compared with each other.
      int zoneComparison = DateUtils.compareNullable(zone1, zone2);
      return zoneComparison == 0 ? DateUtils.compareNullable(object1, object2) : zoneComparison;
    }
  }
}
