/*
 * Builds one AssemblyLocation from a database row and its catalog. It copies the row's columns, by
 * fixed index, into a LocationTempData held by the instance and then passes that object to the
 * AssemblyLocation constructor. The same temp-data object is written on every apply call, so each
 * call overwrites every field it sets. Column positions must match the query that produced the
 * row, because nothing here checks them.
 */
package app.accessories;

import app.data.row.Row;
import app.functional.BiFunction;
import com.talrerel.quadenix.core.model.enums.assembly.LocationOrientation;
import com.talrerel.quadenix.core.model.objects.server.AssemblyLocation;
import com.talrerel.quadenix.core.model.objects.server.AssemblyTags;
import com.talrerel.quadenix.core.model.objects.server.Catalog;
import kotlin.jvm.internal.Intrinsics;

public final class AssemblyLocationCreator implements BiFunction {
    public final AccessoriesFiller owner;
    /**
     * The single temp-data instance that every apply call writes into. It is never replaced, so
     * the values from one row stay in it until the next row overwrites them.
     */
    public final AssemblyLocation.LocationTempData data;

    public AssemblyLocationCreator(AccessoriesFiller accessoriesFiller, AssemblyLocation.LocationTempData locationTempData) {
        this.owner = accessoriesFiller;
        this.data = locationTempData;
    }

    @Override
    public final Object apply(Object o, Object o1) {
        Row row = (Row) o;
        Catalog catalog = (Catalog) o1;
        // These Intrinsics checks throw a NullPointerException on a null value. A null row or
        // catalog therefore fails here, before any field of the temp data is touched.
        Intrinsics.checkNotNullParameter(this.owner, "this$0");
        Intrinsics.checkNotNullParameter(this.data, "$data");
        Intrinsics.checkNotNullExpressionValue(row, "dbResult");
        Intrinsics.checkNotNullExpressionValue(catalog, "catalog");
        // Column 1 is not read; the name comes from column 2, and the indexes below continue from
        // there.
        this.data.id = row.getLong(0);
        this.data.name = row.getString(2);
        this.data.guidance = row.getStringOrNull(3);
        this.data.zonesGuidance = row.getStringOrNull(4);
        this.data.internalId = row.getString(5);
        this.data.tags = AssemblyTags.tagsFromString(row.getString(6));
        this.data.position = row.getInt(7);
        this.data.configTarget = row.getStringOrNull(8);
        this.data.isVisibleInRecap = row.getBooleanOrTrue(9);
        // This flag is not taken from the row: every location built here gets false, whatever the
        // row holds.
        this.data.isLinkedUsingPriceCategories = false;
        // The orientation text in column 10 may be null, and null is also passed as the second
        // argument to fromValue.
        this.data.orientation = LocationOrientation.fromValue(row.getStringOrNull(10), null);
        this.data.overridable = row.getBoolean(11);
        this.data.filterable = row.getBoolean(12);
        this.data.autoApplyEverywhere = row.getBoolean(13);
        this.data.autoAddOnTheme = row.getBoolean(14);
        this.data.removable = row.getBoolean(15);
        this.data.rotatable = row.getBoolean(16);
        this.data.allowParentRotation = row.getBoolean(17);
        this.data.allowShadePanel = row.getBoolean(18);
        this.data.isMasterTarget = row.getBooleanOrTrue(19);
        this.data.isLinkedToSimilarTargets = row.getBooleanOrTrue(20);
        this.data.autoApplyOnModule = row.getBoolean(21);
        // Columns 22 and 23 are skipped; the three mirroring flags come from columns 24 to 26.
        this.data.isMirroringXAxis = row.getBoolean(24);
        this.data.isMirroringYAxis = row.getBoolean(25);
        this.data.isMirroringZAxis = row.getBoolean(26);
        // The catalog argument is stored last, right before the temp data is handed to the
        // AssemblyLocation constructor.
        this.data.catalog = catalog;
        return new AssemblyLocation(this.data);
    }
}
