/*
 * One click listener shared by many screens: kind picks a branch in onClick, and target holds the
 * object that branch works on, cast to the type the branch expects. The clicked view, which
 * onClick also names target and which hides the field, is used only by the callback branch and the
 * keyboard branch. Most branches are a single call on the target. The panel, slider and
 * search-reset branches change state first and then notify.
 */
package app.listeners;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.talrerel.quadenix.android.activities.BaseActivity;
import com.talrerel.quadenix.android.activities.CatalogActivity;
import com.talrerel.quadenix.android.activities.WebViewChatActivity;
import com.talrerel.quadenix.android.activities.WebViewClassicActivity;
import com.talrerel.quadenix.android.activities.WebViewFormActivity;
import com.talrerel.quadenix.android.activities.fragments.CartGoForwardAction;
import com.talrerel.quadenix.android.activities.fragments.SettingsFragment;
import com.talrerel.quadenix.android.activities.fragments.WebViewCart;
import com.talrerel.quadenix.android.activities.fragments.WebViewGoForwardAction;
import com.talrerel.quadenix.android.activities.fragments.WebViewSimple;
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogFragment;
import com.talrerel.quadenix.android.activities.fragments.home.HomeFragment;
import com.talrerel.quadenix.android.activities.fragments.home.SlideHomepageFragment;
import com.talrerel.quadenix.android.activities.fragments.visualization.AnimateAndResetFlag;
import com.talrerel.quadenix.android.activities.fragments.visualization.ClearManagerFlag;
import com.talrerel.quadenix.android.activities.fragments.visualization.ToolAlbumFullscreen;
import com.talrerel.quadenix.android.activities.fragments.visualization.VisualizationMainFragment;
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigation_Base;
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem;
import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItem;
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch;
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser;

