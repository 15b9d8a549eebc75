/*
 * An immutable shortcut record, copied field by field from a mutable HomepageShortcutTempData. It
 * also has two pieces of state that are set later: a photo, and a flag marking that its documents
 * were filled. Callers fill the temp data's public fields and pass it to the constructor. The
 * values are copied out, so the holder can be reused or dropped afterwards. The fileable key is
 * "shortcut" paired with the shortcut id.
 */
package com.talrerel.quadenix.core.model.objects.server;

import com.talrerel.quadenix.core.model.interfaces.photos.PhotoableSingle;

import java.io.Serializable;

import app.util.Pair2;
import app.util.ScaleType;

public class HomePageShortcut implements Serializable, PhotoableSingle {

  /** Constructor with temporary data. */
  public HomePageShortcut(final HomepageShortcutTempData tempData) {
    // Every field of tempData is read here, so a null tempData throws NullPointerException.
    this.id = tempData.id;
    this.homepageId = tempData.homepageId;
    this.shortcutType = tempData.shortcutType;
    this.title = tempData.title;
    this.subtitle = tempData.subtitle;
    this.photoStyle = tempData.photoStyle;
    this.categoryId = tempData.categoryId;
    this.itemRef = tempData.itemRef;
  }

  @Override
  public boolean areDocumentsFilled() {
    return areDocumentsFilled;
  }

  @Override
  public Pair2<String, Long> getFileableInfo() {
    return new Pair2<>("shortcut", getId());
  }

  public int getHomepageId() {
    return homepageId;
  }

  public long getId() {
    return id;
  }

  public ScaleType getPhotoStyle() {
    return photoStyle;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public String getTitle() {
    return title;
  }

  @Override
  public Photo photo() {
    return photo;
  }

  @Override
  public void setDocumentsFilled() {
    // The flag only ever turns on; nothing here sets it back to false.
    areDocumentsFilled = true;
  }

  @Override
  public void setPhoto(final Photo photo) {
    this.photo = photo;
  }

  /**
   * Returns categoryId under this name, in the same way that targetReference returns itemRef.
   */
  public long targetId() {
    return categoryId;
  }

  public String targetReference() {
    return itemRef;
  }

  public ShortcutType type() {
    return shortcutType;
  }

  /** Id. */
  private final long id;
  /**
   * False until setDocumentsFilled is called.
   */
  private boolean areDocumentsFilled;

  /** Photo. */
  private Photo photo;
  /** Parent homepage. */
  private final int homepageId;

  private final ShortcutType shortcutType;

  /** Title. */
  private final String title;

  /** Subtitle. */
  private final String subtitle;
  /** Photo style. */
  private final ScaleType photoStyle;
  /** Category id. */
  private final long categoryId;

  /** Item reference. */
  private final String itemRef;

  public enum ShortcutType {
    /** Augmented Reality. */
    AR,
    /** Category. */
    CATEGORY,
    /** External category. */
    EXTERNAL_CATEGORY,
    /** Item. */
    FURNITURE,
    /** Link to next page. */
    NEXT_PAGE,
    /** QR Codes. */
    QR_CODES,
    /** Whitepage. */
    WHITEPAGE
  }

  /**
   * A mutable holder with public fields for building a shortcut. Any field left unset reaches the
   * shortcut as zero or null.
   */
  public static final class HomepageShortcutTempData {

    /** Category id. */
    public long categoryId;

    /** Homepage id. */
    public int homepageId;

    /** Shortcut id. */
    public long id;

    /** Item reference. */
    public String itemRef;

    /** Photo style. */
    public ScaleType photoStyle;

    /** Shortcut type. */
    public ShortcutType shortcutType;

    /** Subtitle. */
    public String subtitle;

    /** Title. */
    public String title;
  }
}
