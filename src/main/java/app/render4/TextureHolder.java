/*
 * Texture source giving pixel data, with separate load and dispose steps.
 */
package app.render4;

import texture.TextureData;

public interface TextureHolder {
    TextureData.Pixels getPixels();

    void load();

    void dispose();
}
