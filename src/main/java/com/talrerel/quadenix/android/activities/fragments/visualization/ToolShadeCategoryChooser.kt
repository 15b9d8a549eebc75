/*
 * Shows two shade categories side by side so the user can pick a material, and marks the currently
 * selected one. The ConfigurationViewCategoryChooser comes from the fragment arguments in
 * onCreate. onCreateView then binds both categories from it, each against the same selected
 * category. The close button and the category taps send actions back through the shared
 * AppController state and the configuration object. The fragment is registered as an AppController
 * listener only while it is attached.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.configurator2.AppController
import app.configurator4.ConfiguratorView.Toolbox
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.Glide
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.android.util.views.TalrerelTextView
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.quadenix.core.model.objects.server.parts.categories.ShadeCategory
import app.deeplink.getHolderString
import ui.widgets.ResourceAwareViewHolder
import app.files.FileCache.localPathOrUrl as imageSourceOf
import app.listeners.ClickHandler
import app.listeners.OnClickDispatcher
import java.util.Locale

class ToolShadeCategoryChooser : BaseFragment<ToolShadeCategoryChooser.ViewHolder>() {
    /**
     * Set in onCreate. It is nullable, so onCreateView skips all binding if it was never assigned.
     */
    private var configuration: ConfigurationViewCategoryChooser? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registration is paired with removal in onDetach, so the listener lives only as long as
        // the attachment.
        AppController.get().addListener(this)
    }

    override fun onDetach() {
        AppController.get().removeListener(this)
        super.onDetach()
    }

    override fun createViewHolder(root: View): ViewHolder {
        return ViewHolder(root)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val arguments = requireArguments()
        // requireArguments throws if no Bundle was supplied. The cast on the next line throws if
        // the stored value is null or of another type.
        val item = arguments.getSerializable("tool_shade_category_chooser_item_key")
        configuration = item as ConfigurationViewCategoryChooser
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        val root = inflater.inflate(R.layout.stressless_shade_category_chooser, group, false)
        attachContent(root, bundle)
        withView {
            // Closing does not pop the fragment; it switches the shared chooser state to
            // NO_TOOLBOX.
            closeButton.setOnClickListener { AppController.getChooserState().toolbox().setToolbox(Toolbox.NO_TOOLBOX) }
            configuration?.let { configuration ->
                subtitle.setText(configuration.selectedCategory().name)
                // Both calls pass the same selectedCategory. The tile whose category equals it
                // stays opaque and the other is dimmed; if neither equals it, both are dimmed.
                bindCategory(
                    firstImage,
                    firstText,
                    firstCount,
                    configuration.firstCategory(),
                    configuration.selectedCategory(),
                )
                firstLayout.setOnClickListener(OnClickDispatcher(configuration, 13))
                bindCategory(
                    secondImage,
                    secondText,
                    secondCount,
                    configuration.secondCategory(),
                    configuration.selectedCategory(),
                )
                secondLayout.setOnClickListener(ClickHandler(configuration, 13))
            }
        }
        return root
    }

    class ViewHolder(root: View) : ResourceAwareViewHolder(root) {
        /**
         * Views are looked up lazily, on first access, through findView.
         */
        val title by lazy { findView<TextView>(R.id.fragment_configurator_title_text) }

        val closeButton by lazy { findView<View>(R.id.fragment_configurator_title_close_button) }

        val subtitle by lazy { findView<TextView>(R.id.shade_category_chooser_subtitle) }

        val firstLayout by lazy { findView<View>(R.id.shade_category_chooser_first_layout) }

        val firstImage by lazy { findView<TalrerelImageView>(R.id.shade_category_chooser_first_image) }

        val firstText by lazy { findView<TalrerelTextView>(R.id.shade_category_chooser_first_text) }

        val firstCount by lazy { findView<TalrerelTextView>(R.id.shade_category_chooser_first_count) }

        val secondLayout by lazy { findView<View>(R.id.shade_category_chooser_second_layout) }

        val secondImage by lazy { findView<TalrerelImageView>(R.id.shade_category_chooser_second_image) }

        val secondText by lazy { findView<TalrerelTextView>(R.id.shade_category_chooser_second_text) }

        val secondCount by lazy { findView<TalrerelTextView>(R.id.shade_category_chooser_second_count) }

        override fun onCreate(bundle: Bundle?) {
            title.text = getHolderString(R.string.choose_material)
            // getDimensionPixelOffset already returns whole pixels, so COMPLEX_UNIT_PX keeps the
            // size from being scaled a second time.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelOffset(R.dimen.text_big).toFloat())
            title.visibility = View.VISIBLE
            closeButton.visibility = View.VISIBLE
        }

        /**
         * Nothing is held that needs releasing.
         */
        override fun onDestroy() {
        }
    }

    /**
     * Fills one tile with its image, name and counts, then sets the tile's opacity by comparing
     * the category with the selection.
     */
    private fun bindCategory(
        imageView: TalrerelImageView,
        nameTextView: TalrerelTextView,
        countTextView: TalrerelTextView,
        category: ShadeCategory,
        selectedCategory: ShadeCategory,
    ) {
        // Glide is tied to this fragment's lifecycle. The elvis branch runs only when photo() is
        // null, because the let block otherwise yields Glide's non-null target.
        category.photo()?.let { photo ->
            Glide.with(this)
                .load(imageSourceOf(photo.asDocument()))
                .apply(RequestOptions.centerInsideTransform())
                .into(imageView)
        } ?: imageView.setImageResource(R.drawable.placeholder_no_photo)
        nameTextView.text = category.name
        countTextView.apply {
            // With partsCount 12 and subcategoriesCount 3, the text reads "12 " plus the colors
            // string, a line break, then "3 " plus the categories string, formatted in the default
            // locale.
            category.partsCount?.let {
                text = String.format(
                    Locale.getDefault(),
                    "%d %s\n%d %s",
                    it,
                    getString(R.string.colors),
                    category.subcategoriesCount(),
                    getString(R.string.categories),
                )
                visibility = View.VISIBLE
            } ?: run {
                // INVISIBLE rather than GONE keeps the tile's layout space when there is no count.
                visibility = View.INVISIBLE
            }
        }
        // Categories other than the selected one are dimmed
        val alpha = if (category == selectedCategory) 1f else 0.3f
        nameTextView.alpha = alpha
        countTextView.alpha = alpha
        imageView.alpha = alpha
    }

    companion object
}
