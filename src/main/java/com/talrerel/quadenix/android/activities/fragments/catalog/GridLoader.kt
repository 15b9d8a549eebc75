/*
 * Collects streamed categories into list items for the category grid fragment and hands the list
 * to CategoriesUpdater on completion. A category without children becomes one item with no header.
 * A category with children yields a header shared by one item per child, and the category itself
 * gets no item of its own. withPreviews serves as a flag: it holds true once any streamed category
 * has a photo.
 */
package com.talrerel.quadenix.android.activities.fragments.catalog

import io.reactivex.rxjava3.disposables.Disposable
import android.util.Log
import app.catalog.CategoriesUpdater
import ui.adapter.ChooserItemData
import app.list.ListItem
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers as MainScheduler
import io.reactivex.rxjava3.core.Flowable as Flow
import com.talrerel.quadenix.core.model.objects.server.Category

class GridLoader(val observable: Flow<Category>, val items: MutableList<ListItem<Category, out ChooserItemData>>, val fragment: CatalogCategoryGridFragment, val withPreviews: HashSet<Boolean>, val viewHolder: CatalogCategoryGridFragment.CategoryViewHolder) : () -> Disposable {

    override fun invoke(): Disposable {
        return observable
            .observeOn(MainScheduler.mainThread())
            .subscribe({ category ->
                if (category.categoryChildren().isEmpty())
                    fragment.adapter!!.run { items.add(CategoryItem(category, null)) }
                else
                    fragment.adapter!!.run {
                        // One header per parent; for example, a category with three children adds
                        // three CategoryItems sharing this header.
                        val header = CategoryHeader(category)
                        category.categoryChildren().forEach { items.add(CategoryItem(it, header)) }
                    }
                // Only the streamed categories' photos are checked, not those of their children.
                if (category.photo() != null) withPreviews.add(true)

            },
                { errorValue ->
                    fragment.needsReload = true
                    fragment.showLoadError()
                    Log.e("CategoryListFragment", errorValue.localizedMessage, errorValue)
                }, CategoriesUpdater(items, fragment, viewHolder, withPreviews)
            )
    }
}
