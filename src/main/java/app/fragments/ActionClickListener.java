/*
 * Handles taps on settings actions for a SettingsController, choosing the behaviour by the index
 * fixed at construction. Indexes 0 and 3 open a confirmation dialog whose positive button runs the
 * controller's logout listener. Index 1 stores default contrast, luminosity and saturation values
 * and refreshes. Every other index shows the terms-of-use dialog, but only when the controller is
 * ready and the terms are accepted. Each branch reads the host activity from the owner at the
 * moment of the tap rather than keeping it.
 */
package app.fragments;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.configurator2.AppController;
import app.deeplink.FlavorStringsKt;
import app.dialog.ConfirmDialog;
import app.settings.AppParameters;
import app.permission.DisplayUtils;
import com.talrerel.quadenix.android.acova.R;
import com.talrerel.quadenix.android.activities.BaseActivity;

import util.AppUtils;

final public class ActionClickListener implements View.OnClickListener
{
    @Override
    public final void onClick(View v)
    {
        // The switch is on the final index field, so one instance always performs the same action;
        // the order of the case labels in the source does not matter, only the value.
        switch (index)
        {
            case 0:
                // The owner is checked here, at tap time, so a listener built with a null owner is
                // only caught when it is tapped.
                final SettingsController logoutOwner = this.owner;
                AppUtils.checkNotNullParam(logoutOwner, "this$0");
                // The first argument to create is true here, as in case 3, while the update and
                // download dialogs in DialogClickListener pass false; the last argument is null.
                final ConfirmDialog logoutDialog = ConfirmDialog.Companion.create(true, FlavorStringsKt.getActivityString(logoutOwner, R.string.log_out), FlavorStringsKt.getActivityString(logoutOwner, R.string.sentence_lost_data), FlavorStringsKt.getActivityString(logoutOwner, R.string.log_out), null);
                logoutDialog.setPositiveCallback(logoutOwner.getLogoutListener());
                FragmentActivity logoutActivity = logoutOwner.activity;
                AppUtils.checkNotNullNoMessage(logoutActivity);
                // The dialog goes through the activity's support fragment manager under a tag
                // taken from the owner, so a later lookup by that tag finds this dialog.
                logoutDialog.show(logoutActivity.getSupportFragmentManager(), SettingsController.SettingsDialog.LOGOUT.tag(logoutOwner));
                return;
            // Same flow as case 0 with the catalog-change title and button text; the positive
            // callback and the dialog tag are the same as for logout.
            case 3:
                final SettingsController catalogOwner = this.owner;
                AppUtils.checkNotNullParam(catalogOwner, "this$0");
                final ConfirmDialog catalogDialog = ConfirmDialog.Companion.create(true, FlavorStringsKt.getActivityString(catalogOwner, R.string.catalog_change), FlavorStringsKt.getActivityString(catalogOwner, R.string.sentence_lost_data), FlavorStringsKt.getActivityString(catalogOwner, R.string.catalog_change), null);
                catalogDialog.setPositiveCallback(catalogOwner.getLogoutListener());
                final FragmentActivity catalogActivity = catalogOwner.activity;
                AppUtils.checkNotNullNoMessage(catalogActivity);
                catalogDialog.show(catalogActivity.getSupportFragmentManager(), SettingsController.SettingsDialog.LOGOUT.tag(catalogOwner));
                return;
            case 1:
                final SettingsController owner2 = this.owner;
                AppUtils.checkNotNullParam(owner2, "this$0");
                // The activity is read again from the owner before each use instead of being kept
                // in one local, and each read is null-checked.
                final BaseActivity activity1 = owner2.activity;
                AppUtils.checkNotNullNoMessage(activity1);
                // All three defaults come from fraction resources and are read before anything is
                // written.
                final float contrast = DisplayUtils.getFloatRes(activity1, R.fraction.inn_contrast_default_value);
                final BaseActivity activity2 = owner2.activity;
                AppUtils.checkNotNullNoMessage(activity2);
                final float luminosity = DisplayUtils.getFloatRes(activity2, R.fraction.inn_luminosity_default_value);
                final BaseActivity activity3 = owner2.activity;
                AppUtils.checkNotNullNoMessage(activity3);
                final float saturation = DisplayUtils.getFloatRes(activity3, R.fraction.inn_saturation_default_value);
                // Each default is stored as a float parameter under its own key, so later reads of
                // those keys get the reset values.
                final AppParameters parameters = AppParameters.INSTANCE;
                final BaseActivity activity4 = owner2.activity;
                AppUtils.checkNotNullNoMessage(activity4);
                parameters.setFloatParameter(activity4, "CONTRAST_VALUE", contrast);
                final BaseActivity activity5 = owner2.activity;
                AppUtils.checkNotNullNoMessage(activity5);
                parameters.setFloatParameter(activity5, "LUMINOSITY_VALUE", luminosity);
                final BaseActivity activity6 = owner2.activity;
                AppUtils.checkNotNullNoMessage(activity6);
                parameters.setFloatParameter(activity6, "SATURATION_VALUE", saturation);
                AppController.Companion appController = AppController.Companion;
                // The chooser state is refreshed only when it reports ready; otherwise only the
                // settings items are refreshed.
                if (appController.getChooserState().isReady())
                {
                    appController.getChooserState().refresh();
                }
                // Runs whether or not the chooser state was ready, and after all three values are
                // stored.
                owner2.refreshItems();
                return;
            // Reached for index 2 and for any index other than 0, 1 and 3.
            default:
                final SettingsController controller = this.owner;
                AppUtils.checkNotNullParam(controller, "this$0");
                // When the controller is not ready or the terms are not accepted, the tap does
                // nothing.
                final boolean started = controller.ready;
                if (started)
                {
                    final BaseActivity activity = controller.activity;
                    AppUtils.checkNotNullNoMessage(activity);
                    if (activity.isTermsAccepted())
                    {
                        // The dialog's context comes from the tapped view, while its fragment
                        // manager comes from the owner's activity.
                        final Context context = v.getContext();
                        AppUtils.checkNotNull(context, "v.context");
                        final FragmentActivity fragmentActivity = controller.activity;
                        AppUtils.checkNotNullNoMessage(fragmentActivity);
                        final FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
                        AppUtils.checkNotNull(fragmentManager, "baseActivity.supportFragmentManager");
                        // The DialogDismissHandler holds the controller; the last argument is
                        // false.
                        FlavorStringsKt.showTermsOfUseDialog(context, fragmentManager, new DialogDismissHandler(controller), false);
                        return;
                    }
                }
                return;
        }
    }

    /**
     * index selects the branch in onClick and owner supplies the activity, strings and listeners;
     * both are final and cannot change afterwards.
     */
    public ActionClickListener(SettingsController owner, int index)
    {
        this.index = index;
        this.owner = owner;
    }

    final public int index;
    final public SettingsController owner;
}
