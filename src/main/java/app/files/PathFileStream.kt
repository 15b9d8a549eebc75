package app.files

import com.talrerel.quadenix.core.model.application.FileStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.io.Writer

/** A text file at [path], written by appending; opening fails when the file can't be written. */
class PathFileStream @Throws(FileNotFoundException::class) constructor(path: String) : FileStream {

    private val writer: Writer = OutputStreamWriter(FileOutputStream(path, true), Charsets.UTF_8)

    override fun append(text: String): FileStream {
        writer.write(text)
        return this
    }

    override fun close() = writer.close()
}
