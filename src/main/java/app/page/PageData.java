/*
 * Immutable pair that drawContent emits: the rendered overlay pixels and the serialized history
 * text.
 */
package app.page;

import texture.TextureData;

public final class PageData {
  public final TextureData.Pixels style;
  public final String text;

  public PageData(TextureData.Pixels style, String text) {
    this.style = style;
    this.text = text;
  }
}