import app.search.ui.PhotoListView;
import app.deeplink.AnimationMode;
import app.deeplink.ViewStyleHelper;
import app.gallery.SearchItemAdapter;
import app.cache.listener.SliderItem;
import app.ui.click2.HomeButtons;
import app.ui.click2.HomeFragmentViews;
import app.splashscreen.TutorialController;
import app.splashscreen.TutorialView;
import app.configurator2.AppController;
import app.configurator.menu2.ButtonLayoutAnimator;
import app.list.ListItem;
import app.videoplayer.VideoController;
import popup.PopupArrows;
import popup.PopupDetails;
import listeners.HomePageShortcutListener;
import kotlin.jvm.functions.Function1;
import util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ClickHandler implements View.OnClickListener {
    /**
     * Receiver of the click action; it must be of the class that the selected branch casts to.
     */
    public final Object target;
    /**
     * Branch selector: 0 to 22 map to the cases below, and any other value hides the keyboard for
     * an EditText target.
     */
    public final int kind;

    @Override
    public void onClick(View target) {
        switch (this.kind) {
        case 0:
            final BaseActivity.ActionHandler actionHandler = (BaseActivity.ActionHandler)this.target;
            AppUtils.checkNotNullParam(actionHandler, "this$0");
            actionHandler.handle();
            return;
        case 1:
            // Delegates to the activity's static back handler, passing the activity itself.
            WebViewChatActivity.onBackPressedFrom((WebViewChatActivity)this.target);
            return;
        case 2:
            WebViewClassicActivity classicActivity = (WebViewClassicActivity)this.target;
            AppUtils.checkNotNullParam(classicActivity, "this$0");
            WebView webView = classicActivity.webView;
            // The web view may still be null, in which case the click does nothing.
            if (webView != null) {
                webView.goForward();
            }

            return;
        case 3:
            WebViewFormActivity formActivity = (WebViewFormActivity)this.target;
            AppUtils.checkNotNullParam(formActivity, "this$0");
            formActivity.onBackPressed();
            return;
        case 4:
            SettingsFragment.SettingsViewHolder settingsHolder = (SettingsFragment.SettingsViewHolder)this.target;
            AppUtils.checkNotNullParam(settingsHolder, "this$0");
            settingsHolder.setFileVisible(false);
            return;
        case 5:
            WebViewCart cart = (WebViewCart)this.target;
            AppUtils.checkNotNullParam(cart, "this$0");
            CartGoForwardAction cartAction = CartGoForwardAction.INSTANCE;
            // Runs the shared go-forward action against the cart's web view through withView.
            cart.withView(cartAction);
            return;
        case 6:
            WebViewSimple webViewSimple = (WebViewSimple)this.target;
            AppUtils.checkNotNullParam(webViewSimple, "this$0");
            WebViewGoForwardAction webViewAction = WebViewGoForwardAction.INSTANCE;
            webViewSimple.withView(webViewAction);
            return;
        case 7:
            CatalogFragment catalogFragment = (CatalogFragment)this.target;
            AppUtils.checkNotNullParam(catalogFragment, "this$0");
            // Treats the click as a back press on the hosting activity; requireActivity throws if
            // the fragment is detached.
            catalogFragment.requireActivity().onBackPressed();
            return;
        case 8:
            final HomeFragmentViews views = (HomeFragmentViews)this.target;
            AppUtils.checkNotNullParam(views, "$this_withView");
            HomeButtons homeButtons = views.getButtons();
            // Three-state toggle. From default, the primary panel and the dim layer appear. From
            // primary, both go away. From secondary, the secondary panel is swapped for the
            // primary and the dim is left as it was. The state field is rewritten each time so the
            // next click takes the next transition.
            switch (homeButtons.state) {
                case DEFAULT_STATE:
                    homeButtons.showPrimaryPanel(AnimationMode.ANIMATE);
                    homeButtons.setDimVisible(true, AnimationMode.ANIMATE);
                    homeButtons.state = HomeButtons.PanelState.DISPLAY_PRIMARY;
                    break;
                case DISPLAY_PRIMARY:
                    homeButtons.hidePrimaryPanel(AnimationMode.ANIMATE);
                    homeButtons.setDimVisible(false, AnimationMode.ANIMATE);
                    homeButtons.state = HomeButtons.PanelState.DEFAULT_STATE;
                    break;
                case DISPLAY_SECONDARY:
                    homeButtons.hideSecondaryPanel(AnimationMode.ANIMATE);
                    homeButtons.showPrimaryPanel(AnimationMode.ANIMATE);
                    homeButtons.state = HomeButtons.PanelState.DISPLAY_PRIMARY;
                    break;
            }
            return;
        case 9:
            HomeFragment homeFragment = (HomeFragment)this.target;
            AppUtils.checkNotNullParam(homeFragment, "this$0");
            FragmentActivity activity = homeFragment.getActivity();
            // getActivity is null while the fragment is detached, so the click is dropped rather
            // than building an intent without a context.
            if (activity != null) {
                homeFragment.startActivity(CatalogActivity.Companion.newIntent(activity, CatalogItem.Factory.createForSearch()));
            }

            return;
        case 10:
            SlideHomepageFragment slideFragment = (SlideHomepageFragment)this.target;
            AppUtils.checkNotNullParam(slideFragment, "this$0");
            HomePageShortcutListener shortcutListener = slideFragment.getHomeController();
            if (shortcutListener != null) {
                // Passes null as the shortcut; a missing controller makes the click a no-op.
                shortcutListener.onShortcutClicked(null);
            }

            return;
        case 11:
            ToolAlbumFullscreen album = (ToolAlbumFullscreen)this.target;
            AppUtils.checkNotNullParam(album, "this$0");
            PhotoListView photoList = album.getController();
            if (photoList != null) {
                photoList.isLoaded();
            }

            return;
        case 12:
            Function1 callback = (Function1)this.target;
            AppUtils.checkNotNullParam(callback, "$tmp0");
            // Forwards the clicked view itself to the wrapped Kotlin function.
            callback.invoke(target);
            return;
        case 13:
            ConfigurationViewCategoryChooser chooser = (ConfigurationViewCategoryChooser)this.target;
            AppUtils.checkNotNullParam(chooser, "$chooser");
            // Opens the shade category given by the chooser's second category in the shared
            // configurator presenter.
            AppController.Companion.getInstance().configurator().getPresenter().showShadeCategory(chooser.secondCategory());
            return;
        case 14:
            VisualizationMainFragment.PendingAction manager = (VisualizationMainFragment.PendingAction)this.target;
            AppUtils.checkNotNullParam(manager, "$manager");
            // Deletes any stored screenshot file before the view work below; a null file means
            // there is nothing to delete.
            File captureFile = AppController.Companion.getInstance().configurator().screenshot().getScreenshotFile();
            if (captureFile != null) {
                captureFile.delete();
            }

            // Gives runWithViewOrDefault a ClearManagerFlag and a lambda that runs
            // AnimateAndResetFlag on the given screen. The lambda returns Unit because it is a
            // Kotlin function.
            manager.getFragment().runWithViewOrDefault(new ClearManagerFlag(manager), screen -> {
                new AnimateAndResetFlag(manager, manager.getFragment()).invoke(screen);
                return kotlin.Unit.INSTANCE;
            });
            return;
        case 15:
            final ButtonLayoutAnimator.ButtonKey button = (ButtonLayoutAnimator.ButtonKey)this.target;
            AppUtils.checkNotNullParam(button, "$button");
            AppController.Companion.getInstance().dispatch(button.getButtonInput$Inspi_acovaDsRelease());
            return;
        case 16:
            ChooserNavigation_Base chooserNavigation = (ChooserNavigation_Base)this.target;
            AppUtils.checkNotNullParam(chooserNavigation, "this$0");
            // With no adapter yet there is nothing to reset, so the click is ignored.
            if (ChooserNavigation_Base.getAdapter(chooserNavigation) != null) {
                SearchItemAdapter adapter = ChooserNavigation_Base.getAdapter(chooserNavigation);
                AppUtils.checkNotNullNoMessage(adapter);

                // Each item in otherItems must hold a SearchItem, or the cast throws. All of them
                // are reset before the rows are told to rebind.
                for (ListItem item : (List<ListItem>)(List)adapter.otherItems) {
                    ((SearchItem)item.content()).reset();
                }

                // Marks the whole list as changed (for example, 12 items gives range 0 to 12) so
                // every row redraws with its reset value.
                adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                ShadeSearch shadeSearch = adapter.getShadeSearch();
                if (shadeSearch != null) {
                    // Clears the search's user values as well; after that the listener is told
                    // once that the search changed.
                    shadeSearch.resetUserValues();
                }

                adapter.getListener().onSearchUpdated();
            }

            return;
        case 17:
            TutorialView tutorialView = (TutorialView)this.target;
            AppUtils.checkNotNullParam(tutorialView, "this$0");
            tutorialView.dismiss();
            return;
        case 18:
            TutorialController tutorial = (TutorialController)this.target;
            AppUtils.checkNotNullParam(tutorial, "this$0");
            // Marks the tutorial as dismissed first, then starts the fade out.
            tutorial.setTutorialDismissed(true);
            tutorial.fadeOut();
            return;
        case 19:
            SliderItem sliderItem = (SliderItem)this.target;
            AppUtils.checkNotNullParam(sliderItem, "$sliderItem");
            // Steps up by one increment, clamped at the maximum. With max 10, current 9.5 and step
            // 1, min(10, 10.5) gives 10, and further clicks stay at 10.
            double newValue = Math.min(sliderItem.getMaxValue(), sliderItem.getCurrentValue() + sliderItem.getStep());
            // The slider is updated before its change listener is called with the new value.
            sliderItem.setCurrentValue(newValue);
            sliderItem.getChangeListener().invoke(sliderItem, newValue);
            return;
        case 20:
            VideoController videoController = (VideoController)this.target;
            AppUtils.checkNotNullParam(videoController, "this$0");
            videoController.getExternalListener().onClose();
            return;
        case 21:
            PopupArrows.IconsListener iconsListener = (PopupArrows.IconsListener)this.target;
            AppUtils.checkNotNullParam(iconsListener, "$arrowListener");
            iconsListener.onHidden();
            return;
        case 22:
            PopupDetails.PopupListener eventListener = (PopupDetails.PopupListener)this.target;
            AppUtils.checkNotNullParam(eventListener, "$eventListener");
            eventListener.onCloseClicked();
            return;
        default:
            EditText input = (EditText)this.target;
            AppUtils.checkNotNullParam(input, "$input");
            // Uses the clicked view to hide the soft keyboard, then clears the input's focus.
            ViewStyleHelper.hideKeyboard(target);
            input.clearFocus();
        }

    }


    public ClickHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
