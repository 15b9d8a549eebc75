package app.page;

import app.image.Bitmap;

/**
 * Pairs a rendered pixel image with the serialized model text from the same frame.
 */
public final class PageData {
  public final Bitmap.Pixels style;
  public final String text;

  /**
   * Stores both references as given.
   */
  public PageData(Bitmap.Pixels style, String text) {
    this.style = style;
    this.text = text;
  }
}
