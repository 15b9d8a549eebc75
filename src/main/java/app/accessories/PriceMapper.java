/*
 * Provides two functions chosen by kind, each using the stored arg differently. Kind 0 treats arg
 * as an AccessoriesFiller and loads the assembly locations for a collection of ids from the
 * database cache. Any other kind treats arg as a BigDecimal quantity and multiplies a Priceable's
 * price by it.
 */
package app.accessories;

import app.data.row.Command;
import app.functional.Function;
import app.query.AssemblyLocationsQueries;
import com.talrerel.quadenix.core.model.interfaces.Priceable;
import com.talrerel.quadenix.core.model.objects.runtime.price.ConfigurationPrices;

import java.math.BigDecimal;
import java.util.Collection;
import kotlin.jvm.internal.Intrinsics;

public final class PriceMapper implements Function {
    public final int kind;
    /**
     * An AccessoriesFiller for kind 0, and a BigDecimal for every other kind. A mismatch fails
     * with a ClassCastException in call.
     */
    public final Object arg;

    public PriceMapper(Object obj, int i) {
        this.kind = i;
        this.arg = obj;
    }

    @Override
    public final Object call(Object obj) {
        switch (this.kind) {
            case 0:
                // The AccessoriesFiller is used through its Command type to reach the shared
                // database instance.
                Command command = (AccessoriesFiller) this.arg;
                Collection collection = (Collection) obj;
                Intrinsics.checkNotNullParameter(command, "this$0");
                AssemblyLocationsQueries assemblies = command.getInstance().getDatabase().getCache().assemblyLocations();
                Intrinsics.checkNotNullExpressionValue(collection, "assemblyIds");
                // The input must be a non-null collection of assembly ids; a null fails the check
                // just above.
                return assemblies.findByIdList(collection);
            default:
                // ConfigurationPrices does the multiplication, with the stored BigDecimal as the
                // quantity.
                return ConfigurationPrices.priceTimesQuantity((BigDecimal) this.arg, (Priceable) obj);
        }
    }
}
