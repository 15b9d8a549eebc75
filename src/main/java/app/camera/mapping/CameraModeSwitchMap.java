package app.camera.mapping;

import app.picker.PhotoSource;

public final class CameraModeSwitchMap {
  // Maps each PictureSource ordinal to its switch case index.
  public static final int[] PICTURE_SOURCE = new int[PhotoSource.values().length];

  static {
    // Case indices start at 1; any source not listed here maps to 0.
    PICTURE_SOURCE[PhotoSource.GALLERY.ordinal()] = 1;
    PICTURE_SOURCE[PhotoSource.CAMERA.ordinal()] = 2;
  }
}
