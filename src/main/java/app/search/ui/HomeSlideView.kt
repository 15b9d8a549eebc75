/*
 * Declares a home screen view built on PhotoPointPresenter and HomePageShortcutListener, with
 * slide selection, furniture and listener calls, and the serializable state it returns from
 * data(). HomeState holds the selected slide, the slide list and two SlideBinding slots, primary
 * and secondary, each describing its binding by a BindingType and an optional category, catalog,
 * company and title.
 */
package app.search.ui

import com.talrerel.quadenix.android.activities.fragments.home.HomeSlideGridFragment
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.Category
import com.talrerel.quadenix.core.model.objects.server.Company
import com.talrerel.quadenix.core.model.objects.server.Furniture
import com.talrerel.quadenix.core.model.objects.server.HomeSlide
import listeners.HomePageShortcutListener
import ui.widgets.PhotoPointPresenter
import java.io.Serializable

interface HomeSlideView : PhotoPointPresenter, HomePageShortcutListener {

    class SlideBinding : Serializable {
        lateinit var bindingType: BindingType
        var category: Category? = null
        var catalog: Catalog? = null
        var company: Company? = null
        var title: String = ""

        /**
         * Calling clear() here sets the lateinit bindingType at construction, so reading it never
         * throws; a new binding starts as INVISIBLE with null links and an empty title.
         */
        init {
            clear()
        }

        fun clear() {
            this.bindingType = BindingType.INVISIBLE
            this.category = null
            this.catalog = null
            this.company = null
            this.title = ""
        }

        /**
         * The copied category, catalog and company are the same objects as in the source, so later
         * changes to them show in both bindings.
         */
        fun copyFrom(slideBinding: SlideBinding) {
            clear()
            this.bindingType = slideBinding.bindingType
            this.category = slideBinding.category
            this.catalog = slideBinding.catalog
            this.company = slideBinding.company
            this.title = slideBinding.title
        }
    }

    class HomeState : Serializable {
        var selectedSlide: HomeSlide? = null
        /**
         * Being val, a slot is changed in place with clear() or copyFrom(), never replaced.
         */
        val primary: SlideBinding = SlideBinding()
        val secondary: SlideBinding = SlideBinding()
        var slides: ArrayList<HomeSlide> = ArrayList()
    }
    fun initCatalogButtons(listener: BoundSlideView?)

    enum class HomeTheme {
        CLASSIC,
        BOBOCHIC,
        CUIR_CENTER,
        GAUTIER,
        HIGHPOINT,
        LES_JARDINS,
        LUIS_SILVA,
        MAISONS_DU_MONDE,
        MECAZZA,
        POLDEM_NOEME,
        ROCHE_BOBOIS,
        STORY,
        STRESSLESS;
    }

    enum class BindingType {
        BOUND_CATEGORY,
        CATALOGS,
        INVISIBLE,
        MAIN_CATEGORIES,
        SLIDES,
        SPRINGBOARD;
    }

    fun openFurniture(furniture: Furniture)
    val theme: HomeTheme
    fun selectSlide(listener: BoundSlideView?, slide: HomeSlide?, type: HomeSlideGridFragment.UpdateMode)
    fun loadFurnitureConfig(furniture: Furniture)
    fun data(): HomeState
    fun refreshListeners()
    fun restoreVideoScreen()
    fun removeListener(listener: BoundSlideView)
    fun init()
}
