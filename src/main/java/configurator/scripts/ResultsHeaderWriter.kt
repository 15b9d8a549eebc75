/*
 * Writes the seven column titles as one joined line to the given stream, in the same order as the
 * row ThemesReport builds for each configuration.
 */
package configurator.scripts

import com.talrerel.quadenix.core.model.application.FileStream
import coroutines.ExceptionUtils

/**
 * Write results header line.
 */
internal object ResultsHeaderWriter : (FileStream) -> Unit {
    override fun invoke(stream: FileStream) {
        ExceptionUtils.joinToLine(
            listOf(
                "Inspi reference",
                "Client reference",
                "Product id",
                "Product name",
                "Theme id",
                "Theme name",
                "Theme photo",
            ),
        ).also { stream.append(it) }
    }
}
