/*
 * Works like PriceAccessor with a different kind table. An integer kind fixed at construction
 * picks which value to pull from the argument, and the static fields are the presets. Kinds 0 and
 * 1 read long columns 22 and 17 from a Row, and kinds 16 and 17 read the Y and Z mirroring flags
 * of an AssemblyLocation. Every other kind calls a Priceable getter. The argument is cast to the
 * type its kind expects.
 */
package app.accessories;

import app.data.row.Row;
import app.functional.Function;
import com.talrerel.quadenix.core.model.interfaces.Priceable;
import com.talrerel.quadenix.core.model.objects.server.AssemblyLocation;

public final class PriceAccessorExtended implements Function {
    /**
     * The presets carry only an int, so any caller can share them.
     */
    public static final PriceAccessorExtended selectorCostPrice = new PriceAccessorExtended(6);
    public static final PriceAccessorExtended selectorDbColumn = new PriceAccessorExtended(0);
    public static final PriceAccessorExtended selectorDefault = new PriceAccessorExtended(18);
    public static final PriceAccessorExtended selectorEcomobilier = new PriceAccessorExtended(5);
    public static final PriceAccessorExtended selectorEcomobilierB = new PriceAccessorExtended(7);
    public static final PriceAccessorExtended selectorEcotax = new PriceAccessorExtended(12);
    public static final PriceAccessorExtended selectorMirrorY = new PriceAccessorExtended(16);
    public static final PriceAccessorExtended selectorMirrorZ = new PriceAccessorExtended(17);
    public static final PriceAccessorExtended selectorPriceA = new PriceAccessorExtended(2);
    public static final PriceAccessorExtended selectorPriceColumn = new PriceAccessorExtended(1);
    public static final PriceAccessorExtended selectorPriceE = new PriceAccessorExtended(15);
    public static final PriceAccessorExtended selectorPromoPrice = new PriceAccessorExtended(8);
    public static final PriceAccessorExtended selectorPromoPriceB = new PriceAccessorExtended(14);
    public static final PriceAccessorExtended selectorStartingEcomobilier = new PriceAccessorExtended(3);
    public static final PriceAccessorExtended selectorStartingEcomobilierB = new PriceAccessorExtended(9);
    public static final PriceAccessorExtended selectorStartingEcomobilierC = new PriceAccessorExtended(11);
    public static final PriceAccessorExtended selectorStartingEcotax = new PriceAccessorExtended(10);
    public static final PriceAccessorExtended selectorStartingPrice = new PriceAccessorExtended(4);
    public static final PriceAccessorExtended selectorStartingPriceB = new PriceAccessorExtended(13);
    /**
     * Chooses the branch in call. Values 0 to 17 are listed, and anything else returns price().
     */
    public final int kind;

    public PriceAccessorExtended(int i) {
        this.kind = i;
    }

    @Override
    public final Object call(Object obj) {
        switch (this.kind) {
            case 0:
                // Column 22 here, where the matching PriceAccessor kind reads column 23.
                return Long.valueOf(((Row) obj).getLong(22));
            case 1:
                // Column 17 here, where the matching PriceAccessor kind reads column 16.
                return Long.valueOf(((Row) obj).getLong(17));
            case 2:
                return ((Priceable) obj).price();
            case 3:
                // Kinds 3, 9 and 11 all return startingEcomobilier(), and kinds 5 and 7 both
                // return ecomobilier().
                return ((Priceable) obj).startingEcomobilier();
            case 4:
                // Kinds 4 and 13 both return startingPrice(), and kinds 8 and 14 both return
                // startingPromoPrice().
                return ((Priceable) obj).startingPrice();
            case 5:
                return ((Priceable) obj).ecomobilier();
            case 6:
                return ((Priceable) obj).costPrice();
            case 7:
                return ((Priceable) obj).ecomobilier();
            case 8:
                return ((Priceable) obj).startingPromoPrice();
            case 9:
                return ((Priceable) obj).startingEcomobilier();
            case 10:
                return ((Priceable) obj).startingEcotax();
            case 11:
                return ((Priceable) obj).startingEcomobilier();
            case 12:
                return ((Priceable) obj).ecotax();
            case 13:
                return ((Priceable) obj).startingPrice();
            case 14:
                return ((Priceable) obj).startingPromoPrice();
            case 15:
                return ((Priceable) obj).price();
            case 16:
                // Kinds 16 and 17 return booleans and need an AssemblyLocation argument.
                return Boolean.valueOf(((AssemblyLocation) obj).isMirroringYAxis());
            case 17:
                return Boolean.valueOf(((AssemblyLocation) obj).isMirroringZAxis());
            // selectorDefault (kind 18) and any unlisted kind fall through to price(), the same as
            // kinds 2 and 15.
            default:
                return ((Priceable) obj).price();
        }
    }
}
