/*
 * Handles results for DatasheetFragment2, with the kind fixed at construction. Kind 0 forwards a
 * throwable to the fragment's reportError. Any other kind takes a loaded Configuration, stores it
 * in the fragment's data, and builds the description tab list from the catalog's server tabs,
 * moving the album tab to the front first. It then calls onDismiss on the fragment's simple
 * listeners. Each tab item gets a running position: the leading divider has 0, and every item
 * added after it takes the next number.
 */
package app.fragments;

import app.gallery.DescriptionAdapter;
import com.talrerel.quadenix.android.activities.BaseActivity;
import com.talrerel.quadenix.core.model.enums.furniture.FurnitureDescTabs;
import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.server.Furniture;
import diagnostics2.ErrorReport;
import photo.contracts.Dismissible;
import photo.contracts.ParametricConfigurationContract;

import java.util.List;
import java.util.Objects;
import io.reactivex.rxjava3.functions.Consumer;
import kotlin.jvm.internal.Intrinsics;

public final class FurnitureDescriptionConsumer implements Consumer {
    public final int kind;
    /**
     * The fragment whose data and listeners are updated; it must be non-null when accept runs.
     */
    public final DatasheetFragment2 owner;

    public FurnitureDescriptionConsumer(DatasheetFragment2 owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                DatasheetFragment2 datasheetFragment2 = this.owner;
                Throwable throwable = (Throwable) obj;
                Intrinsics.checkNotNullParameter(datasheetFragment2, "this$0");
                Intrinsics.checkNotNullExpressionValue(throwable, "throwable");
                // A null throwable fails the check just above; otherwise the error goes to the
                // fragment unchanged.
                datasheetFragment2.reportError(throwable);
                return;
            default:
                DatasheetFragment2 fragment = this.owner;
                Configuration configuration = (Configuration) obj;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                ParametricConfigurationContract.ConfigurationData state = fragment.data();
                // The configuration is stored before any tabs are built.
                state.setConfiguration(configuration);
                Furniture furniture = configuration.furniture();
                // The catalog's tab list is reordered through this reference below.
                List<FurnitureDescTabs.ServerTabs> catalog = furniture.catalog().getFurnitureDescriptionTabs();
                // The album tab, when present, is moved to the front
                FurnitureDescTabs.ServerTabs serverTabs = FurnitureDescTabs.ServerTabs.ALBUM;
                if (catalog.contains(serverTabs)) {
                    // For example, [DETAILS, ALBUM, PLAN] becomes [ALBUM, DETAILS, PLAN].
                    catalog.remove(serverTabs);
                    catalog.add(0, serverTabs);
                }
                // Next free tab position; the leading divider below takes 0.
                int i = 1;
                state.tabs.add(new DescriptionAdapter.TabItem(FurnitureDescTabs.DIVIDER, 0));
                if (furniture.mainPhoto() != null) {
                    Objects.requireNonNull(state);
                }
                for (FurnitureDescTabs.ServerTabs serverTab : catalog) {
                    // 1 to 4 follow the ServerTabs order: ALBUM, DETAILS, PRESENTATION, PLAN.
                    int tabCase = serverTab == null ? -1
                            : serverTab.ordinal() + 1;
                    if (tabCase != 1) {
                        if (tabCase != 2) {
                            if (tabCase != 3) {
                                if (tabCase != 4) {
                                    // An unknown tab is reported to the activity as an
                                    // IllegalArgumentException, and the loop goes on with the
                                    // remaining tabs. The activity must be non-null, or
                                    // checkNotNull throws.
                                    BaseActivity baseActivity = fragment.activity;
                                    Intrinsics.checkNotNull(baseActivity);
                                    StringBuilder message = new StringBuilder("ServerTab not handled : ");
                                    message.append(serverTab.name());
                                    baseActivity.handle(ErrorReport.Companion.wrap(new IllegalArgumentException(message.toString())).getError());
                                } else if (furniture.mainPhoto() != null) {
                                    state.planAvailable = true;
                                }
                            } else {
                                // PRESENTATION adds up to three items. With detailsCount 2, no
                                // description and no collection, starting at i = 3, it adds
                                // DETAILS_MORE at 3 and DIVIDER at 4, leaving i = 5.
                                if (furniture.detailsCount() > 0) {
                                    state.tabs.add(new DescriptionAdapter.TabItem(FurnitureDescTabs.DETAILS_MORE, i));
                                    i++;
                                }
                                if (configuration.furniture().description() != null || configuration.hasCollection()) {
                                    state.tabs.add(new DescriptionAdapter.TabItem(FurnitureDescTabs.FULL_DESC, i));
                                    i++;
                                }
                                state.tabs.add(new DescriptionAdapter.TabItem(FurnitureDescTabs.DIVIDER, i));
                                i++;
                            }
                        } else {
                            // DETAILS always adds exactly one item.
                            state.tabs.add(new DescriptionAdapter.TabItem(FurnitureDescTabs.DETAILS, i));
                            i++;
                        }
                    } else if (furniture.hasAlbum()) {
                        // ALBUM adds the album tab and a divider only when the furniture has an
                        // album. For [ALBUM, DETAILS] with an album, the result is DIVIDER 0,
                        // ALBUM 1, DIVIDER 2, DETAILS 3.
                        state.tabs.add(new DescriptionAdapter.TabItem(FurnitureDescTabs.ALBUM, i));
                        i++;
                        state.tabs.add(new DescriptionAdapter.TabItem(FurnitureDescTabs.DIVIDER, i));
                        i++;
                    }
                }
                // Listeners are notified only after the configuration and all tabs are in place.
                for (Dismissible listener : fragment.getListeners().getSimpleListeners()) {
                    listener.onDismiss();
                }
                return;
        }
    }
}
