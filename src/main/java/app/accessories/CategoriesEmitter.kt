package app.accessories

import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.objects.server.Category
import com.talrerel.quadenix.core.model.objects.server.ServerCapture
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

/**
 * Emits the server captures listed in the given categories, in their catalog's capture sorting,
 * each with the category it was found in as parent; a failure goes to the emitter.
 */
class CategoriesEmitter(
    private val categories: Collection<Category>,
    private val loader: ServerCaptureLoader,
) : FlowableOnSubscribe<ServerCapture> {
    override fun subscribe(emitter: FlowableEmitter<ServerCapture>) {
        try {
            val categoriesById = LinkedHashMap<Long, Category>()
            categories.forEach { categoriesById[it.id()] = it }
            val sorting = categories.firstOrNull()?.catalog()?.sorting()?.serverCaptures ?: SortingOrder.DEFAULT
            loader.instance.database.getCache().serverCaptures()
                .findOrdered(null, categoriesById.keys, sorting)
                .use { row ->
                    val data = ServerCapture.ServerCaptureTempData()
                    while (!emitter.isCancelled && row.moveToNext()) {
                        emitter.onNext(loader.fromCursor(row, categoriesById, data))
                    }
                }
            if (!emitter.isCancelled) emitter.onComplete()
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }
}
