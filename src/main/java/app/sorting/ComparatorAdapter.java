package app.sorting;

import java.util.Comparator;

import kotlin.jvm.functions.Function2;

/// Comparator that delegates to a Kotlin two-argument function
/// and reads the function's numeric result as the comparison value.
public final class ComparatorAdapter<T> implements Comparator<T> {
    public final Function2<T, T, ? extends Number> function;

    public ComparatorAdapter( Function2<T, T, ? extends Number> function) {
        this.function = function;
    }

    @Override
    public int compare(T left, T right) {
        // intValue truncates toward zero, so results such as 0.7 or -0.7 both compare as equal.
        return this.function.invoke(left, right).intValue();
    }

}
