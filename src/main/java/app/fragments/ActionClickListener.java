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

/**
 * Click handler for settings buttons, where the index picks the action.
 */
final public class ActionClickListener implements View.OnClickListener
{
    @Override
    public final void onClick(View v)
    {
        switch (index)
        {
            // Log-out confirmation. Confirming runs logoutListener, and the dialog uses the LOGOUT
            // tag.
            case 0:
                final SettingsController owner0 = this.owner;
                AppUtils.checkNotNullParam(owner0, "this$0");
                final ConfirmDialog d = ConfirmDialog.Companion.create(true, FlavorStringsKt.getActivityString(owner0, R.string.log_out), FlavorStringsKt.getActivityString(owner0, R.string.sentence_lost_data), FlavorStringsKt.getActivityString(owner0, R.string.log_out), null);
                d.setPositiveCallback(owner0.getLogoutListener());
                FragmentActivity ft = owner0.activity;
                AppUtils.checkNotNullNoMessage(ft);
                d.show(ft.getSupportFragmentManager(), SettingsController.SettingsDialog.LOGOUT.tag(owner0));
                return;
            // Catalog change uses the same logoutListener and the same LOGOUT tag as case 0. Once
            // confirmed it therefore runs the same listener, and both dialogs share one tag.
            case 3:
                final SettingsController owner3 = this.owner;
                AppUtils.checkNotNullParam(owner3, "this$0");
                final ConfirmDialog d_2 = ConfirmDialog.Companion.create(true, FlavorStringsKt.getActivityString(owner3, R.string.catalog_change), FlavorStringsKt.getActivityString(owner3, R.string.sentence_lost_data), FlavorStringsKt.getActivityString(owner3, R.string.catalog_change), null);
                d_2.setPositiveCallback(owner3.getLogoutListener());
                final FragmentActivity ft_2 = owner3.activity;
                AppUtils.checkNotNullNoMessage(ft_2);
                d_2.show(ft_2.getSupportFragmentManager(), SettingsController.SettingsDialog.LOGOUT.tag(owner3));
                return;
            // Reads contrast, luminosity and saturation from resources and stores them, so the
            // stored values equal the resource values.
            case 1:
                final SettingsController owner2 = this.owner;
                AppUtils.checkNotNullParam(owner2, "this$0");
                final BaseActivity activity1 = owner2.activity;
                AppUtils.checkNotNullNoMessage(activity1);
                final float contrast = DisplayUtils.getFloatRes(activity1, R.fraction.inn_contrast_default_value);
                final BaseActivity activity2 = owner2.activity;
                AppUtils.checkNotNullNoMessage(activity2);
                final float luminosity = DisplayUtils.getFloatRes(activity2, R.fraction.inn_luminosity_default_value);
                final BaseActivity activity3 = owner2.activity;
                AppUtils.checkNotNullNoMessage(activity3);
                final float saturation = DisplayUtils.getFloatRes(activity3, R.fraction.inn_saturation_default_value);
                final AppParameters a2 = AppParameters.INSTANCE;
                final BaseActivity activity4 = owner2.activity;
                AppUtils.checkNotNullNoMessage(activity4);
                a2.setFloatParameter(activity4, "CONTRAST_VALUE", contrast);
                final BaseActivity activity5 = owner2.activity;
                AppUtils.checkNotNullNoMessage(activity5);
                a2.setFloatParameter(activity5, "LUMINOSITY_VALUE", luminosity);
                final BaseActivity activity6 = owner2.activity;
                AppUtils.checkNotNullNoMessage(activity6);
                a2.setFloatParameter(activity6, "SATURATION_VALUE", saturation);
                AppController.Companion s = AppController.Companion;
                // The chooser is updated only when ready. The items are refreshed either way.
                if (s.getChooserState().isReady())
                {
                    s.getChooserState().refresh();
                }
                owner2.refreshItems();
                return;
            // The terms dialog is shown only while started and only when terms are already
            // accepted. Otherwise the click does nothing.
            default:
                final SettingsController controller = this.owner;
                AppUtils.checkNotNullParam(controller, "this$0");
                final boolean started = controller.ready;
                if (started)
                {
                    final BaseActivity activity = controller.activity;
                    AppUtils.checkNotNullNoMessage(activity);
                    if (activity.isTermsAccepted())
                    {
                        final Context context = v.getContext();
                        AppUtils.checkNotNull(context, "v.context");
                        final FragmentActivity fragmentActivity = controller.activity;
                        AppUtils.checkNotNullNoMessage(fragmentActivity);
                        final FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
                        AppUtils.checkNotNull(fragmentManager, "baseActivity.supportFragmentManager");
                        FlavorStringsKt.showTermsOfUseDialog(context, fragmentManager, new DialogDismissHandler(controller), false);
                        return;
                    }
                }
                return;
        }
    }

    public ActionClickListener(SettingsController owner, int index)
    {
        this.index = index;
        this.owner = owner;
    }

    final public int index;
    final public SettingsController owner;
}
