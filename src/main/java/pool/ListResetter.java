/*
 * Resetter for pooled lists: clear() empties each returned list so its next user starts with no
 * elements; a non-List fails the cast.
 */
package pool;

import androidx.annotation.NonNull;

import java.util.List;

public final class ListResetter implements FactoryPools.Resetter {
    @Override
    public void reset(@NonNull Object object) {
        final List list = (List)object;
        list.clear();
    }
}
