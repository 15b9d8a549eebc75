package diagnostics2

import android.util.Log
import app.configurator2.AppController

/**
 * An error on its way to the user or to the log: the throwable, how it is reported (silent, logged or
 * displayed), the message shown and what is attached to it (furniture, project, parts, text, context).
 * Its [state] is what screens and [ReportHandler]s receive; the other views name the same state.
 */
class ErrorReport(val throwable: Throwable?, private val initialType: ReportType = ReportType.LOGGED) {

    enum class ReportType { SILENT, LOGGED, DISPLAYED }

    /** What a handler receives: the type, the message shown and the throwable of the report. */
    inner class ReportState {
        var type: ReportType = initialType
        var message: String? = null
        /** Whether the details of the throwable are shown beside the message. */
        var showDetails = true
        /** False for an error that is only shown: it is logged but not kept among the sent reports. */
        var sendToServer = true
        var text: String?
            get() = message
            set(value) { message = value }
        val throwable: Throwable? get() = this@ErrorReport.throwable
        val report: ErrorReport get() = this@ErrorReport

        /** Reports it without showing anything: logged and sent; its type stays for the handler that shows it. */
        fun silent(): ReportState = apply { send() }

        /** Logs the report with what is attached to it, and hands it to the crash reports of the settings. */
        fun send() {
            Log.e(TAG, describe(), throwable)
            if (!sendToServer) return
            sent.add(this@ErrorReport)
            val error = throwable ?: return
            AppController.instance?.let { AppController.getAppImplementation().reportError(error, false) }
        }
    }

    val state = ReportState()
    val report get() = state
    val details get() = state
    val value get() = state
    val content get() = state
    val error get() = state
    val payload get() = state
    val dialog get() = state
    val entry get() = state
    val event get() = state
    val type get() = state.type
    val message: String? get() = state.message ?: throwable?.localizedMessage
    val exception: Throwable? get() = throwable
    val attachments = LinkedHashMap<String, Any?>()

    fun silent(): ReportState = state.silent()
    fun withFurniture(furniture: Any?) = apply { attachments["furniture"] = furniture }
    fun withProject(project: Any?) = apply { attachments["project"] = project }
    fun withParts(parts: Any?) = apply { attachments["parts"] = parts }
    fun withText(text: String?) = apply { attachments["text"] = text }

    fun describe(): String = buildString {
        append(state.type).append(": ").append(message)
        attachments.forEach { (key, value) -> append(", ").append(key).append('=').append(value) }
        synchronized(contexts) { contexts.forEach { append(", context=").append(it) } }
    }

    /** Makes the reports of each kind. */
    open class Writer {
        fun report(throwable: Throwable) = ErrorReport(throwable)
        fun fromThrowable(throwable: Throwable) = ErrorReport(throwable)
        fun withThrowable(throwable: Throwable) = ErrorReport(throwable)
        fun wrap(throwable: Throwable) = ErrorReport(throwable)
        fun silentReport(throwable: Throwable?) = ErrorReport(throwable, ReportType.SILENT)
        fun displayed(throwable: Throwable) = ErrorReport(throwable, ReportType.DISPLAYED)

        /** Keeps a context (catalog, category, parts ...) that the next reports carry. */
        fun send(context: Any) = submit(context)
        fun submit(context: Any) {
            synchronized(contexts) {
                contexts.removeAll { it.javaClass == context.javaClass }
                contexts.add(context)
            }
        }
    }

    class ReportWriter : Writer()

    object ErrorResult {
        @JvmStatic fun of(throwable: Throwable) = ErrorReport(throwable)
        @JvmStatic fun create(throwable: Throwable) = ErrorReport(throwable)
        @JvmStatic fun fromException(throwable: Throwable) = ErrorReport(throwable)
    }

    companion object {
        private const val TAG = "ErrorReport"
        private val contexts = ArrayList<Any>()

        /** The reports sent, newest last. */
        @JvmField val sent = java.util.Collections.synchronizedList(ArrayList<ErrorReport>())

        @JvmField val writer = ReportWriter()
        @JvmStatic fun getWriter(): ReportWriter = writer

        @JvmStatic fun fromThrowable(throwable: Throwable) = ErrorReport(throwable)
        @JvmStatic fun fromException(throwable: Throwable) = ErrorReport(throwable)
        @JvmStatic fun from(throwable: Throwable) = ErrorReport(throwable)
        @JvmStatic fun of(throwable: Throwable) = ErrorReport(throwable)
        @JvmStatic fun create(throwable: Throwable) = ErrorReport(throwable)
        @JvmStatic fun wrap(throwable: Throwable) = ErrorReport(throwable)
        @JvmStatic fun capture(throwable: Throwable) = ErrorReport(throwable)
        @JvmStatic fun withThrowable(throwable: Throwable) = ErrorReport(throwable)
        @JvmStatic fun withText(throwable: Throwable) = ErrorReport(throwable)
        @JvmStatic fun withMessage(throwable: Throwable) = ErrorReport(throwable)
        @JvmStatic fun forError(throwable: Throwable) = ErrorReport(throwable)
        @JvmStatic fun forFailure(throwable: Throwable) = ErrorReport(throwable)
        @JvmStatic fun saveProject(throwable: Throwable) = ErrorReport(throwable)
        @JvmStatic fun createProject(throwable: Throwable) = ErrorReport(throwable)
        @JvmStatic fun forUser(throwable: Throwable) = ErrorReport(throwable, ReportType.DISPLAYED)
        @JvmStatic fun displayed(throwable: Throwable) = ErrorReport(throwable, ReportType.DISPLAYED)
        @JvmStatic fun silentReport(throwable: Throwable) = ErrorReport(throwable, ReportType.SILENT)

        @JvmStatic fun withWriter(context: Any) = writer.submit(context)
        @JvmStatic fun submit(context: Any) = writer.submit(context)
        @JvmStatic fun setContext(context: Any) = writer.submit(context)
    }
}
