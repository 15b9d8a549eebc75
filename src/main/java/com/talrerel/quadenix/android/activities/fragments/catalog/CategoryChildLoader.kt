/*
 * Streams a category's children into the product list of a category child fragment. Each emitted
 * child becomes an adapter item on the main thread and is added to the shared list. The first
 * Furniture that displays its price under UserPriceChoice.ENABLED sets the shared price flag. On
 * completion, BottomItemsUpdater finishes and posts the list through the fragment's view; on
 * error, a generic message is shown and a category log is submitted. The caller owns the returned
 * Disposable.
 */
package com.talrerel.quadenix.android.activities.fragments.catalog

import app.gallery.FurnitureAdapter
import com.talrerel.quadenix.core.model.enums.prices.UserPriceChoice
import com.talrerel.quadenix.core.model.objects.server.CategoryChild
import com.talrerel.quadenix.core.model.objects.server.Furniture
import diagnostics2.CategoryLogger
import diagnostics2.ErrorReport
import app.deeplink.getHolderString
import kotlin.jvm.internal.Ref
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers as MainScheduler
import io.reactivex.rxjava3.core.Flowable as Flow
import com.talrerel.quadenix.android.acova.R

internal class CategoryChildLoader(val observable: Flow<CategoryChild>, val items: ArrayList<FurnitureAdapter.FurnitureItem>, val fragment: CatalogCategoryChildFragment, val indicatePrice: Ref.BooleanRef, val viewHolder: CatalogCategoryChildFragment.CategoryChildViewHolder) : () -> Disposable {

    override fun invoke(): Disposable {
        // The callbacks run on the main thread because they touch the adapter and views, and the
        // shared list is mutated only there.
        return observable
            .observeOn(MainScheduler.mainThread())
            .subscribe({ categoryChild ->
                fragment.adapter.run {
                    items.add(createItem(categoryChild))
                }
                // Once the flag is true it is never reset here, so displayPrice is evaluated only
                // until one Furniture returns true.
                if (!indicatePrice.element && categoryChild is Furniture) indicatePrice.element = categoryChild.displayPrice(UserPriceChoice.ENABLED)
            },
                { errorValue ->
                    val reportHandler = fragment.messageDisplay!!
                    // An error ends the stream without the completion callback, so this loader
                    // adds no footer rows and does not post the collected items.
                    val report = ErrorReport.displayed(errorValue)
                    report.state.text = viewHolder.getHolderString(R.string.error_generic)
                    // The log is built from the fragment's category.
                    ErrorReport.submit(CategoryLogger(fragment.catalogItem.category))
                    reportHandler.handle(report.state)
                },
                { fragment.withView(BottomItemsUpdater(items, fragment, indicatePrice)) }
            )
    }
}
