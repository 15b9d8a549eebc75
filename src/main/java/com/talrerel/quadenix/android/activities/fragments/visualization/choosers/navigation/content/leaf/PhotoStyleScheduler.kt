/*
 * Runnable callback that, once the chooser view is available, may append an extra part item to the
 * list, picks a photo scale type and hands both to the adapter. The scale type comes from the
 * first category's part category, then from the catalog's shades or accessories style, then falls
 * back to FIT_CENTER. When the category map is empty, the chooser's own part chooser model
 * supplies it instead.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.leaf

import app.configurator3.PartChooser.ChooserCategory
import app.configurator3.PartChooser.ChooserSelection
import ui.adapter.ChooserItemData
import app.list.ListItem
import app.util.ScaleType
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem

internal class PhotoStyleScheduler(
  private val chooserItems: ChooserItems_Base,
  private val items: MutableList<ListItem<PartChooserItem, out ChooserItemData>>,
  private val chooserByCategory:
    Map<ChooserSelection, ChooserCategory>
) : () -> Unit {
  override fun invoke() {
    chooserItems.withView {
      val adapter = chooserItems.adapter
      val controller = chooserItems.controller
      // Without an adapter or controller nothing is posted, and the call ends silently.
      if (adapter == null || controller == null) {
        return@withView
      }
      // The extra item goes only onto a non-empty list while the arrow is shown. This mutates the
      // caller's list, so each invoke appends another item.
      if (chooserItems.isArrowVisible && !items.isEmpty()) {
        items.add(
          adapter
            .PartItemDelegate(chooserItems.bottomMargin, chooserItems.isSingleColumn)
        )
      }
      // The configuration is asserted non-null, so a missing one throws inside the view block.
      val mainConfiguration: Configuration = controller.data()
        .configuration!!
      val photoStyle: ScaleType =
        if (!chooserByCategory.isEmpty()) {
          // Only the first category in map iteration order decides the style, even when several
          // are present.
          val category =
            chooserByCategory.values.first()
          category.partCategory?.photoStyle(true)
            ?: when (category.type) {
              ChooserCategory.CategoryType.SHADES ->
                mainConfiguration.catalog()
                  ?.shadesPhotoStyle()
              else ->
                mainConfiguration.catalog()
                  ?.accessoriesPhotoStyle()
            }
            ?: ScaleType.FIT_CENTER
        } else {
          chooserItems.createPartChooserModel(
            mainConfiguration.furniture()
              .catalog()
          )
        }
      adapter.photoStyle = photoStyle
      adapter.postItems(items)
    }
  }
}
