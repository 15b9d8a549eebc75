/*
 * Handles clicks for three unrelated actions chosen by kind, taking its inputs as untyped objects
 * whose types must fit that kind. Kind 0 reports a configuration and URL to a catalog view. Kind 1
 * animates an actions view in and wires the centre view to close the marker menu. Any other kind
 * applies a part-chooser selection. A wrong payload type surfaces as ClassCastException only when
 * the view is clicked.
 */
package app.ui.click;

import android.view.View;

import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.Chooser_Container;
import com.talrerel.quadenix.core.model.objects.runtime.Configuration;

import catalog.CatalogView;
import app.configurator2.AppController;
import app.configurator3.PartChooser;
import app.deeplink.Transition2;
import app.deeplink.ViewAnimator;
import listeners.FurnitureEventListener;
import app.visualization.ar.ActionClickListener;
import app.visualization.ar.ArScreen;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CatalogClickListener implements View.OnClickListener {
  public final Object primary;
  public final Object secondary;
  public final Object tertiary;
  // Selects which of the click actions below is run.
  public final int kind;

  @Override
  public void onClick(View view) {
    switch (kind) {
      case 0:
        FurnitureEventListener catalogController = (CatalogView) primary;
        Configuration configuration = (Configuration) secondary;
        String requestInfoUrl = (String) tertiary;
        catalogController.onConfigurationChanged(configuration, requestInfoUrl);
        break;
      case 1:
        View actions = (View) primary;
        ArScreen.CenterView centerView = (ArScreen.CenterView) secondary;
        // Unchecked cast: tertiary must be a function returning Unit.
        Function0<Unit> closeMarkerMenu = (Function0<Unit>) tertiary;
        ViewAnimator.Companion uuAnim = ViewAnimator.Companion;
        uuAnim.create(actions, Transition2.FROM_SIDE_VERTICAL).start();
        View mainView = centerView.main;
        // After this, both a click on the main view and hiding the centre view run
        // closeMarkerMenu.
        mainView.setOnClickListener(new ActionClickListener(closeMarkerMenu, 1));
        centerView.setOnHidden(closeMarkerMenu);
        break;
      default:
        PartChooser.ChooserSelection selection = (PartChooser.ChooserSelection) primary;
        // Unboxing throws NullPointerException if secondary is null.
        boolean displayApplyEverywhereToggle = (Boolean) secondary;
        Chooser_Container.ViewHolder viewHolder = (Chooser_Container.ViewHolder) tertiary;
        // The selection is applied with an auto-apply mode derived from the toggle flag and the
        // holder's apply-everywhere toggle view.
        AppController.Companion.getInstance().configurator().getChooserSections().applySelection(selection, true,
                Chooser_Container.Companion.autoApplyModeFromToggle(
                        displayApplyEverywhereToggle,
                        viewHolder.getApplyEverywhereToggle()));
    }
  }

  public CatalogClickListener(Object primary, Object secondary, Object tertiary, int kind) {
    this.kind = kind;
    this.primary = primary;
    this.secondary = secondary;
    this.tertiary = tertiary;
  }
}
