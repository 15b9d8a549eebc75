/*
 * Builds the final category list and hands it to the fragment's adapter. For a non-empty list, run
 * appends trailing items: a message item in fullscreen mode, then an item sized by the navigation
 * buttons height. It then chooses photo or no-photo cells from a resource flag and the photo data,
 * posts the list, and flushes the loading view's pending fade. run works on the list passed to the
 * constructor and changes it in place.
 */
package app.catalog;

import com.talrerel.quadenix.android.acova.R;
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogCategoryGridFragment;
import com.talrerel.quadenix.android.adapters.CategoryAdapter;

import app.adapter.SectionedAdapter;
import catalog.CatalogView;
import io.reactivex.rxjava3.functions.Action;
import util.AppUtils;
import ui.widgets.AlphaFadeController;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Action that puts all categories in the UI
 * This class' constructor only stores the parameters for later call of {@link #run()}
 */
public final class CategoriesUpdater implements Action {
    /**
     * Holds the same list object the caller passed in. run appends to it, so it must be mutable,
     * and running the same instance again would append the trailing items again.
     */
    public final List categories;

    public final CatalogCategoryGridFragment fragment;

    public final CatalogCategoryGridFragment.CategoryViewHolder viewHolder;

    /**
     * Read only when display_category_photos is true, and then it must be non-null. Only its
     * emptiness matters.
     */
    public final HashSet hasPhotos;

    @Override
    public final void run() {
        CatalogCategoryGridFragment.CategoryViewHolder viewHolder;
        List categories = this.categories;
        CatalogCategoryGridFragment fragment = this.fragment;
        viewHolder = this.viewHolder;
        Collection hasPhotos = this.hasPhotos;
        AppUtils.checkNotNullParam(categories, "$categories");
        AppUtils.checkNotNullParam(fragment, "this$0");
        AppUtils.checkNotNullParam(viewHolder, "$this_withView");

        boolean emptyCategories = categories.isEmpty();

        // An empty list gets no trailing items. A non-empty list in FULLSCREEN mode gets two items
        // in order: the message item (flag false, layout id), then the navigation item (flag true,
        // pixel height). In any other mode it gets only the navigation item.
        if(!emptyCategories) {
            CatalogView catalogView = fragment.getController();
            AppUtils.checkNotNullNoMessage(catalogView);
            if(catalogView.getDisplayMode() == CatalogView.DisplayMode.FULLSCREEN) {
                CategoryAdapter categoryAdapter = fragment.getAdapter();
                AppUtils.checkNotNullNoMessage(categoryAdapter);
                int i = fragment.getMessageDisplay().getLayoutId();
                categories.add(categoryAdapter.new CategoryItem(false, i, categoryAdapter.getHorizontal()));
            }

            CategoryAdapter categoryAdapter = fragment.getAdapter();
            AppUtils.checkNotNullNoMessage(categoryAdapter);
            // getDimensionPixelOffset truncates the dimension to whole pixels, and that height
            // becomes the item's second argument.
            int i = viewHolder.getResources().getDimensionPixelOffset(R.dimen.navigation_buttons_height);
            categories.add(categoryAdapter.new CategoryItem(true, i, categoryAdapter.getHorizontal()));
        }

        // Example: with the flag true, an empty hasPhotos and a non-empty set of random names,
        // photos stay on. With the flag false, neither collection is consulted and hasPhotos may
        // be null.
        boolean showPhotos = viewHolder.getResources().getBoolean(R.bool.display_category_photos);
        if(showPhotos) {
            AppUtils.checkNotNull(hasPhotos, "hasPhotos");
            // Photos stay off only when both collections are empty
            if(hasPhotos.isEmpty()) {
                Collection categoryNames = CatalogCategoryGridFragment.getRandomCategoryNames();
                AppUtils.checkNotNullNoMessage(categoryNames);
                if(categoryNames.isEmpty())
                    showPhotos = false;
            }
        }

        CategoryAdapter categoryAdapter = fragment.getAdapter();
        AppUtils.checkNotNullNoMessage(categoryAdapter);
        if(showPhotos)
            categoryAdapter.setCellStyle(categoryAdapter.getDefaultCellStyle());
        else
            categoryAdapter.setCellStyle(CategoryAdapter.CellStyle.NO_PHOTO);

        // Reads the adapter again as a SectionedAdapter, which CategoryAdapter is assignable to.
        // The list is posted only after the cell style has been set.
        SectionedAdapter sectionedAdapter = fragment.getAdapter();
        AppUtils.checkNotNullNoMessage(sectionedAdapter);
        sectionedAdapter.postItems(categories);

        // flushPending runs only after the items are posted. A loadingView that was never set is
        // reported through throwUninitializedProperty, and that branch ends in a throw.
        AlphaFadeController alphaFadeController = viewHolder.loadingView;
        if(alphaFadeController == null)
        {
            AppUtils.throwUninitializedProperty("loadingView");
            throw null;
        }
        alphaFadeController.flushPending();
    }

    public CategoriesUpdater(List categories, CatalogCategoryGridFragment fragment, CatalogCategoryGridFragment.CategoryViewHolder viewHolder, HashSet hasPhotos) {
        this.categories = categories;
        this.fragment = fragment;
        this.viewHolder = viewHolder;
        this.hasPhotos = hasPhotos;
    }
}
