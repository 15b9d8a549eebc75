/*
 * Holds six deferred jobs behind one RxJava Action, choosing one by kind; each job reads its two
 * inputs from target and data. They rebuild the cart rows grouped by project, save a recap project
 * and open the cart screen, post downloaded bookmark items, show an add-to-cart confirmation,
 * apply a saved project and show a confirmation dialog, and add bookmarks in a storage
 * transaction. Kinds 0 to 4 have their own branches; any other value runs the bookmark insertion.
 */
package app.fragments;

import static util.AppUtils.checkNotNull;
import static util.AppUtils.checkNotNullParameter;

import android.app.Activity;
import android.content.Context;

import com.talrerel.quadenix.android.acova.R;
import com.talrerel.quadenix.android.activities.BaseActivity;
import com.talrerel.quadenix.android.activities.CartActivity;
import com.talrerel.quadenix.android.activities.fragments.BaseFragment;
import com.talrerel.quadenix.android.activities.fragments.BookmarksFragment;
import com.talrerel.quadenix.core.model.objects.runtime.Project;
import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView;
import com.talrerel.quadenix.core.model.objects.runtime.views.project.RecapViewsByProject;

import app.adapter.SectionedAdapter;
import app.callbacks2.ViewCallbacks;
import app.capture.storage.AddBookmarksTask;
import app.capture.storage.BookmarksTable;
import app.configuration.DialogManager;
import app.configurator2.AppController;
import app.configurator2.ConfiguratorSettings;
import app.deeplink.FlavorStringsKt;
import app.deeplink.OpenCartAction;
import app.gallery.FurnitureAdapter;
import app.project.callbacks.ProjectSaver;
import app.project.sort.ConfigRow;
import app.project.sort.ProjectBottomSeparatorRow;
import app.project.sort.ProjectRowItem;
import app.project.sort.ProjectTopSeparatorRow;
import app.ui.callback.ActionDispatcher;
import app.ui.contract.MessageDisplay;
import mailing.MailBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import io.reactivex.rxjava3.functions.Action;

public final class SwitchedRunnable implements Action {

  private final int kind;
  private final Object target;
  private final Object data;

  public SwitchedRunnable(final Object target, final Object data, final int kind) {
    this.kind = kind;
    this.target = target;
    this.data = data;
  }

