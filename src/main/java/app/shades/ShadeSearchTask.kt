/*
 * Each subscription runs one synchronous query on the subscribing thread and ends the Single with
 * a count or an error.
 */
package app.shades

import app.accessories.ThemeLoader
import app.query.ShadeSearchQueries
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe

/**
 * Counts the dressing themes of the configuration that match the shade search; 0 for a furniture
 * without dressing.
 */
class ShadeSearchTask(
    private val configuration: Configuration,
    private val themes: ThemeLoader,
    private val search: ShadeSearch.ShadeSearchOutput
) : SingleOnSubscribe<Long> {
    override fun subscribe(emitter: SingleEmitter<Long>) {
        val dressingId = configuration.furniture().dressingId()
        if (dressingId == null) {
            emitter.onSuccess(0L)
            return
        }
        try {
            // The count is read from the first column of the first row, and an empty result gives
            // 0; use closes the cursor even if reading throws.
            themes.themeQueries().search(
                null, null, dressingId, search, false,
                ShadeSearchQueries.ShadeSearchMode.FOR_COUNT,
                configuration.requireCatalog().sorting().dressingThemes
            ).use { row ->
                emitter.onSuccess(if (row.moveToNext()) row.getLong(0) else 0L)
            }
        } catch (e: Exception) {
            // tryOnError does not pass the error to the global RxJava handler once the subscriber
            // has disposed.
            emitter.tryOnError(e)
        }
    }
}
