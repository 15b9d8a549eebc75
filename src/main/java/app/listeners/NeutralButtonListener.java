/*
 * Dispatches a click to one of fourteen handlers, picked by the caseId fixed at construction. They
 * cover the drawer toggle, resetting catalog price settings, opening the catalog home, hiding a
 * catalog popup, a dialog's neutral button, homepage shortcuts, project export and search, mailing
 * the AR marker link, opening a banner URL, cart row actions, sending a recap configuration and
 * popup details. As in CellClickListener, each case casts the stored untyped target and argument
 * to its own types, so a mismatched pair throws ClassCastException on click. Several cases take
 * the same pair as a CellClickListener case but call a different method, such as hiding instead of
 * showing a catalog popup, or exporting instead of sharing a project.
 */
package app.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.FragmentActivity;

import app.dialog.BaseDialogFragment;
import app.fragments.SettingsController;
import app.data.row.DataLayerRegistry;
import app.deeplink.CategoryTitleResolver;
import app.deeplink.FlavorStringsKt;
import app.deeplink.TypefaceUtils;
import app.gallery.CartAdapter;
import app.gallery.RecapAdapter;
import app.project.sort.ConfigRow;
import app.project.sort.ProjectRowItem;
import app.search.ui.ProjectListView;
import app.visualization.ar.ArScreen;
import app.visualization.ar.TopBannerPresenter;
import catalog.CatalogView;
import coroutines.ExceptionUtils;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import listeners.HomePageShortcutListener;
import listeners.PartSlotListener;
import listeners.ProjectListener2;
import popup.PopupDetails;
import app.settings.AppParameters;

import com.talrerel.quadenix.android.acova.R;
import com.talrerel.quadenix.android.activities.BaseActivity;
import com.talrerel.quadenix.android.activities.CatalogActivity;
import com.talrerel.quadenix.android.activities.fragments.BookmarksFragment;
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogFragment;
import com.talrerel.quadenix.android.activities.fragments.home.SlideHomepageFragment;
import com.talrerel.quadenix.android.activities.fragments.projects.ProjectDetailsFragment;
import com.talrerel.quadenix.android.activities.fragments.projects.ProjectFragment;
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem;
import com.talrerel.quadenix.android.runtimeObjects.navigation.projects.ProjectNavigationItem;
import com.talrerel.quadenix.core.model.application.Model;
import com.talrerel.quadenix.core.model.objects.runtime.Project;
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture;
import com.talrerel.quadenix.core.model.objects.server.Catalog;
import com.talrerel.quadenix.core.model.objects.server.HomePageShortcut;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

public final class NeutralButtonListener implements View.OnClickListener {
    /**
     * Values 0 to 12 select named branches; every other value runs the popup-details default.
     */
    public final int caseId;

