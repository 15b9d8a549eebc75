package app.chooser.listeners;

import android.widget.CompoundButton;

import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.Chooser_Container;

import app.configurator2.AppController;

/**
 * Stateless, so one shared instance serves every button. Each check change sets the
 * configurator's auto-apply mode.
 */
public final class ChooserCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public static final ChooserCheckedListener INSTANCE = new ChooserCheckedListener();

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        AppController.Companion.getInstance().configurator().getPresenter().setAutoApplyMode(Chooser_Container.Companion.forceAutoApplyMode(z));
    }
}
