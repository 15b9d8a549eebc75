package app.gallery

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.talrerel.quadenix.android.activities.fragments.home.SlideHomepageFragment
import com.talrerel.quadenix.android.activities.fragments.home.SlideTrendFragment
import com.talrerel.quadenix.core.model.enums.home_slides.HomeSlideType
import com.talrerel.quadenix.core.model.objects.server.HomeSlide

/** Provides fragments for a pager of home slides: trends and homepages. */
internal class HomeSlidesPagerAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
        FragmentStateAdapter(fragmentManager, lifecycle) {

    /**
     * Keyed by the same id getItemId returns. Holds the fragment last built for each slide still in
     * the list.
     */
    @SuppressLint("UseSparseArrays") val fragmentCache = LinkedHashMap<Long, Fragment>()

    val slides = ArrayList<HomeSlide>()

    /**
     * Must agree with getItemId. Both derive the id from the slide's hashCode.
     */
    override fun containsItem(itemId: Long): Boolean {
        return slides.find { it.hashCode().toLong() == itemId } != null
    }

    override fun createFragment(position: Int): Fragment {
        val itemId = getItemId(position)
        // Entries for slides no longer in the list are dropped; a new fragment is always built.
        fragmentCache.keys.retainAll { containsItem(it) }
        var fragment: Fragment
        val slide = slides[position]
        fragment =
             when (slide.type) {
                HomeSlideType.TREND -> {
                    val id = slide.id()
                    val fragment = SlideTrendFragment()
                    fragment.arguments = Bundle().apply { putLong("TREND_ID_KEY", id) }
                    fragment
                }
                HomeSlideType.HOMEPAGE -> {
                    val id = slide.id()
                    val fragment = SlideHomepageFragment()
                    fragment.arguments = Bundle().apply { putLong("HOMEPAGE_KEY", id) }
                    fragment
                }
                else -> {
                    throw IllegalArgumentException("Unknow home slide type !")
                }
            }
        fragmentCache[itemId] = fragment
        return fragment
    }

    override fun getItemCount(): Int = slides.size

    /**
     * The slide's Int hashCode widened to Long.
     */
    override fun getItemId(position: Int): Long = slides[position].hashCode().toLong()
}
