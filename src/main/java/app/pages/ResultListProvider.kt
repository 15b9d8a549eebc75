/*
 * Loads the annotation entries for a proto message through the owner's loader, once the owner's
 * container is resolved.
 */
package app.pages

import annotations.AnnotationEntry
import proto.ProtoMessage
import kotlin.Function0

class ResultListProvider(private val owner: ModuleContext, private val descriptor: ProtoMessage, private val context: ResolutionScope) : Function0<List<AnnotationEntry>> {
    override fun invoke(): List<AnnotationEntry> {
        val resolvedAnnotationId = ModuleContext.asContainer(owner, ModuleContext.contextOf(owner).declaration)
        // When no container resolves, an empty list is returned instead of calling the loader.
        return (resolvedAnnotationId?.let { ModuleContext.contextOf(owner).components.loader.loadAnnotations(it, descriptor, context) } ?: listOf())
    }
}
