/*
 * Declares two Glide options for GIF loading, each with a default: the decode format
 * (DecodeFormat.DEFAULT) and a disable-animation flag (false). StreamGifDecoder refuses its input
 * when that flag is true.
 */
package app.gif;

import com.bumptech.glide.load.DecodeFormat;
import app.cache.key.Option2;

public final class GifOptions {
    public static final Option2<DecodeFormat> DECODE_FORMAT = Option2.withDefault("com.bumptech.glide.load.resource.gif.GifOptions.DecodeFormat", DecodeFormat.DEFAULT);
    public static final Option2<Boolean> DISABLE_ANIMATION = Option2.withDefault("com.bumptech.glide.load.resource.gif.GifOptions.DisableAnimation", Boolean.FALSE);
}
