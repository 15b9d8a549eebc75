/*
 * For a category, asks the owning data source to observe only displayable furniture, excluding
 * rooms. It throws a NullPointerException if that returns null, and otherwise wraps the stream so
 * it emits the items as one collected list.
 */
package app.accessories

import com.talrerel.quadenix.core.model.objects.server.Category
import java.util.Objects
import io.reactivex.rxjava3.internal.operators.flowable.FlowableToListSingle

internal class CategoryFurnitureQuery(
    private val owner: FurnitureDataSource
) : (Category) -> Any {
    override fun invoke(c: Category): Any {
        val furnitures = owner.`observeByCategory`(
            category = c,
            information = null,
            displayableRule = FurnitureDataSource.DisplayableFilter.ONLY_DISPLAYABLE,
            roomRule = FurnitureDataSource.RoomInclusion.EXCLUDE_ROOMS
        )
        Objects.requireNonNull(furnitures)
        return FlowableToListSingle(furnitures)
    }
}
