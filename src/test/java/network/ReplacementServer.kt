package network

import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.nio.file.Files
import org.junit.rules.ExternalResource

/** The replacement server of stubs/server on a free loopback port, with the app pointed at it (quadenix.backend). */
object ReplacementServer {

    fun start(vararg args: String): Process {
        val java = System.getProperty("java.home") + "/bin/java"
        val process = ProcessBuilder(java, "stubs/server/Server.java", "0", *args).redirectErrorStream(true).start()
        val firstLine = BufferedReader(InputStreamReader(process.inputStream)).readLine()
        val origin = Regex("http://[0-9.:]+").find(firstLine ?: "")?.value
            ?: error("The replacement server did not start: $firstLine")
        System.setProperty(BackendUrl.PROPERTY, origin)
        return process
    }

    fun stop(process: Process) {
        System.clearProperty(BackendUrl.PROPERTY)
        process.destroy()
    }

    /** The server started on a copy of its data ([data]), which a test may change; [stop] deletes the copy. */
    class OnDataCopy {
        val data: File = Files.createTempDirectory("server-data").toFile().also { File("stubs/server/data").copyRecursively(it) }
        private val process = start(data.path)

        fun stop() {
            ReplacementServer.stop(process)
            data.deleteRecursively()
        }
    }

    /** The server for the tests of a class: `@ClassRule @JvmField val server = ReplacementServer.Running()` in its companion. */
    class Running : ExternalResource() {
        private lateinit var process: Process

        override fun before() {
            process = start()
        }

        override fun after() = stop(process)
    }
}
