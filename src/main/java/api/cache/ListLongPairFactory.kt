/*
 * Function object that pairs a list with a Long as a Pair2, keeping that order.
 */
package api.cache

import app.util.Pair2

object ListLongPairFactory : Function2<List<Any>, Long, Pair2<List<Any>, Long>> {

    override fun invoke(list: List<Any>, l: Long): Pair2<List<Any>, Long> {
        return Pair2<List<Any>, Long>(
            list,
            l
        )
    }
}
