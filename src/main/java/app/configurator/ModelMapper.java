/*
 * Adapts a Kotlin Function1 to the RxJava Function interface so it can sit in an operator chain
 * such as map. Whatever kind holds, apply passes the input through the wrapped mapper and returns
 * its result unchanged. kind only picks a switch branch, and each branch hands the mapper to
 * AppUtils.checkNotNullParam before invoking it.
 */
package app.configurator;

import kotlin.jvm.functions.Function1;
import app.cache.tables2.AccessoryCategoryLinkCache;
import app.cache.tables2.ShadeCategoryLinkCache;
import app.cache.types2.ProductTypeTable;
import app.catalog.rawdata.RawDataBuilder;
import io.reactivex.rxjava3.functions.Function;
import app.cache.tables.AssemblyConfigurationTable;
import app.cache.tables.AssemblyLocationsTable;
import app.cache.tables.AssemblyThemesTable;
import app.cache.tables.CatalogLangLinkTable;
import app.cache.tables.CatalogsTable;
import app.cache.tables.CollectionTable;
import app.cache.tables.DressingShadeLinkTable;
import app.cache.tables.FurnitureTable;
import app.cache.tables.FurnitureVariantsLinkTable;
import app.cache.tables.LangTable;
import app.cache.tables.OptionItemsTable;
import app.cache.tables.PointsOfInformationTable;
import app.cache.tables.PredefinedProjectsTable;
import app.cache.tables.PriceConfigurationLinksTable;
import app.cache.tables.ServerCaptureTable;
import app.cache.tables.TagTable;
import app.cache.tables.ThemeTable;
import app.cache.tables.VideoCache;
import app.cache.tables.ZoneLinkTable;
import util.AppUtils;

public final class ModelMapper implements Function {
   /**
    * Branch selector supplied by the caller; values 0 to 28 have their own cases, and any other
    * value falls to default, which behaves the same way.
    */
   public final int kind;
   /**
    * The Kotlin function that produces every result of apply; it receives the upstream item as is.
    */
   public final Function1 mapper;

   /**
    * Called by RxJava for each item; an exception thrown by the mapper propagates out of apply,
    * and RxJava then delivers it to the stream as an error.
    */
   @Override
   public Object apply(Object input) {
      Function1 mapper;
      Object result;
      // Example: with kind 7 and input x, case 7 runs and returns mapper.invoke(x), the same value
      // the default branch gives for kind 99.
      switch(this.kind) {
      case 0:
         mapper = this.mapper;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         // The return value goes back untouched; RxJava operators such as map refuse a null
         // result, so the mapper must not return null.
         result = mapper.invoke(input);
         break;
      case 1:
         mapper = this.mapper;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 2:
         mapper = this.mapper;
         RetryHandler.ErrorClassifier errorClassifier = RetryHandler.ErrorClassifier;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 3:
         mapper = this.mapper;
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
         int assemblyLocationsVersion = AssemblyLocationsTable.VERSION;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 6:
         mapper = this.mapper;
         int assemblyThemesVersion = AssemblyThemesTable.VERSION;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 7:
         mapper = this.mapper;
         int catalogsVersion = CatalogsTable.VERSION;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 8:
         mapper = this.mapper;
         int catalogLangLinkVersion = CatalogLangLinkTable.VERSION;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 9:
         mapper = this.mapper;
         int collectionVersion = CollectionTable.version;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 10:
         mapper = this.mapper;
         int dressingShadeLinkVersion = DressingShadeLinkTable.SCHEMA_VERSION;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 11:
         mapper = this.mapper;
         int furnitureDefault = FurnitureTable.DEFAULT_INT;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 12:
         mapper = this.mapper;
         int furnitureVariantsLinkVersion = FurnitureVariantsLinkTable.SCHEMA_VERSION;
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
         int predefinedProjectsVersion = PredefinedProjectsTable.VERSION;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 17:
         mapper = this.mapper;
         int priceConfigurationLinksVersion = PriceConfigurationLinksTable.VERSION;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 18:
         mapper = this.mapper;
         int serverCaptureVersion = ServerCaptureTable.VERSION;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 19:
         mapper = this.mapper;
         int tagVersion = TagTable.VERSION;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 20:
         mapper = this.mapper;
         int themeVersion = ThemeTable.version;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 21:
         mapper = this.mapper;
         int videoVersion = VideoCache.version;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 22:
         mapper = this.mapper;
         int zoneLinkVersion = ZoneLinkTable.VERSION;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 23:
         mapper = this.mapper;
         RawDataBuilder rawDataBuilder = RawDataBuilder.INSTANCE;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 24:
         mapper = this.mapper;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 25:
         mapper = this.mapper;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      case 26:
         mapper = this.mapper;
         int productTypeVersion = ProductTypeTable.VERSION;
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
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
         break;
      // Any kind outside 0 to 28, including negative values, ends here and still applies the
      // mapper.
      default:
         mapper = this.mapper;
         AppUtils.checkNotNullParam(mapper, "$tmp0");
         result = mapper.invoke(input);
      }

      // Every branch assigns result, so it always holds the mapper's output at this point.
      return result;
   }

   /**
    * Stores both arguments without checks, so a null mapper is not rejected at construction.
    */
   public ModelMapper(Function1 mapper, int kind) {
      this.kind = kind;
      this.mapper = mapper;
   }
}
