/*
 * Declares tag storage: observing tagged elements where tag and type may each be null, inserting a
 * tag (which returns a Long), untagging elements, and bulk saving taggable pairs.
 */
package app.persistence

import app.data.row.Row
import app.util.Pair2
import com.talrerel.quadenix.core.model.interfaces.Taggable
import com.talrerel.quadenix.core.model.objects.runtime.LocalTag

interface TagStore {
    fun observeTagged(tag: LocalTag?, type: Taggable.TaggableType?, elementIds: Collection<Long>): Row
    fun insertTag(tag: LocalTag): Long
    fun untagAll(type: Taggable.TaggableType, id: Long, elementIds: Collection<Long>)
    fun saveAll(localTags: Collection<Pair2<Taggable<*>, Long>>)
}
