/*
 * Picks one value out of its argument according to an integer kind fixed at construction, and the
 * static fields are ready-made selectors. Kinds 0 and 1 read a long column from a Row, and kind 16
 * reads the X mirroring flag of an AssemblyLocation. Kind 15 computes a recap price, and the
 * others call a Priceable getter. The argument is cast to the type its kind expects, so passing
 * the wrong object type fails with a ClassCastException.
 */
package app.accessories;

import app.data.row.Row;
import app.functional.Function;
import com.talrerel.quadenix.core.model.interfaces.Priceable;
import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView;
import com.talrerel.quadenix.core.model.objects.server.AssemblyLocation;

public final class PriceAccessor implements Function {
    /**
     * Each preset holds only its kind, so one instance can be reused by any number of callers.
     */
    public static final PriceAccessor selectorCompanion = new PriceAccessor(15);
    public static final PriceAccessor selectorCostPrice = new PriceAccessor(8);
    public static final PriceAccessor selectorCostPriceB = new PriceAccessor(13);
    public static final PriceAccessor selectorDbColumn = new PriceAccessor(0);
    public static final PriceAccessor selectorDefault = new PriceAccessor(17);
    public static final PriceAccessor selectorEcomobilier = new PriceAccessor(12);
    public static final PriceAccessor selectorEcotax = new PriceAccessor(5);
    public static final PriceAccessor selectorEcotaxB = new PriceAccessor(9);
    public static final PriceAccessor selectorMirrorX = new PriceAccessor(16);
    public static final PriceAccessor selectorPriceA = new PriceAccessor(2);
    public static final PriceAccessor selectorPriceB = new PriceAccessor(6);
    public static final PriceAccessor selectorPriceC = new PriceAccessor(10);
    public static final PriceAccessor selectorPriceColumn = new PriceAccessor(1);
    public static final PriceAccessor selectorPriceD = new PriceAccessor(14);
    public static final PriceAccessor selectorPromoPrice = new PriceAccessor(3);
    public static final PriceAccessor selectorStartingEcotax = new PriceAccessor(4);
    public static final PriceAccessor selectorStartingEcotaxB = new PriceAccessor(11);
    public static final PriceAccessor selectorStartingPrice = new PriceAccessor(7);
    /**
     * Chooses the branch in call. Values 0 to 16 have their own case, and anything else returns
     * price().
     */
    public final int kind;

    public PriceAccessor(int i) {
        this.kind = i;
    }

    @Override
    public final Object call(Object obj) {
        switch (this.kind) {
            case 0:
                // Reads column 23 as a long and boxes it.
                return Long.valueOf(((Row) obj).getLong(23));
            case 1:
                // Reads column 16 as a long and boxes it.
                return Long.valueOf(((Row) obj).getLong(16));
            case 2:
                // Kinds 2, 6, 10, 14 and the default all return the same price() value.
                return ((Priceable) obj).price();
            case 3:
                return ((Priceable) obj).startingPromoPrice();
            case 4:
                return ((Priceable) obj).startingEcotax();
            case 5:
                // Kinds 5 and 9 both return ecotax(); kinds 8 and 13 both return costPrice();
                // kinds 4 and 11 both return startingEcotax().
                return ((Priceable) obj).ecotax();
            case 6:
                return ((Priceable) obj).price();
            case 7:
                return ((Priceable) obj).startingPrice();
            case 8:
                return ((Priceable) obj).costPrice();
            case 9:
                return ((Priceable) obj).ecotax();
            case 10:
                return ((Priceable) obj).price();
            case 11:
                return ((Priceable) obj).startingEcotax();
            case 12:
                return ((Priceable) obj).ecomobilier();
            case 13:
                return ((Priceable) obj).costPrice();
            case 14:
                return ((Priceable) obj).price();
            case 15:
                // The price comes from ProjectRecapView's recapPrice helper, not from a getter on
                // the Priceable.
                return ProjectRecapView.Companion.recapPrice((Priceable) obj);
            case 16:
                // The only kind whose result is not a price; it needs an AssemblyLocation
                // argument.
                return Boolean.valueOf(((AssemblyLocation) obj).isMirroringXAxis());
            // selectorDefault (kind 17) ends up here, along with any kind above 16 or below 0.
            default:
                return ((Priceable) obj).price();
        }
    }
}
