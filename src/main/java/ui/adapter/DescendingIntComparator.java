package ui.adapter;

import java.util.Comparator;

/***
 * Descending comparator for {@code Integer} values.
 */
public final class DescendingIntComparator implements Comparator
{
    @Override
    public int compare(Object o1, Object o2) {
        Integer i1 = (Integer) o1;
        Integer i2 = (Integer) o2;
        // Reverses natural order, e.g. compare(5, 3) = -2, so 5 sorts before 3.
        return i2 - i1; // Positive when reversed
    }
}
