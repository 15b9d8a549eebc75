/*
 * Routes a click to one of twelve handlers, picked by the caseId fixed at construction. One
 * View.OnClickListener class therefore serves the action bar, a settings video link, catalog item
 * popups, catalog tabs, homepage shortcuts, project sharing, project navigation, AR help steps,
 * cart rows, furniture footer links and popup items. The constructor stores an untyped target and
 * argument, and each case casts them to the pair it expects. A caller must pass objects that match
 * the caseId, or the click throws ClassCastException. Both objects are null-checked on every click
 * rather than at construction, and since all fields are final an instance always runs the same
 * handler.
 */
package app.listeners;

import android.content.Context;
import android.view.View;

import app.fragments.BaseFragmentController;
import app.fragments.SettingsController;
import app.gallery.FurnitureAdapter;
import app.gallery.CartAdapter;
import app.project.sort.ConfigRow;
import app.project.sort.ProjectRowItem;
import app.search.ui.ProjectListView;
import app.visualization.ar.HandleStepAction;
import app.deeplink.HelpStepLoader;
import catalog.CatalogTab;
import catalog.CatalogView;
import kotlin.jvm.internal.Intrinsics;
import listeners.HomePageShortcutListener;
import listeners.PartSlotListener;
import listeners.ProjectListener2;
import popup.PopupDetails;

import com.talrerel.quadenix.android.activities.BaseActivity;
import com.talrerel.quadenix.android.activities.VideoActivity;
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogFragment;
import com.talrerel.quadenix.android.activities.fragments.catalog.ControllerBinding;
import com.talrerel.quadenix.android.activities.fragments.catalog.MultiCatalogFragment;
import com.talrerel.quadenix.android.activities.fragments.home.SlideHomepageFragment;
import com.talrerel.quadenix.android.activities.fragments.projects.ProjectDetailsFragment;
import com.talrerel.quadenix.android.activities.fragments.projects.ProjectFragment;
import com.talrerel.quadenix.android.activities.fragments.visualization.VisualizationMainFragment;
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem;
import com.talrerel.quadenix.android.runtimeObjects.navigation.projects.ProjectNavigationItem;
import com.talrerel.quadenix.core.model.objects.runtime.Project;
import com.talrerel.quadenix.core.model.objects.server.HomePageShortcut;

public final class CellClickListener implements View.OnClickListener {
    /**
     * Values 0 to 10 select named branches in onClick; any other value, negative included, falls
     * through to the popup default branch.
     */
    public final int caseId;

