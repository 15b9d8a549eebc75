/*
 * Runs one of eight deferred actions picked by the index given at construction, each casting the
 * single owner object to the type that index expects. Most branches pass one call on to the owner:
 * switching to the projects or cart panel, starting the deep-link opening flow, refreshing a home
 * view, setting category ids or notifying a cache service callback. Index 1 selects the first home
 * slide before notifying listeners. The default branch collects ids from the local project data
 * and deletes those projects.
 */
package app.fragments;

import android.os.RemoteException;

import app.bridge.CacheServiceCallback;
import app.configurator2.AppController;
import app.configurator2.ConfiguratorSettings;
import app.data.row.Row;
import analytics.ProjectRepository;
import actions.SenderControllerImpl;
import com.talrerel.quadenix.android.activities.BaseActivity;
import com.talrerel.quadenix.android.activities.fragments.home.HomeFragment;
import com.talrerel.quadenix.android.services.CacheService;
import com.talrerel.quadenix.android.util.AppOpeningManager;
import com.talrerel.quadenix.core.model.objects.server.HomeSlide;
import io.reactivex.rxjava3.functions.Action;
import util.AppUtils;

import java.util.ArrayList;
import java.util.List;

final public class ActionTask implements Action
{
    @Override
    public final void run()
    {
        switch (index)
        {
            // Index 6: owner is the list of furniture ids.
            case 6:
                final List furnitureIds = (List) owner;
                AppUtils.checkNotNullParam(furnitureIds, "$furnitureIds");
                final AppController.Companion companion = AppController.Companion;
                // Before the app controller exists, the ids are dropped rather than kept for later.
                // The presenter rechecks its configurations' categories, as after a bookmark change.
                if (companion.instanceOrNull() != null)
                {
                    companion.getChooserState().getPresenter().setCategoryIds(furnitureIds);
                }
                return;
            // Index 2: starts the opening flow for the settings controller's activity, which must
            // be set or the null check fails.
            case 2:
                final SettingsController settingsController = (SettingsController) owner;
                AppUtils.checkNotNullParam(settingsController, "this$0");
                final AppOpeningManager.DeepLinkParser openingManager = AppOpeningManager.DeepLinkParser;
                final BaseActivity settingsActivity = settingsController.activity;
                AppUtils.checkNotNullNoMessage(settingsActivity);
                openingManager.startOpening(settingsActivity);
                return;
            case 4:
                final HomeFragment homeFragment = (HomeFragment) owner;
                AppUtils.checkNotNullParam(homeFragment, "this$0");
                homeFragment.requestViewRefresh();
                return;
            // Index 0: the selection is cleared before the panel switch, so it is already empty
            // when the projects panel is set.
            case 0:
                final ProjectController controller = (ProjectController) owner;
                AppUtils.checkNotNullParam(controller, "this$0");
                controller.setSelectedProject(null);
                final BaseActivity projectActivity = controller.activity;
                AppUtils.checkNotNullNoMessage(projectActivity);
                projectActivity.setOptions(ConfiguratorSettings.ConfiguratorPanel.PROJECTS);
                return;
            // Index 5: without a callback nothing happens; a RemoteException from notifyChanged is
            // ignored, so a failed notification does not stop the action.
            case 5:
                final CacheService service = (CacheService) owner;
                AppUtils.checkNotNullParam(service, "this$0");
                if (service.getCallback() != null)
                {
                    try
                    {
                        // The callback is read a second time rather than reused from the check
                        // above, and checked again.
                        CacheServiceCallback callback = service.getCallback();
                        AppUtils.checkNotNullNoMessage(callback);
                        callback.notifyChanged();
                    }
                    catch (RemoteException ignored)
                    {
                    }
                }
                return;
            // Index 3: switches the sender's activity to the cart panel.
            case 3:
                final SenderControllerImpl senderController = (SenderControllerImpl) owner;
                AppUtils.checkNotNullParam(senderController, "this$0");
                final BaseActivity senderActivity = senderController.activity;
                AppUtils.checkNotNullNoMessage(senderActivity);
                senderActivity.setOptions(ConfiguratorSettings.ConfiguratorPanel.CART);
                return;
            // Index 1: when there is at least one slide the first becomes selected; listeners are
            // notified either way, including when there are no slides.
            case 1:
                final HomeController homeController = (HomeController) owner;
                AppUtils.checkNotNullParam(homeController, "this$0");
                if (!homeController.getHomeData().getSlides().isEmpty())
                {
                    homeController.getHomeData().setSelectedSlide((HomeSlide) homeController.getHomeData().getSlides().get(0));
                }
                HomeController.Companion.notifyListenersReady(homeController);
                return;
            // Reads the id of each row of the local query whose id is not null. It then passes
            // the list to deleteProjects, which can be empty.
            default:
                final ProjectRepository repository = (ProjectRepository) owner;
                AppUtils.checkNotNullParam(repository, "this$0");
                // Ids are kept in row order.
                final ArrayList<Long> ids = new ArrayList<>();
                final Row cursor = repository.getLocalData().observeAll();
                try
                {
                    while (cursor.moveToNext())
                    {
                        // Column 0 of each row holds the id.
                        final Number id = cursor.getLongOrNull(0);
                        if (id != null)
                        {
                            ids.add(Long.valueOf(id.longValue()));
                        }
                    }
                }
                catch (Throwable thr)
                {
                    // On failure the cursor is closed in finally with the error passed along and
                    // the error is rethrown, so deleteProjects is not reached.
                    try
                    {
                        throw thr;
                    }
                    finally
                    {
                        AppUtils.closeWithSuppressed(cursor, thr);
                    }
                }
                // The cursor is closed before deleteProjects runs.
                AppUtils.closeWithSuppressed(cursor, null);
                repository.deleteProjects(ids);
                return;
        }
    }

    /**
     * owner must be of the type that the branch for index casts it to.
     */
    public ActionTask(Object owner, int index)
    {
        this.index = index;
        this.owner = owner;
    }

    final public Object owner;
    final public int index;
}