  @Override
  public final void run() {
    switch (kind) {
      // Rebuild the cart rows grouped by project, then notify the listeners
      case 0:
        {
          final CartController controller = (CartController) this.target;
          final ArrayList downloadedConfigs = (ArrayList) this.data;
          checkNotNullParameter(controller, "this$0");
          checkNotNullParameter(downloadedConfigs, "$downloadedConfigs");
          // Rows are rebuilt only when the controller is ready; listeners are notified either way,
          // so when it is not ready they see the previous rows.
          if (controller.ready) {
            // Clearing first stops rows from earlier runs from being duplicated.
            controller.getItems().clear();
            for (Iterator iterator =
                    ((MailBuilder) AppController.Companion.getMailGeneration())
                        .sortByProject(downloadedConfigs)
                        .iterator();
                iterator.hasNext(); ) {
              // Each project adds a top separator, a summary row only when hasMultipleItems is
              // true, one row per recap view, and a bottom separator. For example, a project with
              // one recap view and hasMultipleItems false adds three rows.
              RecapViewsByProject split = (RecapViewsByProject) iterator.next();
              controller.getItems()
                  .add(new ProjectTopSeparatorRow(split.project()));
              if (split.hasMultipleItems()) {
                controller.getItems()
                    .add(
                        new ProjectRowItem(
                            split.project(), split.productCount(), split.productsPriceAsString()));
              }
              Iterator it = split.items().iterator();
              while (it.hasNext()) {
                ProjectRecapView recapView = (ProjectRecapView) it.next();
                controller.getItems().add(new ConfigRow(recapView));
              }
              controller.getItems()
                  .add(new ProjectBottomSeparatorRow(split.project()));
            }
          }
          // Every listener in the set is told through onDismiss once the rows are rebuilt or left
          // as they were.
          for (ViewCallbacks listener : controller.getListeners().getSet()) {
            listener.onDismiss();
          }
        }
        return;

      case 1:
        {
          final RecapController controller = (RecapController) this.target;
          final Project result = (Project) this.data;
          checkNotNullParameter(controller, "this$0");
          controller.saveProject(result);
          // The chooser state gets the CART action only while it is enabled; the cart screen is
          // started in either case.
          if (AppController.Companion.getChooserState().isEnabled()) {
            AppController.Companion.getChooserState().dispatch(ActionDispatcher.Action.CART);
          }
          final Context context = controller.activity;
          checkNotNull(context);
          BaseActivity activity = controller.activity;
          checkNotNull(activity);
          // The controller's activity serves both as the context that starts the screen and as the
          // argument for building the intent.
          context.startActivity(CartActivity.Companion.createIntent(activity));
        }
        return;

      case 2:
        {
          final BookmarksFragment controller = (BookmarksFragment) this.target;
          final ArrayList downloadedFurnitures = (ArrayList) this.data;
          checkNotNullParameter(controller, "this$0");
          checkNotNullParameter(downloadedFurnitures, "$downloadedFurnitures");
          SectionedAdapter adapter = controller.getAdapter();
          checkNotNull(adapter);
          // All rows are marked changed before the new list is posted.
          adapter.notifyAllChanged();
          // A trailing message item is appended only to a non-empty list in NORMAL opening mode;
          // otherwise the list is posted as received.
          if (!downloadedFurnitures.isEmpty()
              && controller.getOpeningMode() == BaseFragment.OpeningMode.NORMAL) {
            FurnitureAdapter furnitureAdapter = controller.getAdapter();
            checkNotNull(furnitureAdapter);
            MessageDisplay messageDisplay = controller.getMessageDisplay();
            checkNotNull(messageDisplay);
            downloadedFurnitures.add(
                furnitureAdapter.new FurnitureItem(
                    false, messageDisplay.getLayoutId(), furnitureAdapter.getHorizontal()));
          }
          SectionedAdapter itemsAdapter = controller.getAdapter();
          checkNotNull(itemsAdapter);
          itemsAdapter.postItems(downloadedFurnitures);
        }
        return;

      case 3:
        {
          final MessageDisplay baseController = (MessageDisplay) this.target;
          final Activity activity = (Activity) this.data;
          checkNotNullParameter(baseController, "$baseController");
          checkNotNullParameter(activity, "$activity");
          // The message pairs the success sentence with a display-cart label and an OpenCartAction
          // bound to this activity; the 0 and false arguments are passed through as they are.
          baseController.displayMessage(
              FlavorStringsKt.getFlavorString(activity, R.string.sentence_add_cart_success),
              0,
              FlavorStringsKt.getFlavorString(activity, R.string.display_cart),
              new OpenCartAction(activity),
              false);
        }
        return;

      case 4:
        {
          final ProjectSaver saver = (ProjectSaver) this.target;
          final Project result = (Project) this.data;
          checkNotNullParameter(saver, "this$0");
          checkNotNullParameter(result, "$result");
          // The project is applied before the PROJECT_SAVED dialog is requested and shown, and the
          // projects panel is hidden last.
          saver.context.getProjectController().applySavedProject(result, false);
          DialogManager dialogManager = saver.context.getDialogManager();
          DialogManager.DialogType dialogType = DialogManager.DialogType.PROJECT_SAVED;
          // The dialog is first requested with a null argument and then shown by the same type.
          dialogManager.requestDialog(dialogType, null);
          dialogManager.showDialog(dialogType);
          AppController.Companion.getInstance().setHiddenPanels(ConfiguratorSettings.ConfiguratorPanel.PROJECTS);
        }
        return;

      default:
        {
          final BookmarksTable table = (BookmarksTable) this.target;
          final List furnitureIds = (List) this.data;
          checkNotNullParameter(table, "this$0");
          checkNotNullParameter(furnitureIds, "$pFurnitureIds");
          AddBookmarksTask task = new AddBookmarksTask(furnitureIds, table);
          // The insertion task runs inside a storage transaction on the bookmarks table's storage.
          table.getStorage().runInTransaction(task);
        }
        return;
    }
  }
}
