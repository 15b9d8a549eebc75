/*
 * Builds one Zone from a database row and its catalog. It copies columns 0 to 15, by fixed index,
 * into a ZoneTempData held by the instance and then passes that object to the Zone constructor.
 * The same temp-data object is written on every call, so each row overwrites the previous one's
 * values.
 */
package app.accessories;

import app.data.row.Row;
import app.functional.BiFunction;
import com.talrerel.quadenix.core.model.objects.server.Catalog;
import com.talrerel.quadenix.core.model.objects.server.Zone;
import kotlin.jvm.internal.Intrinsics;

public final class ZoneCreator implements BiFunction {
    public final ShadeDataLoader owner;
    /**
     * The one temp-data object written by every apply call; it is never replaced.
     */
    public final Zone.ZoneTempData data;

    public ZoneCreator(ShadeDataLoader shadeDataLoader, Zone.ZoneTempData zoneTempData) {
        this.owner = shadeDataLoader;
        this.data = zoneTempData;
    }

    @Override
    public final Object apply(Object o, Object o1) {
        Row row = (Row) o;
        Catalog catalog = (Catalog) o1;
        // A null row or catalog throws here, before any field is written.
        Intrinsics.checkNotNullParameter(this.owner, "this$0");
        Intrinsics.checkNotNullParameter(this.data, "$data");
        Intrinsics.checkNotNullExpressionValue(row, "dbResult");
        Intrinsics.checkNotNullExpressionValue(catalog, "catalog");
        this.data.id = row.getLong(0);
        this.data.name = row.getString(1);
        this.data.guidance = row.getStringOrNull(2);
        // The material ids are parsed from the text in column 3.
        this.data.materialIds = Zone.materialIdsFromString(row.getString(3));
        this.data.position = row.getInt(4);
        this.data.configTarget = row.getStringOrNull(5);
        // The rotation increment is read with getFloatOrNullSafe from column 6.
        this.data.rotationIncrement = row.getFloatOrNullSafe(6);
        this.data.isVisibleInRecap = row.getBooleanOrTrue(7);
        // Unlike AssemblyLocationCreator, which always sets this to false, the price-category link
        // flag is read from the row (column 8).
        this.data.isLinkedUsingPriceCategories = row.getBoolean(8);
        this.data.overridable = row.getBoolean(9);
        this.data.filterable = row.getBoolean(10);
        this.data.autoApplyEverywhere = row.getBoolean(11);
        this.data.autoAddOnTheme = row.getBoolean(12);
        this.data.isMasterTarget = row.getBooleanOrTrue(13);
        this.data.isLinkedToSimilarTargets = row.getBooleanOrTrue(14);
        this.data.autoApplyOnModule = row.getBoolean(15);
        // The catalog is stored last, just before the Zone is constructed from the temp data.
        this.data.catalog = catalog;
        return new Zone(this.data);
    }
}
