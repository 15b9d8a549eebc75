/*
 * Adapts a Kotlin one-argument function to the RxJava Function and Predicate interfaces, so one
 * wrapper can be handed to operators such as filter or map. The kind chosen at construction
 * decides which type apply casts the function's result to: kinds 0 through 6 expect TableRows,
 * kind 7 a CompletableSource, and any other value a Category.
 */
package app.cache.accessories;

import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Predicate;

import app.cache.tables.CategoryTable;

import com.talrerel.quadenix.core.model.objects.server.Category;

import kotlin.jvm.functions.Function1;

import app.cache.tables.OptionTable;

import accessory.AccessoryLocationCache;
import accessory.AccessoryZoneCache;

import io.reactivex.rxjava3.core.CompletableSource;

import data.sync.TableRows;

import app.cache.types2.ShadeTypeTable;

public final class LambdaAdapter implements Function, Predicate {
    /**
     * Chooses the result cast in apply; test invokes the function the same way whatever the kind.
     */
    public final int kind;
    public final Function1 function;

    public LambdaAdapter(Function1 function1, int i) {
        this.kind = i;
        this.function = function1;
    }

    @Override
    public boolean test(Object obj) {
        int i = this.kind;
        if (i == 0) {
            // The function must return a non-null Boolean here: a null result fails on unboxing
            // with NullPointerException, and any other type fails with ClassCastException.
            return ((Boolean) this.function.invoke(obj)).booleanValue();
        }
        if (i != 1) {
            return ((Boolean) this.function.invoke(obj)).booleanValue();
        }
        return ((Boolean) this.function.invoke(obj)).booleanValue();
    }

    @Override
    public Object apply(Object obj) {
        int i = this.kind;
        if (i == 0) {
            return (TableRows) this.function.invoke(obj);
        }
        if (i == 1) {
            int i2 = ShadeTable.VERSION;
            return (TableRows) this.function.invoke(obj);
        } else if (i == 2) {
            int i3 = CategoryTable.VERSION;
            return (TableRows) this.function.invoke(obj);
        } else if (i == 3) {
            int i4 = AccessoryLocationCache.VERSION;
            return (TableRows) this.function.invoke(obj);
        } else if (i == 4) {
            int i5 = AccessoryZoneCache.VERSION;
            return (TableRows) this.function.invoke(obj);
        } else if (i == 5) {
            int i6 = ShadeTypeTable.VERSION;
            return (TableRows) this.function.invoke(obj);
        } else if (i == 6) {
            int i7 = OptionTable.VERSION;
            return (TableRows) this.function.invoke(obj);
        } else if (i != 7) {
            return (Category) this.function.invoke(obj);
        } else {
            // Reached only for kind 7.
            return (CompletableSource) this.function.invoke(obj);
        }
    }
}
