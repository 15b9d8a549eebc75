/*
 * Immutable pair with value equality. Two pairs are equal when both components match by
 * Objects.equals, and Objects.hash combines both components so equal pairs hash alike.
 */
package collection;

import java.util.Objects;

//Lightweight tuple representation
public final class Pair2<First, Second> {
    public final First first;
    public final Second second;

    public Pair2(
        final First first,
        final Second second
    ) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || Pair2.class != o.getClass()) {
            return false;
        }
        final Pair2<?, ?> pair = (Pair2<?, ?>)o;
        return Objects.equals(this.first, pair.first)
            && Objects.equals(this.second, pair.second);
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder("<");
        // Renders as <first :: second>, for example <1 :: x>. It calls toString on each component,
        // so neither may be null here.
        sb.append(this.first.toString());
        sb.append(" :: ");
        sb.append(this.second.toString());
        sb.append(">");
        return sb.toString();
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.first, this.second);
    }
}
