/*
 * Function object that hands a list of cart item ids straight to CartTable.selectCartItems and
 * returns its lazy, io-scheduled Single.
 */
package app.capture.storage

import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView
import io.reactivex.rxjava3.core.Single

internal class CartItemsMapper(private val table: CartTable) :
    (List<Long>) -> Single<List<ProjectRecapView>> {
    override fun invoke(cartItemIds: List<Long>): Single<List<ProjectRecapView>> {
        return table.selectCartItems(cartItemIds)
    }
}
