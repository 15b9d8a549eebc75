/*
 * Wraps a Kotlin Function1 as an RxJava Function so the function can take part in an operator
 * chain. apply always returns mapper.invoke(input); kind, given at construction, only routes
 * control to one of thirty switch branches. Every branch hands the mapper to
 * AppUtils.checkNotNullParam before calling it.
 */
package app.configurator;

import app.dbcache.CacheDatabase;
import kotlin.jvm.functions.Function1;
import app.catalog.rawdata.RawDataBuilder;
import io.reactivex.rxjava3.functions.Function;
import app.cache.tables.AssemblyLinkTable;
import app.cache.tables.AssemblyLocationLinkTable;
import app.cache.tables.AssemblyThemeLinkTable;
import app.cache.tables.CatalogConfigurationTable;
import app.cache.tables.CategoryCaptureLinkTable;
import app.cache.tables.CategoryTable;
import app.cache.tables.CompanyTable;
import app.cache.tables.DocumentCache;
import app.cache.tables.DressingConfigurationTable;
import app.cache.tables.DynamicFieldLinkTable;
import app.cache.tables.FurnitureVariantsTable;
import app.cache.tables.FurnitureVideoLinkTable;
import app.cache.tables.HomePageTable;
import app.cache.tables.OptionTable;
import app.cache.tables.PhotoPointsOfInterestTable;
import app.cache.tables.PriceConfigurationTable;
import app.cache.tables.ProductSheetFieldTable;
import app.cache.tables.StructureTable;
import app.cache.tables.TagLinkTable;
import app.cache.tables.ThemeLinksTable;
import app.cache.tables.TrendCache;
import app.cache.tables.UserInfoTable;
import app.cache.tables.VersionTable;
import app.cache.tables.ZoneTable;
import util.AppUtils;

public final class ResultMapper implements Function {
   /**
    * Chosen by whoever creates the instance; 0 to 28 match numbered cases, and all other values
    * reach default with the same outcome.
    */
   public final int kind;
   /**
    * The single source of every value apply returns; it sees each upstream item exactly as
    * received.
    */
   public final Function1 mapper;

   /**
    * ResultMapper keeps no mutable state of its own, so one instance can serve many items;
    * exceptions from the mapper leave apply unhandled and become a stream error in RxJava.
    */
   @Override
   public Object apply(Object input) {
      Object result;
      Function1 mapper;
      // Example: new ResultMapper(f, 12).apply(row) runs case 12 and returns f.invoke(row); new
      // ResultMapper(f, -1) reaches default and returns the same value.
      switch(this.kind) {
      case 0:
         mapper = this.mapper;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         // Returned unaltered; a null from the mapper is not caught here, and RxJava operators
         // like map reject null values.
         result = mapper.invoke(input);
         break;
      case 1:
         mapper = this.mapper;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 2:
         mapper = this.mapper;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 3:
         mapper = this.mapper;
         int assemblyLocationLinkVersion = AssemblyLocationLinkTable.VERSION;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 4:
         mapper = this.mapper;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 5:
         mapper = this.mapper;
         int catalogConfigurationVersion = CatalogConfigurationTable.VERSION;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 6:
         mapper = this.mapper;
         int categoryVersion = CategoryTable.VERSION;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 7:
         mapper = this.mapper;
         int categoryCaptureLinkVersion = CategoryCaptureLinkTable.VERSION;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 8:
         mapper = this.mapper;
         int companyVersion = CompanyTable.version;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 9:
         mapper = this.mapper;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 10:
         mapper = this.mapper;
         int dressingConfigurationVersion = DressingConfigurationTable.VERSION;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 11:
         mapper = this.mapper;
         int dynamicFieldLinkVersion = DynamicFieldLinkTable.SCHEMA_VERSION;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 12:
         mapper = this.mapper;
         int furnitureVariantsVersion = FurnitureVariantsTable.SCHEMA_VERSION;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 13:
         mapper = this.mapper;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 14:
         mapper = this.mapper;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 15:
         mapper = this.mapper;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 16:
         mapper = this.mapper;
         int photoPointsOfInterestVersion = PhotoPointsOfInterestTable.VERSION;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 17:
         mapper = this.mapper;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 18:
         mapper = this.mapper;
         int productSheetFieldVersion = ProductSheetFieldTable.VERSION;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 19:
         mapper = this.mapper;
         int structureVersion = StructureTable.VERSION;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 20:
         mapper = this.mapper;
         int tagLinkVersion = TagLinkTable.VERSION;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 21:
         mapper = this.mapper;
         int themeLinksVersion = ThemeLinksTable.VERSION;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 22:
         mapper = this.mapper;
         int trendVersion = TrendCache.version;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 23:
         mapper = this.mapper;
         int userInfoVersion = UserInfoTable.VERSION;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 24:
         mapper = this.mapper;
         int versionTableVersion = VersionTable.VERSION;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 25:
         mapper = this.mapper;
         int zoneVersion = ZoneTable.VERSION;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 26:
         mapper = this.mapper;
         RawDataBuilder rawDataBuilder = RawDataBuilder.INSTANCE;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 27:
         mapper = this.mapper;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 28:
         mapper = this.mapper;
         String cachedServerKey = CacheDatabase.cachedServerKey;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      // Kinds above 28 or below 0 arrive here and are handled like the numbered cases.
      default:
         mapper = this.mapper;
         String serverKey = CacheDatabase.cachedServerKey;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
      }

      // Every branch assigns result, so the mapper's output is always what gets returned.
      return result;
   }

   /**
    * Neither argument is validated on construction; kind is stored as given.
    */
   public ResultMapper(Function1 mapper, int kind) {
      this.kind = kind;
      this.mapper = mapper;
   }
}
