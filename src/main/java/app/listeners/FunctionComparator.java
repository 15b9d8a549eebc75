/*
 * Adapts a Kotlin two-argument function into a Java Comparator, so a function can be used wherever
 * a Comparator is required.
 */
package app.listeners;

import java.util.Comparator;

import kotlin.jvm.functions.Function2;
import util.AppUtils;

/**
 * Comparator that delegates {@code compare} to a two-argument function returning a number.
 */
public final class FunctionComparator implements Comparator {
    public final Function2 comparatorFn;

    @Override
    public int compare(Object first, Object second) {
        Function2 comparator = this.comparatorFn;
        AppUtils.checkNotNullParam(comparator, "$tmp0");
        // The function must return a Number. intValue truncates, so a result of 0.7 becomes 0 and
        // the two arguments compare as equal.
        return ((Number)comparator.invoke(first, second)).intValue();
    }

    public FunctionComparator(Function2 comparatorFn) {
        this.comparatorFn = comparatorFn;
    }
}
