/*
 * Builds the fragment shown for a CatalogItem, and the tag that identifies it, for the fragment
 * stack it extends. The fragment type is chosen by the item's content type and, for OTHER, by its
 * display mode. Each fragment gets an arguments bundle carrying the opening mode and the targeted
 * controller, plus the item where that fragment takes one. keyOf derives the tag from the item's
 * category id, its display mode and the controller name.
 */
package app.navigation

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.navigation.stack.FragmentStack
import app.search.ui.BaseView
import app.search.ui.ItemListView
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.activities.fragments.CatalogListFragment
import com.talrerel.quadenix.android.activities.fragments.BaseFragment.OpeningMode
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogCategoryChildFragment
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogCategoryGridFragment
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogContactFormFragment
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogParametricBaseFragment
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogParametricDimensionsFragment
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogParametricItemCountFragment
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogParametricItemCountOptissimeFragment
import com.talrerel.quadenix.android.activities.fragments.datasheet.DatasheetFragment
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem.ContentType
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem.DisplayMode
import java.util.Locale

class CatalogNavigator(
    containerId: Int,
    listener: ItemListView<CatalogItem>,
    managerProvider: FragmentStack.FragmentManagerProvider,
    targetedController: BaseView.NavigationEntry
) : FragmentStack<CatalogItem>(containerId, listener, managerProvider, targetedController) {
    /**
     * This when has no else branch, so each ContentType value needs a branch here for the code to
     * compile.
     */
    override fun createFragment(item: CatalogItem): Fragment = when (item.contentType) {
        ContentType.CATALOGS -> {
            // The opening mode is DRAWER when the controller name contains DRAWER, ignoring case:
            // a controller named leftDrawer becomes LEFTDRAWER and matches. Locale.ENGLISH keeps
            // the upper-casing from changing with the device locale. Catalog lists receive no
            // item.
            CatalogListFragment().apply {
                arguments = Bundle().apply {
                    BaseFragment.putArguments(
                        this,
                        if (this@CatalogNavigator.targetedController.name.uppercase(Locale.ENGLISH).contains("DRAWER")
                        ) OpeningMode.DRAWER else OpeningMode.NORMAL,
                        this@CatalogNavigator.targetedController
                    )
                }
            }
        }
        ContentType.FURNITURES -> {
            CatalogCategoryChildFragment().apply {
                arguments = Bundle().apply {
                    BaseFragment.putArguments(
                        this,
                        if (this@CatalogNavigator.targetedController.name.uppercase(Locale.ENGLISH).contains("DRAWER")
                        ) OpeningMode.DRAWER else OpeningMode.NORMAL,
                        this@CatalogNavigator.targetedController
                    )
                    // The item is stored as a Serializable under CATALOG_ITEM_KEY.
                    putSerializable("CATALOG_ITEM_KEY", item)
                }
            }
        }
        ContentType.MAIN_CATEGORIES, ContentType.CATEGORIES -> {
            CatalogCategoryGridFragment().apply {
                arguments = Bundle().apply {
                    // Unlike the name test used for catalogs, furnitures and contact forms, this
                    // branch and the datasheet branch ask the controller through isInDrawer().
                    BaseFragment.putArguments(
                        this,
                        if (this@CatalogNavigator.targetedController.isInDrawer()) OpeningMode.DRAWER else OpeningMode.NORMAL,
                        this@CatalogNavigator.targetedController
                    )
                    putSerializable("CATALOG_ITEM_KEY", item)
                }
            }
        }
        ContentType.CONFIGURATION -> DatasheetFragment().apply {
            arguments = Bundle().apply {
                BaseFragment.putArguments(
                    this,
                    if (this@CatalogNavigator.targetedController.isInDrawer()) OpeningMode.DRAWER else OpeningMode.NORMAL,
                    this@CatalogNavigator.targetedController
                )

                // The datasheet takes the item as a Parcelable inside a nested bundle stored under
                // DATASHEET_INNER_BUNDLE_KEY, not directly in its arguments.
                val datasheetBundle = Bundle()
                datasheetBundle.putParcelable("DATASHEET_CATALOG_ITEM_KEY", item)

                putBundle("DATASHEET_INNER_BUNDLE_KEY", datasheetBundle)
            }
        }
        // For OTHER items the display mode picks the fragment. Any mode without a branch here
        // throws IllegalArgumentException.
        ContentType.OTHER -> when (item.displayMode) {
            DisplayMode.CONTACT_FORM -> CatalogContactFormFragment().apply {
                arguments = Bundle().apply {
                    BaseFragment.putArguments(
                        this,
                        if (this@CatalogNavigator.targetedController.name.uppercase(Locale.ENGLISH).contains("DRAWER")
                        ) OpeningMode.DRAWER else OpeningMode.NORMAL,
                        this@CatalogNavigator.targetedController
                    )
                }
            }
            // Both parametric dimension modes share one fragment, while the two item count modes
            // get separate fragments. All of them build their arguments through createArguments.
            DisplayMode.PARAMETRIC_DIMENSIONS, DisplayMode.PARAMETRIC_DIMENSIONS_OPTISSIME -> CatalogParametricDimensionsFragment().apply {
                arguments = CatalogParametricBaseFragment.createArguments(item, this@CatalogNavigator.targetedController)
            }

            DisplayMode.PARAMETRIC_ITEM_COUNT -> CatalogParametricItemCountFragment().apply {
                arguments = CatalogParametricBaseFragment.createArguments(item, this@CatalogNavigator.targetedController)
            }

            DisplayMode.PARAMETRIC_ITEM_COUNT_OPTISSIME -> CatalogParametricItemCountOptissimeFragment().apply {
                arguments = CatalogParametricBaseFragment.createArguments(item, this@CatalogNavigator.targetedController)
            }

            else -> throw IllegalArgumentException("Unsupported display mode : " + item.displayMode)
        }
    }

    /**
     * Gives NavigationFragmentTag_<category id>_<display mode>_<controller name>, using -1 when
     * the item has no category. An item in category 42 with CONTACT_FORM under a controller named
     * MAIN yields NavigationFragmentTag_42_CONTACT_FORM_MAIN. Content type is not part of the tag.
     */
    override fun keyOf(item: CatalogItem): String {
        return StringBuilder("NavigationFragmentTag")
            .append("_")
            .append(
                item.category?.id() ?: -1L)
            .append("_")
        .append(item.displayMode.name)
            .append("_")
            .append(targetedController.name)
            .toString()
    }
}
