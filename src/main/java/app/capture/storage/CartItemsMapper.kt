package app.capture.storage

import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView

internal class CartItemsMapper(private val table: CartTable) :
    (List<Long>) -> ze.b_2<List<ProjectRecapView>> {
    /**
     * Lets selectCartItems be passed wherever a function from ids to cart items is expected.
     */
    override fun invoke(cartItemIds: List<Long>): ze.b_2<List<ProjectRecapView>> {
        return table.selectCartItems(cartItemIds)
    }
}
