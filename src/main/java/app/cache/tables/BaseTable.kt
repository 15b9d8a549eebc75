package app.cache.tables

import app.data.row.DataLayerRegistry
import app.database.DatabaseOperations
import app.dbcache.CacheApi
import app.dbcache.CacheDatabase
import app.util.TextUtils2
import com.talrerel.quadenix.core.model.enums.api.ApiMode
import com.talrerel.quadenix.core.model.objects.runtime.TranslationChoice
import com.talrerel.quadenix.core.model.objects.server.Catalog
import data.sync.ValueMap
import java.io.File
import java.io.Serializable
import java.util.Locale
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.internal.operators.completable.CompletableEmpty

/** The same base, under the name most table files give it. */
typealias AbstractCacheTable = BaseTable

/**
 * A Base class for caching data inside local DataBase.
 *
 * @param cacheManager : Database we reset if the table resides in it
 */
abstract class BaseTable(
    val cacheManager: CacheDatabase,
    val dataLayerType: DataLayerRegistry.DataLayerType?
) : CacheApi {

    /**
     * Default of 160 rows. It is open so that a table can use its own size.
     */
    open val batchSize: Int
        get() = 160

    /**
     * Throws NullPointerException while the cache manager has no database, so every table query or
     * reset fails at that point.
     */
    val database: DatabaseOperations
        get() = cacheManager.database!!

    /**
     *
     * @param dropTable : true iff we want to drop the table, false to only clear its rows
     */
    abstract fun resetTable(dropTable: Boolean)

    /**
     * Clears the table without dropping it
     */
    open fun clearTable() {
        resetTable(false)
    }

    /**
     * Runs [runnable] through the cache manager once it is loaded
     */
    fun runWhenLoaded(runnable: () -> Unit) {
        cacheManager.runWhenLoaded(runnable)
    }

    /**
     * Closes the data layer of this table's type, if there is one
     */
    fun closeDataLayer() {
        val type = dataLayerType
        // A table built with a null type has no data layer, so this does nothing.
        if (type != null) {
            // Throws NullPointerException if the registry instance is null.
            DataLayerRegistry.instance!!.getOrCreate(type).onFinish()
        }
    }

    /**
     * Ignores every argument and always returns the same value. A table must override this to do
     * any work.
     */
    override fun fetchApi(
        mode: ApiMode,
        force: Boolean,
        caches: Map<CacheDatabase.CacheType, Boolean>
    ): Completable {
        return CompletableEmpty.INSTANCE
    }

    override fun getFilesByIds(ids: List<Long>): List<File> {
        return emptyList()
    }

    override fun prepareApi(mode: ApiMode, caches: Map<CacheDatabase.CacheType, Boolean>): Completable {
        return CompletableEmpty.INSTANCE
    }

    open val label: String?
        get() = null

    /**
     * Rows are cleared, but the table is kept, before the data layer closes. With keepData true
     * nothing is touched.
     */
    open fun releaseIfNotKept(forceTable: Boolean, keepData: Boolean) {
        if (!keepData) {
            resetTable(false)
            closeDataLayer()
        }
    }

    companion object {
        fun normalizeKey(raw: String?): String? {
            if (raw == null) {
                return null
            }
            // Lowercases with a fixed English locale so the key is the same on every device. A
            // Turkish default locale would turn "I" into a dotless "ı" instead.
            return TextUtils2.removeAccents(raw.lowercase(Locale.ENGLISH))
        }

        fun ValueMap.fromCatalog(
            choice: TranslationChoice? = null,
            useDefault: Boolean = false
        ): TranslatedItem {
            // Without a choice, the translation choice comes from the default catalog or from this
            // row's catalog_id. A missing catalog_id throws IllegalArgumentException, and a null
            // catalog throws NullPointerException on the line below.
            var choice: TranslationChoice? = choice
            if (choice == null) {
                val catalog: Catalog?
                catalog = if (useDefault) {
                    DataLayerRegistry.catalogData.findPrimaryCatalog(false)
                } else {
                    val catalogId = this.getLongOrNull("catalog_id")
                        ?: throw IllegalArgumentException("Cannot ready catalog id !")
                    DataLayerRegistry.catalogData.requireCatalog(catalogId)
                }
                choice = catalog!!.translationChoice()
            }
            return TranslatedItem(
                choice!!, this
            )
        }

        @JvmName("fromCatalogOf")
        fun fromCatalog(
            values: ValueMap,
            choice: TranslationChoice? = null,
            useDefault: Boolean = false
        ): TranslatedItem = values.fromCatalog(choice, useDefault)
    }

    /** Gives access to each translation into the translated row  */
    class TranslatedItem(
        private val translation: TranslationChoice,
        private val itemData: ValueMap
    ) : Serializable {
        /** The "translations" map of the item, keyed by language */
        val defaultData: ValueMap by lazy {
            ValueMap(itemData.getMap("translations"), false)
        }

        /**
         * LinkedHashMap keeps the languages in the order the translations map lists them.
         */
        private val translatedDataByLanguage: Map<String, ValueMap> by lazy {
            val map = LinkedHashMap<String, ValueMap>()
            for (language in defaultData.values.keys) {
                map[language] = ValueMap(defaultData.getMap(language), false)
            }
            map
        }

        /**
         * Choose between several elements, the first one found is kept
         */
        fun resolveItemData(): ValueMap? {
            // Reads keyToSearch, so a find method must set it first. A direct first call throws
            // UninitializedPropertyAccessException. The preferred language wins only if its map
            // holds the key, then the fallback language.
            var languageFound: String? = null
            /* Searching preferred and fallback language */
            if (translation.hasPreferredLanguage()) {
                val preferredLanguage: String = translation.preferredLanguage()
                if (defaultData.getMap<Any?>(preferredLanguage).containsKey(keyToSearch)) {
                    languageFound = preferredLanguage
                }
            }
            if (languageFound == null && translation.hasFallbackLanguage()) {
                val fallbackLanguage: String = translation.fallbackLanguage()
                if (defaultData.getMap<Any?>(fallbackLanguage).containsKey(keyToSearch)) {
                    languageFound = fallbackLanguage
                }
            }
            /* No translation holds the key: use the untranslated data */
            if (languageFound == null) {
                return itemData
            }
            /* We just keep languageFound to translate !*/return translatedDataByLanguage[languageFound]
        }

        /**
         * A kind of state pattern used to prepare a search through the internal structure
         */
        lateinit var keyToSearch: String

        /**
         * Searches the key in the resolved translation
         */
        fun findDouble(keyToSearch: String): Double? {
            // Sets the key that resolveItemData looks for in each language before it resolves.
            this.keyToSearch = keyToSearch
            return resolveItemData()?.getDoubleOrNull(keyToSearch)
        }

        /**
         * Searches the key in the resolved translation, [defaultValue] when missing
         */
        fun findDoubleOrDefault(keyToSearch: String, defaultValue: Double): Double {
            this.keyToSearch = keyToSearch
            // defaultValue is used when the decimal is null or nothing resolves.
            return resolveItemData()?.getDecimal(keyToSearch)?.toDouble() ?: defaultValue
        }

        /**
         * Searches the position key in the resolved translation
         */
        fun findPositionOrNull(): Int? {
            keyToSearch = "position"
            return resolveItemData()?.getIntOrNull(keyToSearch)
        }

        fun getPositionOrZero(): Int {
            keyToSearch = "position"
            // Returns 0 only when resolveItemData gives null.
            return resolveItemData()?.getInt(keyToSearch) ?: 0
        }

        /**
         * Searches the key in the resolved translation
         */
        fun findLong(keyToSearch: String): Long? {
            this.keyToSearch = keyToSearch
            return resolveItemData()?.getLongOrNull(keyToSearch)
        }

        /**
         * Searches the key in the resolved translation, empty when missing
         */
        fun findStringOrEmpty(keyToSearch: String): String {
            this.keyToSearch = keyToSearch
            // Gives "" both for a missing key and for a null resolution.
            return resolveItemData()?.getStringOrDefault(keyToSearch, "") ?: ""
        }

        /**
         * Searches the key in the resolved translation
         */
        fun findString(keyToSearch: String): String? {
            this.keyToSearch = keyToSearch
            return resolveItemData()?.getString(keyToSearch)
        }

        /**
         * Searches the key in the resolved translation
         *
         * @return null if name is blank
         */
        fun findTrimmedString(keyToSearch: String): String? {
            this.keyToSearch = keyToSearch
            val name: String? = resolveItemData()
                ?.getString(keyToSearch)
            // Blank or whitespace-only values become null. Otherwise the value is trimmed, so "
            // Oak " becomes "Oak".
            if (name == null || name.isBlank()) {
                return null
            }
            return name.trim()
        }
    }
}
