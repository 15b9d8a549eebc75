/*
 * Parses a stream into an AndroidSVG document for Glide, ignoring the requested width and height,
 * and turns parse errors into IOException.
 */
package svg

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.caverock.androidsvg.SVG
import com.caverock.androidsvg.SVGParseException
import java.io.IOException
import java.io.InputStream

/** Decodes an [SVG] document from a stream for Glide. */
class SvgDecoder : ResourceDecoder<InputStream, SVG> {
    /**
     * Claims every stream without reading it, so a non-SVG stream fails only later, in decode.
     */
    override fun handles(source: InputStream, options: Options) = true

    override fun decode(source: InputStream, width: Int, height: Int, options: Options): Resource<SVG> {
        try {
            return SimpleResource(SVG.getFromInputStream(source))
        } catch (e: SVGParseException) {
            // IOException is the failure type decode declares.
            throw IOException("Cannot load SVG from stream", e)
        }
    }
}
