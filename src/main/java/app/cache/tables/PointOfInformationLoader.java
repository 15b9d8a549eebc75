/*
 * Streams the points of information of one catalog whose link rows carry a given internal id, as
 * an RxJava ObservableOnSubscribe. subscribe builds a join query, reads the rows through the
 * owning table's database and converter, and emits each row as it is read. When nothing matches
 * and the subscriber is still live, it emits one placeholder before completing. The constructor
 * only stores the owner table, catalog id and id, and every subscription reads those three fields.
 */
package app.cache.tables;

import com.talrerel.quadenix.core.model.application.Model;
import com.talrerel.quadenix.core.model.enums.application.Strings;
import com.talrerel.quadenix.core.model.objects.server.PointOfInformation;

import app.data.row.DataLayerRegistry;
import app.database.DatabaseOperations;
import data.sync.QueryBuilder;
import data.sync.RowReader;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.ObservableEmitter;
import util.AppUtils;

import java.util.ArrayList;

public final class PointOfInformationLoader implements ObservableOnSubscribe<PointOfInformation> {

  public final PointsOfInformationTable owner;
  public final long catalogId;
  public final String poiId;

  @Override
  public final void subscribe(ObservableEmitter<PointOfInformation> subscriber) {
    final PointsOfInformationTable owner = PointOfInformationLoader.this.owner;
    final long catalogId = PointOfInformationLoader.this.catalogId;
    final String poiId = PointOfInformationLoader.this.poiId;
    // Alias of the link table being joined; both the join condition and the id filter refer to it.
    final String innerAlias = "point_of_information_links";
    AppUtils.checkNotNullParam(owner, "this$0");
    AppUtils.checkNotNullParam(poiId, "$poiId");
    final DatabaseOperations databaseOperations = owner.getDatabase();
    final QueryBuilder q = QueryBuilder.SqlHelper.createQuery(400);
    q.selectColumns("points_of_information", true, new String[0]);
    q.from("points_of_information");
    // A row is kept only where a link row points at the point's _id and that link's internal_poi
    // equals poiId; the where clause then limits results to catalogId.
    final QueryBuilder.JoinCondition joinCondition = new QueryBuilder
        .JoinCondition(innerAlias, "poi_id", "points_of_information", "_id");
    joinCondition.addEqualsString(innerAlias, "internal_poi", poiId);
    q.innerJoin(joinCondition);
    q.whereLong("points_of_information", "catalog_id", catalogId);

    // The reader is closed when this block ends, including after onError. An exception thrown by
    // query itself, or by closing the reader, is not caught by the inner handler.
    try (RowReader reader = databaseOperations.query(
        q.toString(),
        new RowReader.DataType[] {
            RowReader.DataType.LONG,
            RowReader.DataType.STRING,
            RowReader.DataType.STRING,
            RowReader.DataType.INT
        }
    )) {
      try {
        // Stays true until the first row is emitted, so after the loop it tells whether the query
        // matched nothing.
        boolean hasNextRow = true;
        // Disposal is checked before each row, so a subscriber that disposes midway gets no
        // further rows, no placeholder and no completion.
        while (!(subscriber.isDisposed()) && reader.moveToNext()) {
          subscriber.onNext(owner.readPointOfInformation(reader));
          hasNextRow = false;
        }
        if (!(subscriber.isDisposed())) {
          // No row was emitted: emit a placeholder point of information instead
          if (hasNextRow) {
            // The placeholder has id 0, a localized title and description, 0 and an empty list,
            // and it is attached to the document data layer before it is emitted.
            PointOfInformation pointOfInformation = new PointOfInformation(
                0L,
                Model.instance().text(Strings.NO_POI_TTLE),
                Model.instance().text(Strings.NO_POI_DESCRIPTION),
                0,
                new ArrayList<>()
            );
            DataLayerRegistry.Companion.getDocumentData().attachDocument(pointOfInformation);
            subscriber.onNext(pointOfInformation);
          }
          subscriber.onComplete();
        }
      } catch (Exception exception) {
        // Failures while reading, converting or emitting end the stream with onError instead of
        // onComplete.
        subscriber.onError(exception);
      }
    }
  }

  public PointOfInformationLoader(
      PointsOfInformationTable owner,
      long catalogId,
      String poiId
  ) {
    this.owner = owner;
    this.catalogId = catalogId;
    this.poiId = poiId;
  }
}
