/*
 * A StringIndexListener that is initialized, reports whether it loaded, and returns its photos.
 */
package app.search.ui

import com.talrerel.quadenix.core.model.objects.server.Photo
import listeners.StringIndexListener

interface PhotoListView : StringIndexListener {
    fun init()
    fun isLoaded(): Boolean
    fun getPhotos(): List<Photo>
}
