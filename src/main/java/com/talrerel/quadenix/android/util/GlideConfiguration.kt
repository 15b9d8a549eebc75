/*
 * Configures Glide for the whole app through the annotated module. Decoding prefers ARGB_8888 by
 * default, and SVG support is added: stream data is decoded to an SVG, which is then transcoded to
 * a PictureDrawable for display.
 */
package com.talrerel.quadenix.android.util

import android.content.Context
import android.graphics.drawable.PictureDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import com.caverock.androidsvg.SVG
import drawable.SvgDrawableTranscoder
import com.bumptech.glide.load.model.StreamEncoder
import svg.SvgDecoder
import java.io.InputStream

/** Sets up ARGB_8888 decoding and [SVG] loading. */
@GlideModule
class GlideConfiguration : AppGlideModule() {
    override fun applyOptions(
        context: Context,
        builder: GlideBuilder,
    ) {
        val options: RequestOptions =
            RequestOptions().format(DecodeFormat.PREFER_ARGB_8888)
        // These defaults apply to every request that does not set its own format.
        builder.setDefaultRequestOptions(options)
    }

    override fun registerComponents(
        context: Context,
        glide: Glide,
        registry: Registry,
    ) {
        // Adds an encoder that writes InputStream data, using Glide's array pool for its buffers.
        registry.append(
            InputStream::class.java,
            StreamEncoder(glide.arrayPool),
        )
        registry.register(
            SVG::class.java,
            PictureDrawable::class.java,
            SvgDrawableTranscoder(),
        )
        // Appended after the built-in decoders, so it is used when an SVG resource is requested
        // from stream data.
        registry.append(
            InputStream::class.java,
            SVG::class.java,
            SvgDecoder(),
        )
    }
}
