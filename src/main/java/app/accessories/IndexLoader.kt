/*
 * Index keeps two insertion-ordered maps of download entries for one parent id. Callers fill
 * byKey, and indexByName copies one key's entries into byName, grouped by entry name, for poll to
 * read. The companion exposes the loader's local database.
 */
package app.accessories

import app.data.row.Command
import app.data.row.DataLayerRegistry
import app.localdb.LocalDatabase
import app.query.DownloadTask

class IndexLoader(delegate: DataLayerRegistry) : Command(delegate) {
    class Index(val parentId: Long) {
        val byKey: MutableMap<String?, MutableList<DownloadTask.DownloadEntry>> = LinkedHashMap()
        val byName: MutableMap<String?, MutableList<DownloadTask.DownloadEntry>> = LinkedHashMap()

        fun indexByName(key: String?) {
            // Calling this twice for one key adds its entries twice. A key that is absent changes
            // nothing.
            byKey[key]?.forEach {
                byName.getOrPut(it.name) { mutableListOf() }.add(it)
            }
        }

        /**
         * Returns the first entry indexed under the given name.
         */
        fun poll(key: String?): DownloadTask.DownloadEntry? {
            // Returns null when the name is absent. A name mapped to an empty list makes first()
            // throw.
            return byName[key]?.first()
        }
    }
    companion object {
        fun getRepository(indexLoader: IndexLoader): LocalDatabase = indexLoader.instance.database
    }
}
