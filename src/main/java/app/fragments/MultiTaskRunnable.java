/*
 * Bundles nine unrelated deferred jobs behind one RxJava Action, choosing the job by the kind code
 * given at construction; target and data carry that job's two inputs and are cast to the types the
 * chosen branch expects. The jobs prepare project recap views, post catalog list items, push
 * eraser state, chain two callbacks, reopen a project after hiding the projects panel, reconcile
 * downloaded documents with the cache, remove bookmarks, and remove cart items along with projects
 * they orphan. Passing inputs of the wrong type for the kind fails with ClassCastException only
 * when run is called, not at construction.
 */
package app.fragments;

import static util.AppUtils.areEqual;
import static util.AppUtils.checkNotNull;
import static util.AppUtils.checkNotNullExpressionValue;
import static util.AppUtils.checkNotNullParameter;
import static util.AppUtils.closeFinally;

import app.accessories.CatalogCache;
import app.accessories.DocumentLoader;
import app.caldaro.ProjectEditState;
import app.caldaro.ProjectSummary;
import app.adapter.SectionedAdapter;
import app.util.DateUtils;
import app.cache.tables.BaseTable;
import app.cache.tables.DocumentCache;
import app.functional.Consumer;
import app.capture.storage.RemoveBookmarksTask;
import app.capture.storage.BookmarksTable;
import app.capture.storage.CartTable;
import catalog.CatalogView;
import app.configurator3.ConfiguratorController;
import app.configurator2.AppController;
import app.configurator2.ConfiguratorSettings;
import app.data.row.DataLayerRegistry;
import data.sync.RowReader;
import app.database.DatabaseOperations;
import app.dbcache.CacheDatabase;
import app.deeplink.FlavorStringsKt;
import app.files.FileCache;
import app.gallery.CatalogAdapter;
import kotlin.jvm.internal.SpreadBuilder;
import app.project.callbacks.ProjectSaver;
import data.sync.QueryBuilder;
import data.sync.TableRows;
import data.sync.ValuesBuilder;
import app.eraser.EraserTool;
import app.ui.contract.MessageDisplay;
import kotlin.collections.CollectionsKt;
import mailing.MailBuilder;
import mailing.MailGeneration;

import com.talrerel.quadenix.android.acova.R;
import com.talrerel.quadenix.android.activities.fragments.CatalogListFragment;
import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.runtime.Project;
import com.talrerel.quadenix.core.model.objects.server.Document;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import io.reactivex.rxjava3.functions.Action;
import kotlin.jvm.functions.Function0;

public final class MultiTaskRunnable implements Action {

  /**
   * Selects the branch of run: the values 0 to 7 pick the numbered cases, and every other value,
   * negative ones included, falls through to the cart cleanup.
   */
  private final int kind;
  private final Object target;
  private final Object data;

  public MultiTaskRunnable(final Object target, final Object data, final int kind) {
    this.kind = kind;
    this.target = target;
    this.data = data;
  }

