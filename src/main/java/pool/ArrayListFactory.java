/*
 * Pool factory that returns a new, empty ArrayList whenever a FactoryPool has nothing idle to hand
 * out.
 */
package pool;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public final class ArrayListFactory implements FactoryPools.Factory {
    @NonNull
    @Override
    public Object create() {
        return new ArrayList<>();
    }
}
