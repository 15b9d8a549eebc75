/*
 * Handles taps on settings items for a SettingsController, selected by the index given at
 * construction. Indexes 1 and 2 show confirmation dialogs for the catalog update and for
 * download-all, whose positive buttons run the controller's update and download listeners. Every
 * other index writes a fixed set of filter parameters, reloads the chooser state when it is ready
 * and refreshes the settings items.
 */
package app.fragments;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.configurator2.AppController;
import app.deeplink.FlavorStringsKt;
import app.settings.AppParameters;
import app.dialog.ConfirmDialog;
import com.talrerel.quadenix.android.acova.R;
import com.talrerel.quadenix.android.activities.BaseActivity;

import util.AppUtils;

import java.util.Objects;

final public class DialogClickListener implements View.OnClickListener
{
    @Override
    public final void onClick(View view)
    {
        switch (index)
        {
            // The dialog is shown under the UPDATE tag through the activity's fragment manager;
            // the first create argument is false, as in case 2.
            case 1:
                final SettingsController owner = this.owner;
                AppUtils.checkNotNullParam(owner, "this$0");
                ConfirmDialog dialog = ConfirmDialog.Companion.create(false, FlavorStringsKt.getActivityString(owner, R.string.update_catalog), FlavorStringsKt.getActivityString(owner, R.string.sentence_update_data), FlavorStringsKt.getActivityString(owner, R.string.synchronize), null);
                dialog.setPositiveCallback(owner.getUpdateListener());
                FragmentActivity hostActivity = owner.activity;
                AppUtils.checkNotNullNoMessage(hostActivity);
                dialog.show(hostActivity.getSupportFragmentManager(), SettingsController.SettingsDialog.UPDATE.tag(owner));
                return;
            // Reassigns the dialog and hostActivity locals declared in case 1, which share the
            // scope of the switch block.
            case 2:
                final SettingsController owner2 = this.owner;
                AppUtils.checkNotNullParam(owner2, "this$0");
                dialog = ConfirmDialog.Companion.create(false, FlavorStringsKt.getActivityString(owner2, R.string.download_all), FlavorStringsKt.getActivityString(owner2, R.string.sentence_tips_offline_mode), FlavorStringsKt.getActivityString(owner2, R.string.download), null);
                dialog.setPositiveCallback(owner2.getDownloadListener());
                hostActivity = owner2.activity;
                AppUtils.checkNotNullNoMessage(hostActivity);
                dialog.show(hostActivity.getSupportFragmentManager(), SettingsController.SettingsDialog.DOWNLOAD_ALL.tag(owner2));
                return;
            // Index 0 and any value other than 1 and 2 land here.
            default:
                final SettingsController owner3 = this.owner;
                AppUtils.checkNotNullParam(owner3, "this$0");
                // The order is written through AppParameters.INSTANCE as an int, and the six
                // filter values go through helpers as double literals.
                final parameters.AppParameters.AppParameterHelpers helpers = parameters.AppParameters.AppParameterHelpers;
                final BaseActivity activity1 = owner3.activity;
                AppUtils.checkNotNullNoMessage(activity1);
                Objects.requireNonNull(helpers);
                AppParameters.INSTANCE.setIntParameter(activity1, "FILTER_ORDER", 6);
                final BaseActivity activity2 = owner3.activity;
                AppUtils.checkNotNullNoMessage(activity2);
                // Rotation and translation share a minimum cutoff of 50.0 but differ in beta (0.01
                // against 0.005) and in d cutoff (1.5 against 7.0).
                helpers.setFloatValue(activity2, 50.0, "ROTATION_FILTER_MINCUTOFF");
                final BaseActivity activity3 = owner3.activity;
                AppUtils.checkNotNullNoMessage(activity3);
                helpers.setFloatValue(activity3, 0.01, "ROTATION_FILTER_BETA");
                final BaseActivity activity4 = owner3.activity;
                AppUtils.checkNotNullNoMessage(activity4);
                helpers.setFloatValue(activity4, 1.5, "ROTATION_FILTER_DCUTOFF");
                final BaseActivity activity5 = owner3.activity;
                AppUtils.checkNotNullNoMessage(activity5);
                helpers.setFloatValue(activity5, 50.0, "TRANSLATION_FILTER_MINCUTOFF");
                final BaseActivity activity6 = owner3.activity;
                AppUtils.checkNotNullNoMessage(activity6);
                helpers.setFloatValue(activity6, 0.005, "TRANSLATION_FILTER_BETA");
                final BaseActivity activity7 = owner3.activity;
                AppUtils.checkNotNullNoMessage(activity7);
                helpers.setFloatValue(activity7, 7.0, "TRANSLATION_FILTER_DCUTOFF");
                final AppController.Companion companion = AppController.Companion;
                // All seven values are written before the reload. The reload is skipped when the
                // chooser state is not ready, but the settings items are refreshed either way.
                if (companion.getChooserState().isReady())
                {
                    companion.getChooserState().reload();
                }
                owner3.refreshItems();
                return;
        }
    }

    public DialogClickListener(SettingsController owner, int index)
    {
        this.index = index;
        this.owner = owner;
    }

    final public int index;
    final public SettingsController owner;
}