  @Override
  public final void run() {
    switch (kind) {
      // Name the project if needed and collect the recap views of its configurations
      case 0:
        {
          RecapController controller = (RecapController) this.target;
          // Output is a caller-owned list that this branch fills rather than returns.
          List output = (List) this.data;
          checkNotNullParameter(controller, "this$0");
          checkNotNullParameter(output, "$output");
          ProjectSummary summary = controller.getFormState();
          String name;
          // An empty name is replaced with the localized default project name, and it is written
          // back into the summary before createProjectFrom reads the form state.
          if (summary.getName().length() == 0) {
            name = FlavorStringsKt.getActivityString(controller, R.string.my_project);
          } else {
            name = controller.getFormState().getName();
          }

          summary.setName(name);
          ProjectEditState projectState = controller.getProjectState();
          // A project state must already exist for the recap to be built from the form state.
          checkNotNull(projectState);
          ProjectEditState state = projectState.createProjectFrom(controller.getFormState());
          ArrayList configurations = controller.getConfigurations();
          // Sized from the configuration count, then filled with each configuration's instance id
          // in list order, so ids line up with the configurations.
          ArrayList<Long> instanceIds =
              new ArrayList<>(CollectionsKt.collectionSizeOrDefault(configurations, 10));
          Iterator iterator = configurations.iterator();

          while (iterator.hasNext()) {
            Configuration configuration = (Configuration) iterator.next();
            instanceIds.add(Long.valueOf(configuration.instanceId()));
          }

          MailGeneration store = AppController.Companion.getMailGeneration();
          Project project = state.getProject();
          // The recap views are appended to output, so anything already in the list is kept ahead
          // of them.
          output.addAll(((MailBuilder) store).recapViews(instanceIds, project));
        }
        return;

      case 1:
        {
          ArrayList items = (ArrayList) this.target;
          CatalogListFragment fragment = (CatalogListFragment) this.data;
          checkNotNullParameter(fragment, "this$0");
          checkNotNullExpressionValue(items, "items");
          // Extra trailing items are added only to a non-empty list; an empty list is posted
          // unchanged.
          if (!items.isEmpty()) {
            CatalogView catalogView = fragment.getCatalogController();
            checkNotNull(catalogView);
            // In fullscreen mode a message-sized item is appended first, so it sits before the
            // navigation-buttons spacer.
            if (catalogView.getDisplayMode() == CatalogView.DisplayMode.FULLSCREEN) {
              CatalogAdapter paddingAdapter = fragment.getAdapter();
              checkNotNull(paddingAdapter);
              MessageDisplay messageDisplay = fragment.getMessageDisplay();
              checkNotNull(messageDisplay);
              int layoutId = messageDisplay.getLayoutId();
              items.add(paddingAdapter.new CatalogItem(false, layoutId, paddingAdapter.getHorizontal()));
            }
            CatalogAdapter navigationAdapter = fragment.getAdapter();
            checkNotNull(navigationAdapter);
            int dimensionPixelOffset =
                fragment.getResources().getDimensionPixelOffset(R.dimen.navigation_buttons_height);
            // This item differs from the fullscreen one by its true flag, and its size comes from
            // the navigation buttons height dimension.
            items.add(
                navigationAdapter.new CatalogItem(
                    true, dimensionPixelOffset, navigationAdapter.getHorizontal()));
          }

          // The list is posted in every case, including when it is empty.
          SectionedAdapter candidate = fragment.getAdapter();
          checkNotNull(candidate);
          candidate.postItems(items);
        }
        return;

      case 2:
        {
          EraserTool tool = (EraserTool) this.target;
          ConfiguratorController controller = (ConfiguratorController) this.data;
          checkNotNullParameter(tool, "this$0");
          checkNotNullParameter(controller, "$this_controllerOp");
          // Runs in this order: the controller's eraser file is pushed first, and only then is the
          // eraser's state cleared.
          tool.pushEraserFile(controller);
          controller.getMPhotoEditors().getEraser().clearState();
          return;
        }

      case 3:
        {
          Function0 cancelAction = (Function0) this.target;
          Function0 cleaningPassAction = (Function0) this.data;
          checkNotNullParameter(cancelAction, "$cancelAction");
          checkNotNullParameter(cleaningPassAction, "$cleaningPassAction");
          // The cancel action runs before the cleaning pass; if it throws, the cleaning pass does
          // not run.
          cancelAction.invoke();
          cleaningPassAction.invoke();
        }
        return;

      case 4:
        {
          Consumer consumer = (Consumer) this.target;
          final Project finalProject = (Project) this.data;
          // The projects panel is hidden even when no consumer is given, because a null consumer
          // is allowed here and simply skipped.
          AppController.Companion.getInstance().setHiddenPanels(ConfiguratorSettings.ConfiguratorPanel.PROJECTS);
          if (consumer != null) {
              consumer.call(finalProject);
          }
        }
        return;
      case 5:
        {
          ProjectSaver saver = (ProjectSaver) this.target;
          Project toSave = (Project) this.data;
          checkNotNullParameter(saver, "this$0");
          checkNotNullParameter(toSave, "$toSave");
          AppController.Companion.getInstance().setHiddenPanels(ConfiguratorSettings.ConfiguratorPanel.PROJECTS);
          // The saved project is applied only while the saver's context is enabled; the panel is
          // hidden either way.
          if (saver.context.isEnabled()) {
              saver.context.getProjectController().applySavedProject(toSave, false);
          }
        }
        return;
      // Flag documents whose file is still present as downloaded, delete outdated files,
      // then reset the catalog cache
      case 6:
        {
          final Map serverDiffConfiguration = (Map) this.target;
          // The data object is used both as the table whose database is queried and updated, and
          // as the receiver of the null check.
          final BaseTable cache = (DocumentCache) this.data;
          final DocumentCache.Companion companion = DocumentCache.Companion;
          checkNotNullParameter(serverDiffConfiguration, "$serverDiffConfiguration");
          checkNotNullParameter(cache, "this$0");
          // Reconciliation is skipped only when the diff map holds TRUE for DOCUMENTS; a missing
          // key or any other value runs it. The catalog cache is finished in both cases.
          if (!areEqual(
              serverDiffConfiguration.get(CacheDatabase.CacheType.DOCUMENTS), Boolean.TRUE)) {
            // The row types are the document column types followed by one LONG for the joined
            // documents._id, so that id sits at the last index.
            SpreadBuilder spread = new SpreadBuilder(2);
            spread.addSpread(companion.getColumnTypes());
            spread.add(RowReader.DataType.LONG);
            RowReader.DataType[] types =
                (RowReader.DataType[]) spread.toArray(new RowReader.DataType[spread.size()]);
            // Reads every documents_temp row, left-joined to documents rows with the same
            // internal_id and last_modification; the joined _id is null when no documents row
            // matches on both columns.
            QueryBuilder query = QueryBuilder.SqlHelper.createQuery(200);
            String[] columns = companion.getColumns();
            query.selectColumns("documents_temp", false, Arrays.copyOf(columns, columns.length));
            query.selectColumns("documents", false, "_id");
            query.from("documents_temp");
            QueryBuilder.JoinCondition join =
                new QueryBuilder.JoinCondition("documents", "internal_id", "documents_temp", "internal_id");
            join.addEqualsColumn("documents_temp", "last_modification", "documents", "last_modification");
            query.appendJoin(join, " LEFT OUTER JOIN ");
            ArrayList ids = new ArrayList<>();
            RowReader reader =
                cache.getDatabase().query(query.toString(), Arrays.copyOf(types, types.length));
            try {
              while (reader.moveToNext()) {
                final Document document =
                    DataLayerRegistry.Companion.getDocumentData().documentFromCursor(reader, 0);
                if (document.isDownloaded()) {
                  // Example: with N document column types the joined id is read from index N,
                  // which is types.length - 1.
                  final Long idTemp = reader.getLongOrNull(types.length - 1);
                  // Rows not marked downloaded, and rows with no local file, are left alone.
                  File file = FileCache.localFile(document);
                  if (file != null) {
                    // No matching up-to-date document: the local file is outdated
                    if (idTemp == null) {
                      if (file.exists() && !file.delete()) {
                        System.err.println("Could not delete " + file.getAbsolutePath());
                      }
                      continue;
                    }

                    // A matched document is collected only if its local file is still on disk; if
                    // the file is missing, its row is not updated.
                    if (file.exists()) {
                      ids.add(idTemp);
                    }
                  }
                }
              }
            } catch (Throwable throwable) {
              try {
                throw throwable;
              } finally {
                closeFinally(reader, throwable);
              }
            }
            closeFinally(reader, null);
            // A single set of values, downloaded = true, is applied to every documents row whose
            // _id was collected.
            ValuesBuilder values = new ValuesBuilder();
            Boolean downloaded = Boolean.TRUE;
            values.putBoolean("downloaded", downloaded);
            List valuesList = CollectionsKt.listOf(values);
            List rows = CollectionsKt.listOf(new TableRows("documents", valuesList));
            // The ids are handed to partition with 700; each chunk that partition passes to the
            // lambda becomes one updateAll with an IN clause on documents._id.
            DateUtils.partition(
                ids,
                700,
                chunk -> cache.getDatabase().updateAll(rows, QueryBuilder.SqlHelper.inClause("documents", "_id", chunk)));
          }

          // Runs whether or not the reconciliation ran.
          CatalogCache catalogCache = DataLayerRegistry.Companion.getCatalogData();
          catalogCache.onFinish();
        }
        return;

      case 7:
        {
          final BookmarksTable table = (BookmarksTable) this.target;
          final List furnitureIds = (List) this.data;
          checkNotNullParameter(table, "this$0");
          checkNotNullParameter(furnitureIds, "$pFurnitureIds");
          // The removal task runs inside a storage transaction on the bookmarks table's storage.
          RemoveBookmarksTask changeTask = new RemoveBookmarksTask(furnitureIds, table);
          table.getStorage().runInTransaction(changeTask);
        }
        return;

      default:
      {
          CartTable table = (CartTable) this.target;
          List cartItemIds = (List) this.data;
          checkNotNullParameter(table, "this$0");
          checkNotNullParameter(cartItemIds, "$cartItemIds");

          // Select the distinct projects linked to the given cart items
          ArrayList linkedUnfiltered = new ArrayList<>();
          DatabaseOperations database = table.database();
          QueryBuilder query = QueryBuilder.SqlHelper.createQuery(50);
          query.selectColumns("cart", true, "linked_project");
          query.from("cart");
          query.whereIn("cart", "_id", cartItemIds);
          // The reader is closed on both paths, in the same way as in the document branch.
          RowReader linkedReader = database.query(query.toString(), RowReader.DataType.LONG);
          try {
            while (linkedReader.moveToNext()) {
              linkedUnfiltered.add(Long.valueOf(linkedReader.getLong(0)));
            }
          } catch (Throwable throwable) {
            try {
              throw throwable;
            } finally {
              closeFinally(linkedReader, throwable);
            }
          }
          closeFinally(linkedReader, null);

          // Linked project ids are captured before the cart task runs in its transaction, so the
          // project query below works from the links as they were before that change.
          CartTable.CartInsertTask task = new CartTable.CartInsertTask(table, cartItemIds);
          table.getStorage().runInTransaction(task);

          // Select the distinct invisible projects, other than hidden main projects,
          // that no cart item links to anymore
          ArrayList<Long> linkedFiltered = new ArrayList<>();
          DatabaseOperations projectDatabase = table.database();
          QueryBuilder.SqlHelper helper = QueryBuilder.SqlHelper;
          QueryBuilder projectQuery = helper.createQuery(50);
          projectQuery.selectColumns("project", true, "_id");
          projectQuery.from("project");
          // Only projects from the captured list are candidates, and they must be neither visible
          // nor hidden main projects.
          projectQuery.whereIn("project", "_id", linkedUnfiltered);
          Boolean isFalse = Boolean.FALSE;
          projectQuery.whereBoolean("project", "is_visible", isFalse);
          projectQuery.whereBoolean("project", "is_hidden_main_project", isFalse);
          QueryBuilder cartQuery = helper.createQuery(30);
          cartQuery.selectColumns("cart", false, "_id");
          cartQuery.from("cart");
          cartQuery.whereColumnEquals("cart", "linked_project", "project", "_id");
          // The NOT EXISTS subquery ties cart.linked_project to the outer project._id, so a
          // project that any cart row still references is kept.
          projectQuery.whereNotExists(cartQuery);
          RowReader projectReader =
              projectDatabase.query(projectQuery.toString(), RowReader.DataType.LONG);
          try {
            while (projectReader.moveToNext()) {
              linkedFiltered.add(Long.valueOf(projectReader.getLong(0)));
            }
          } catch (Throwable throwable) {
            try {
              throw throwable;
            } finally {
              closeFinally(projectReader, throwable);
            }
          }
          closeFinally(projectReader, null);

          // Only projects that pass every filter are deleted; the list can be empty.
          DataLayerRegistry.Companion.getProjectData().deleteProjects(linkedFiltered);
          return;
      }
    }
  }
}
