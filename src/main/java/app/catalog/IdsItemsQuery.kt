package app.catalog

import app.data.row.DataLayerRegistry

/** [Function1] that loads furnitures by their ids. */
internal object IdsItemsQuery : (List<Long>) -> Any? {
    /**
     * Ids are passed straight through; no category, search, filter or room rule applies here.
     */
    override fun invoke(ids: List<Long>): Any? =
        DataLayerRegistry.furnitureData.observeByIds(ids)
}
