/*
 * Saves a toggle's checked state as the NEVER_DISPLAY_AUTO_HELP_IN_AR boolean parameter through
 * the shared AppParameters instance, using the toggled button's own context. One stateless shared
 * listener can serve every toggle.
 */
package app.animations;

import android.content.Context;
import android.widget.CompoundButton;

import app.settings.AppParameters;

public final class AutoHelpToggleListener implements CompoundButton.OnCheckedChangeListener {

  public static final AutoHelpToggleListener INSTANCE = new AutoHelpToggleListener();

  @Override
  public void onCheckedChanged( final CompoundButton buttonView, final boolean isChecked ) {
    final AppParameters parameters = AppParameters.INSTANCE;
    final Context context = buttonView.getContext();
    parameters.setBooleanParameter( context, "NEVER_DISPLAY_AUTO_HELP_IN_AR", isChecked );
  }
}
