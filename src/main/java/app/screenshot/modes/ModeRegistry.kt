/*
 * Base for a registry of mode options, indexed by resource id, resolved resource value, name and
 * index. Subclasses supply the options, the storage key and the default resource, and
 * ensureIndexed fills the maps on first use. Saving stores an option's name by index. Loading
 * looks up the stored name and otherwise falls back to the option matching the default resource.
 */
package app.screenshot.modes

import android.content.Context
import androidx.annotation.IdRes
import androidx.annotation.IntegerRes
import app.settings.AppParameters

abstract class ModeRegistry<T> {

    inner class ModeOption(val index: Int, @IdRes val resId: Int, val name: String, val value: T?)

    private val optionsByResId: MutableMap<Int, ModeOption> = LinkedHashMap()
    private val optionsByResolvedId: MutableMap<Int, ModeOption> = LinkedHashMap()
    private val optionsByName: MutableMap<String, ModeOption> = LinkedHashMap()
    private val optionsByIndex: MutableMap<Int, ModeOption> = LinkedHashMap()

    /**
     * Options are matched by their resources.getInteger values, not raw ids. Two options resolving
     * to the same integer collide, so the later one wins, and an unmatched value throws on the
     * assertion.
     */
    fun getOptionForResId(context: Context, @IntegerRes resId: Int): ModeOption = run {
        ensureIndexed()
        val resources = context.resources
        // Resolving the resource values needs a Context, so the resolved ids are filled in lazily
        if (optionsByResolvedId.isEmpty()) {
            optionsByResolvedId.putAll(optionsByResId.mapKeys { key -> resources.getInteger(key.key) })
        }
        optionsByResolvedId[resources.getInteger(resId)]!!
    }

    /**
     * The index must be one listed by createOptions, or the assertion throws.
     */
    fun saveOption(context: Context, index: Int) = run {
        ensureIndexed()
        AppParameters.setStringParameter(context, getStorageKey(), optionsByIndex[index]!!.name)
    }

    fun loadOption(context: Context): ModeOption = run {
        ensureIndexed()
        // A missing or unknown stored name yields null, which selects the default option.
        optionsByName[AppParameters.getString(context, getStorageKey())]
                ?: getOptionForResId(context, getResId())
    }

    protected abstract fun createOptions(): List<ModeOption>
    protected abstract fun getStorageKey(): String
    @IntegerRes
    abstract fun getResId(): Int

    private fun ensureIndexed() = run {
        if (optionsByResId.isEmpty() || optionsByName.isEmpty()) {
            createOptions().forEach {
                optionsByResId[it.resId] = it
                optionsByName[it.name] = it
                optionsByIndex[it.index] = it
            }
        }
    }

}