    public NeutralButtonListener(Object target, Object argument, int caseId) {
        this.caseId = caseId;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(View view) {
        // caseId selects which click handler this instance stands for
        switch (caseId) {
            // There are three outcomes. With the drawer indicator off, the click goes back. With
            // it on, a drawer open at GravityCompat.START is closed through setOpen(false), and a
            // closed one is opened on that edge only if the owner reports it unlocked.
            case 0: {
                final BaseActivity.ActionBarState actionBarState = (BaseActivity.ActionBarState) target;
                final BaseActivity activity = (BaseActivity) argument;
                Intrinsics.checkNotNullParameter(actionBarState, "this$0");
                Intrinsics.checkNotNullParameter(activity, "this$1");

                if (!actionBarState.toggleHolder.toggle.isDrawerIndicatorEnabled()) {
                    activity.onBackPressed();
                } else {
                    // getDrawerHelper is called again in each inner branch, and every result must
                    // be non-null or checkNotNull throws.
                    BaseActivity.DrawerHelper drawerHelper = BaseActivity.getDrawerHelper(activity);
                    Intrinsics.checkNotNull(drawerHelper);
                    if (drawerHelper.drawerState.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                        final BaseActivity.DrawerHelper drawerHelper1 = BaseActivity.getDrawerHelper(activity);
                        Intrinsics.checkNotNull(drawerHelper1);
                        drawerHelper1.setOpen(false);
                    } else {
                        final BaseActivity.DrawerHelper drawerHelper1 = BaseActivity.getDrawerHelper(activity);
                        Intrinsics.checkNotNull(drawerHelper1);
                        if (!drawerHelper1.owner.isDrawerLocked()) {
                            drawerHelper1.drawerState.drawerLayout.openDrawer(GravityCompat.START);
                        }
                    }
                }
                return;
            }
            // Resets the price settings of every catalog in the list: price display on, the saved
            // price coefficient cleared with null, and the default-currency flag off. Example: two
            // catalogs give two passes of these three writes before the cache is cleared.
            case 1: {
                final List catalogs = (List) target;
                final SettingsController controller = (SettingsController) argument;
                Intrinsics.checkNotNullParameter(catalogs, "$catalogs");
                Intrinsics.checkNotNullParameter(controller, "this$0");

                // The raw list is cast unchecked, so an element that is not a Catalog throws
                // ClassCastException only when it is reached in the loop.
                Iterator it = ((List<Catalog>) catalogs).iterator();
                while (it.hasNext()) {
                    Catalog catalog = (Catalog) it.next();

                    AppParameters appParameters = AppParameters.INSTANCE;
                    // controller.activity is re-read and checked before each write; if it is null,
                    // the first catalog throws before any write is made.
                    BaseActivity baseActivity = controller.activity;
                    Intrinsics.checkNotNull(baseActivity);
                    appParameters.setBooleanParameter(baseActivity, appParameters.getPriceDisplayKey(catalog), true);

                    BaseActivity baseActivity2 = controller.activity;
                    Intrinsics.checkNotNull(baseActivity2);
                    TypefaceUtils.INSTANCE.saveCatalogPriceCoefficient(baseActivity2, catalog, null);

                    BaseActivity baseActivity3 = controller.activity;
                    Intrinsics.checkNotNull(baseActivity3);
                    appParameters.setBooleanParameter(baseActivity3, appParameters.getDefaultCurrencyKey(catalog), false);
                }
                // Runs once after the loop, and also runs for an empty list, in which case no
                // setting has changed.
                Model.instance().clearCache();
                controller.refreshItems();

                return;
            }
            case 2: {
                final BookmarksFragment bookmarksFragment = (BookmarksFragment) target;
                BookmarksFragment.BookmarksViewHolder viewHolder = (BookmarksFragment.BookmarksViewHolder) argument;
                Intrinsics.checkNotNullParameter(bookmarksFragment, "this$0");
                Intrinsics.checkNotNullParameter(viewHolder, "$this_withView");

                // Opens CatalogActivity on a home catalog item built from the view holder's
                // context, launched from the fragment's host activity; requireActivity throws if
                // the fragment is not attached.
                final CatalogActivity.Companion now = CatalogActivity.Companion;
                FragmentActivity fragmentActivity = bookmarksFragment.requireActivity();
                Intrinsics.checkNotNullExpressionValue(fragmentActivity, "requireActivity()");
                now.start(fragmentActivity, CatalogItem.Factory.createForHome(viewHolder.getContext()));
                return;
            }
            case 3: {
                CatalogFragment catalogFragment = (CatalogFragment) target;
                CatalogItem currentItem = (CatalogItem) argument;
                Intrinsics.checkNotNullParameter(catalogFragment, "this$0");
                Intrinsics.checkNotNullParameter(currentItem, "$currentItem");

                // Counterpart of CellClickListener case 2: same fragment and item, but the popup
                // is hidden. A null catalogView throws.
                final CatalogView catalogView = catalogFragment.catalogView;
                Intrinsics.checkNotNull(catalogView);
                catalogView.hideItemPopup(currentItem);

                return;
            }
            case 4: {
                final BaseDialogFragment baseDialogFragment = (BaseDialogFragment) target;
                final DialogInterface dialogInterface = (DialogInterface) argument;
                Intrinsics.checkNotNullParameter(baseDialogFragment, "this$0");

                // -3 is the value of DialogInterface.BUTTON_NEUTRAL, so the positive callback is
                // told the neutral button was pressed. The dialog is null-checked only on the
                // callback path, and the fragment is dismissed whether or not a callback is set.
                final Function2 positiveCallback = baseDialogFragment.getPositiveCallback();
                if (positiveCallback != null) {
                    Intrinsics.checkNotNullExpressionValue(dialogInterface, "dialog");
                    positiveCallback.invoke(dialogInterface, -3);
                }
                baseDialogFragment.dismiss();

                return;
            }
            case 5: {
                final SlideHomepageFragment slideHomepageFragment = (SlideHomepageFragment) target;
                final HomePageShortcut homePageShortcut = (HomePageShortcut) argument;
                Intrinsics.checkNotNullParameter(slideHomepageFragment, "this$0");
                Intrinsics.checkNotNullParameter(homePageShortcut, "$shortcut");

                // Same code as CellClickListener case 4: with no home controller the shortcut
                // click is dropped.
                final HomePageShortcutListener listener = slideHomepageFragment.getHomeController();
                if (listener != null) {
                    listener.onShortcutClicked(homePageShortcut);
                }

                return;
            }
            case 6: {
                final ProjectDetailsFragment projectDetailsFragment = (ProjectDetailsFragment) target;
                final Project project = (Project) argument;
                Intrinsics.checkNotNullParameter(projectDetailsFragment, "this$0");
                Intrinsics.checkNotNullParameter(project, "$project");

                // Same guard as CellClickListener case 5, but it calls onProjectExported; with no
                // listener, neither requireContext nor the export runs.
                ProjectListener2 listener = projectDetailsFragment.getListView();
                if (listener != null) {
                    final Context context = projectDetailsFragment.requireContext();
                    Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
                    listener.onProjectExported(project, context);
                }

                return;
            }
            // The projects list's Search button: shows the search results with the search panel
            // over them, or the panel again over shown results. Throws if the fragment has no
            // project controller.
            case 7: {
                ProjectFragment projectFragment = (ProjectFragment) target;
                ProjectNavigationItem currentItem = (ProjectNavigationItem) argument;
                Intrinsics.checkNotNullParameter(projectFragment, "this$0");
                Intrinsics.checkNotNullParameter(currentItem, "$currentItem");

                final ProjectListView projectListView = projectFragment.getController();
                Intrinsics.checkNotNull(projectListView);
                // Receives the same kind of navigation item that CellClickListener case 6 passes
                // to notifyNavigationChanged.
                projectListView.handleNavigation(currentItem);

                return;
            }
            case 8: {
                final ArScreen.CenterView centerView = (ArScreen.CenterView) target;
                final Activity activity = (Activity) argument;
                Intrinsics.checkNotNullParameter(centerView, "this$0");
                Intrinsics.checkNotNullParameter(activity, "$context");

                // Builds an email send intent whose subject is the print_marker string and whose
                // body is an HTML anchor. Example: with marker URL M and displayed text D, the
                // anchor has href M and link text D, and the whole string is then passed through
                // CategoryTitleResolver.resolve.
                Intent intent = new Intent("android.intent.action.SEND", Uri.parse("mailto:"));
                intent.setType("text/html");
                intent.putExtra("android.intent.extra.SUBJECT", FlavorStringsKt.getHolderString(centerView, R.string.print_marker));
                // 300 is only the starting capacity; the builder grows for longer URLs.
                StringBuilder sb = new StringBuilder(300);
                sb.append("<a href=\"");

                final DataLayerRegistry.Companion companion = DataLayerRegistry.Companion;
                sb.append(companion.getVersionData().getMarkerUrl())
                        .append("\">");
                String displayedMarkerUrl = companion.getVersionData().getVersion().displayedMarkerUrl;
                // displayedMarkerUrl must be non-null, or the check throws before any intent is
                // sent.
                Intrinsics.checkNotNullExpressionValue(displayedMarkerUrl, "get().displayedMarkerUrl");
                String markerLink = sb.append(displayedMarkerUrl)
                        .append("</a>").toString();
                Intrinsics.checkNotNullExpressionValue(markerLink, "StringBuilder(300)\n     \u2026append(\"</a>\").toString()");
                intent.putExtra("android.intent.extra.TEXT", CategoryTitleResolver.resolve(markerLink));
                // startActivity throws ActivityNotFoundException if no installed app handles this
                // intent.
                activity.startActivity(intent);

                return;
            }
            case 9: {
                final TopBannerPresenter topBannerPresenter = (TopBannerPresenter) target;
                final String url = (String) argument;
                Intrinsics.checkNotNullParameter(topBannerPresenter, "this$0");
                Intrinsics.checkNotNullParameter(url, "$url");

                // Opens the banner URL with the presenter's context; how the URL is opened is left
                // to ExceptionUtils.openUrl.
                ExceptionUtils.openUrl(topBannerPresenter.getContext(), url);

                return;
            }
            case 10: {
                final CartAdapter.ConfigViewHolder configViewHolder = (CartAdapter.ConfigViewHolder) target;
                final CartAdapter cartAdapter = (CartAdapter) argument;
                Intrinsics.checkNotNullParameter(configViewHolder, "this$0");
                Intrinsics.checkNotNullParameter(cartAdapter, "this$1");

                // Same lookup as CellClickListener case 8, but each listener gets onPartMoved. A
                // null item does nothing, while null or non-ConfigRow content throws.
                int position = configViewHolder.adapterPosition();
                CartAdapter.CartItem cartItem = (CartAdapter.CartItem) cartAdapter.getItem(position);
                if (cartItem != null) {
                    Object content = cartItem.getContent();
                    Intrinsics.checkNotNull(content);
                    ConfigRow configRow = (ConfigRow) content;
                    for (PartSlotListener listener : cartAdapter.getConfigurationIds()) {
                        listener.onPartMoved(configRow, position);
                    }
                }

                return;
            }
            case 11: {
                final CartAdapter.ProjectViewHolder projectViewHolder = (CartAdapter.ProjectViewHolder) target;
                final CartAdapter cartAdapter = (CartAdapter) argument;
                Intrinsics.checkNotNullParameter(projectViewHolder, "this$0");
                Intrinsics.checkNotNullParameter(cartAdapter, "this$1");

                // Mirrors CellClickListener case 9, with onSlotChanged in place of onSlotRemoved.
                int position = projectViewHolder.adapterPosition();
                CartAdapter.CartItem cartItem = (CartAdapter.CartItem) cartAdapter.getItem(position);
                if (cartItem != null) {
                    Object content = cartItem.getContent();
                    Intrinsics.checkNotNull(content);
                    ProjectRowItem projectRowItem = (ProjectRowItem) content;
                    for (PartSlotListener listener : cartAdapter.getConfigurationIds()) {
                        listener.onSlotChanged(projectRowItem, position);
                    }
                }

                return;
            }
            case 12: {
                final RecapAdapter recapAdapter = (RecapAdapter) target;
                final ConfigurationViewFurniture furnitureItem = (ConfigurationViewFurniture) argument;
                Intrinsics.checkNotNullParameter(recapAdapter, "this$0");
                Intrinsics.checkNotNullParameter(furnitureItem, "$furnitureItem");

                // configurationForDatasheet is evaluated on the clicked furniture first, and its
                // result is what the adapter's recap listener receives.
                recapAdapter.getRecapListener().onConfigurationSent(furnitureItem.configurationForDatasheet());

                return;
            }
            default: {
                // Reached for any caseId outside 0 to 12; the popup item goes to onDetailsClicked.
                final PopupDetails.PopupListener popupListener = (PopupDetails.PopupListener) target;
                final PopupDetails.PopupItem popupItem = (PopupDetails.PopupItem) argument;
                Intrinsics.checkNotNullParameter(popupListener, "$eventListener");
                Intrinsics.checkNotNullParameter(popupItem, "$item");

                popupListener.onDetailsClicked(popupItem);
            }
        }
    }

    /**
     * Their meaning depends on caseId: for example, in case 1 the target is the catalog list, and
     * in case 4 the argument is the DialogInterface.
     */
    public final Object target;
    public final Object argument;
}