    /**
     * Only stores references, with no cast or null check here, so a mismatched or null target or
     * argument shows up only when the view is clicked.
     */
    public CellClickListener(Object target, Object argument, int caseId) {
        this.caseId = caseId;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(View view) {
        // caseId selects which click handler this instance stands for
        switch (this.caseId) {
            // Goes back only when navigation is enabled and the drawer indicator is off; in every
            // other state the click does nothing. Unlike NeutralButtonListener case 0, this branch
            // never opens or closes the drawer.
            case 0: {
                final BaseActivity activity = (BaseActivity) target;
                final BaseActivity.ActionBarState actionBarState = (BaseActivity.ActionBarState) argument;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(actionBarState, "this$1");

                if (activity.isNavigationEnabled()) {
                    boolean drawerIndicatorEnabled = actionBarState.toggleHolder.toggle.isDrawerIndicatorEnabled();

                    if (!drawerIndicatorEnabled) {
                        activity.onBackPressed();
                    }
                }
                return;
            }
            case 1: {
                // The target is cast to SettingsController but is used only through
                // BaseFragmentController fields.
                final BaseFragmentController baseFragmentController = (SettingsController) target;
                final String url = (String) argument;
                Intrinsics.checkNotNullParameter(baseFragmentController, "this$0");
                Intrinsics.checkNotNullParameter(url, "$url");

                // Clicks made before the controller is ready are ignored. Once it is ready, its
                // activity must be non-null, or checkNotNull throws before the video starts.
                if (baseFragmentController.ready) {
                    VideoActivity.Companion launcher = VideoActivity.Companion;
                    BaseActivity baseActivity = baseFragmentController.activity;
                    Intrinsics.checkNotNull(baseActivity);
                    launcher.start(baseActivity, url);
                }
                return;
            }
            case 2: {
                final CatalogFragment catalogFragment = (CatalogFragment) target;
                final CatalogItem currentItem = (CatalogItem) argument;
                Intrinsics.checkNotNullParameter(catalogFragment, "this$0");
                Intrinsics.checkNotNullParameter(currentItem, "$currentItem");

                // A null catalogView throws here. NeutralButtonListener case 3 takes the same
                // fragment and item pair but hides the popup instead.
                CatalogView catalogView = catalogFragment.catalogView;
                Intrinsics.checkNotNull(catalogView);
                catalogView.showItemPopup(currentItem);
                return;
            }
            case 3: {
                final MultiCatalogFragment multiCatalogFragment = (MultiCatalogFragment) target;
                final CatalogTab catalogTab = (CatalogTab) argument;
                Intrinsics.checkNotNullParameter(multiCatalogFragment, "this$0");
                Intrinsics.checkNotNullParameter(catalogTab, "$tab");

                // A null controller makes the tab click a no-op; otherwise a ControllerBinding for
                // this tab is built and invoked on the controller.
                if (multiCatalogFragment.controller != null) {
                    new ControllerBinding(catalogTab).invoke(multiCatalogFragment.controller);
                }
                return;
            }
            case 4: {
                final SlideHomepageFragment slideHomepageFragment = (SlideHomepageFragment) target;
                final HomePageShortcut homePageShortcut = (HomePageShortcut) argument;
                Intrinsics.checkNotNullParameter(slideHomepageFragment, "this$0");
                Intrinsics.checkNotNullParameter(homePageShortcut, "$shortcut");

                // A fragment with no home controller drops the shortcut click.
                // NeutralButtonListener case 5 runs the same code.
                final HomePageShortcutListener listener = slideHomepageFragment.getHomeController();
                if (listener != null) {
                    listener.onShortcutClicked(homePageShortcut);
                }
                return;
            }
            case 5: {
                final ProjectDetailsFragment projectDetailsFragment = (ProjectDetailsFragment) target;
                final Project project = (Project) argument;
                Intrinsics.checkNotNullParameter(projectDetailsFragment, "this$0");
                Intrinsics.checkNotNullParameter(project, "$project");

                // Sharing happens only when a listener is present. requireContext throws if the
                // fragment is detached, but it is reached only after the listener check passes.
                ProjectListener2 listener = projectDetailsFragment.getListView();
                if (listener != null) {
                    Context context = projectDetailsFragment.requireContext();
                    Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
                    listener.onProjectShared(project, context);
                }
                return;
            }
            // The list's Sort button: the navigation change refreshes the fragment, which asks the
            // sorting (ProjectFragment.onRefreshed).
            case 6: {
                final ProjectFragment projectFragment = (ProjectFragment) target;
                final ProjectNavigationItem currentItem = (ProjectNavigationItem) argument;
                Intrinsics.checkNotNullParameter(projectFragment, "this$0");
                Intrinsics.checkNotNullParameter(currentItem, "$currentItem");

                // getController must return non-null, or checkNotNull throws before any navigation
                // change is reported.
                ProjectListView projectListView = projectFragment.getController();
                Intrinsics.checkNotNull(projectListView);
                projectListView.notifyNavigationChanged(currentItem);

                return;
            }
            // The next step runs on the fragment's view (the help of the step after this one).
            case 7: {
                final VisualizationMainFragment visualizationMainFragment = (VisualizationMainFragment) target;
                final HelpStepLoader.LoadedStep loadedStep = (HelpStepLoader.LoadedStep) argument;
                Intrinsics.checkNotNullParameter(visualizationMainFragment, "this$0");
                Intrinsics.checkNotNullParameter(loadedStep, "$step");

                // The step is not handled inline: it is wrapped with the fragment in a
                // HandleStepAction and handed to withView, which decides when it runs.
                visualizationMainFragment.withView(new HandleStepAction(loadedStep, visualizationMainFragment));

                return;
            }
            case 8: {
                final CartAdapter.ConfigViewHolder configViewHolder = (CartAdapter.ConfigViewHolder) target;
                final CartAdapter cartAdapter = (CartAdapter) argument;
                Intrinsics.checkNotNullParameter(configViewHolder, "this$0");
                Intrinsics.checkNotNullParameter(cartAdapter, "this$1");

                // The position is read at click time, so it is whatever adapterPosition() reports
                // at that moment.
                int position = configViewHolder.adapterPosition();
                CartAdapter.CartItem cartItem = (CartAdapter.CartItem) cartAdapter.getItem(position);
                // A null item ends the click silently. A non-null item must carry non-null content
                // that is a ConfigRow, or the click throws.
                if (cartItem != null) {
                    Object content = cartItem.getContent();
                    Intrinsics.checkNotNull(content);
                    ConfigRow configRow = (ConfigRow) content;
                    // Each listener from getConfigurationIds gets onPartInserted with the same row
                    // and position, and with no listeners nothing happens. Example: a click at
                    // position 3 with two listeners makes two calls, each onPartInserted(row, 3).
                    for (PartSlotListener listener : cartAdapter.getConfigurationIds()) {
                        listener.onPartInserted(configRow, position);
                    }
                }
                return;
            }
            // Same lookup as case 8, but the content must be a ProjectRowItem and each listener
            // gets onSlotRemoved.
            case 9: {
                final CartAdapter.ProjectViewHolder projectViewHolder = (CartAdapter.ProjectViewHolder) target;
                final CartAdapter cartAdapter = (CartAdapter) argument;
                Intrinsics.checkNotNullParameter(projectViewHolder, "this$0");
                Intrinsics.checkNotNullParameter(cartAdapter, "this$1");

                int position = projectViewHolder.adapterPosition();
                CartAdapter.CartItem cartItem = (CartAdapter.CartItem) cartAdapter.getItem(position);
                if (cartItem != null) {
                    Object content = cartItem.getContent();
                    Intrinsics.checkNotNull(content);
                    ProjectRowItem projectRowItem = (ProjectRowItem) content;
                    for (PartSlotListener listener : cartAdapter.getConfigurationIds()) {
                        listener.onSlotRemoved(projectRowItem, position);
                    }
                }
                return;
            }
            case 10: {
                final FurnitureAdapter furnitureAdapter = (FurnitureAdapter) target;
                final FurnitureAdapter.ContentItem contentItem = (FurnitureAdapter.ContentItem) argument;
                Intrinsics.checkNotNullParameter(furnitureAdapter, "this$0");
                Intrinsics.checkNotNullParameter(contentItem, "$currentItem");

                // The link is read and null-checked inside the loop, once per listener. With no
                // listeners a null link never throws; with listeners, a null link throws on the
                // first pass, before any listener is called.
                for (FurnitureAdapter.FurnitureItemListener listener : furnitureAdapter.getListeners()) {
                    String link = contentItem.getLink();
                    Intrinsics.checkNotNull(link);
                    listener.onFooterLinkClicked(link);
                }
                return;
            }
            // Any caseId outside 0 to 10 lands here and sends the item to onVisualizeClicked,
            // whereas NeutralButtonListener's default sends it to onDetailsClicked.
            default: {
                final PopupDetails.PopupListener popupListener = (PopupDetails.PopupListener) target;
                final PopupDetails.PopupItem popupItem = (PopupDetails.PopupItem) argument;
                Intrinsics.checkNotNullParameter(popupListener, "$eventListener");
                Intrinsics.checkNotNullParameter(popupItem, "$item");

                popupListener.onVisualizeClicked(popupItem);
            }
        }
    }

    /**
     * Untyped so that one class can hold every case's pair; only the casts inside onClick give
     * them a type.
     */
    public final Object target;
    public final Object argument;
}
