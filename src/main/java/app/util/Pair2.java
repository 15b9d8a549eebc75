package app.util;

import com.google.common.base.Objects;

import java.io.Serializable;

/**
 * Pair structure for storing values.
 *
 * @param <F> The type of the first element of the Pair
 * @param <S> The type of the second element of the Pair
 */
public class Pair2<F, S> implements Serializable {
    
    public F first;
    public S second;

    /**
     * Pair Constructor.
     */
    public Pair2(F first, S second) {
        this.first = first;
        this.second = second;
    }

    /** Destructuring, as Kotlin's pairs allow. */
    public F component1() {
        return first;
    }

    public S component2() {
        return second;
    }

    @Override @SuppressWarnings("unchecked")
    public final boolean equals(Object o) {
        // Because of instanceof, subclasses can compare equal to a Pair2. Keeping equals and
        // hashCode final keeps the two consistent.
        if (!(o instanceof Pair2))
            return false;
        Pair2<F, S> other = (Pair2<F, S>) o;
        return Objects.equal(other.first, this.first)
                && Objects.equal(other.second, this.second);        
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        // Example: ("a", null) hashes to 31 * 97 = 3007. The fields are public, so changing them
        // while the pair is a hash key makes it unfindable.
        hash = DateUtils.combineHash(hash, this.first);
        hash = DateUtils.combineHash(hash, this.second);
        return hash;
    }
}
