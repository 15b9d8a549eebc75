/*
 * Runs one of five small deferred UI or controller actions as an RxJava Action, choosing the
 * branch by the kind code and casting the single target to the type that branch expects. Kind 0
 * opens the projects panel, kind 1 recreates an activity on its UI thread, kind 2 forwards a
 * controller operation to the scripts controller, kind 3 invokes an optional callback, and any
 * other value disposes a subscription.
 */
package app.fragments;

import static util.AppUtils.checkNotNull;
import static util.AppUtils.checkNotNullParameter;

import android.app.Activity;

import app.functional.Callback;
import app.configurator2.ConfiguratorSettings;
import scripts.ConfiguratorScriptsImpl;
import configurator.scripts.ControllerOpForwarder;

import com.talrerel.quadenix.android.activities.BaseActivity;
import io.reactivex.rxjava3.functions.Action;

public final class SwitchedAction implements Action {

  private final int kind;
  private final Object target;

  public SwitchedAction(final Object target, final int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void run() {
    switch (kind) {
      // Open the projects panel
      case 0:
        {
          checkNotNullParameter((ProjectController) this.target, "this$0");
          // The controller's activity must be present when the action runs; the panel is set on
          // that activity.
          BaseActivity activity = ((ProjectController) this.target).activity;
          checkNotNull(activity);
          activity.setOptions(ConfiguratorSettings.ConfiguratorPanel.PROJECTS);
        }
        return;
      case 1:
        {
          final Activity activity = (Activity) target;
          checkNotNullParameter(activity, "$activity");
          // runOnUiThread runs the action at once when called on the UI thread and otherwise posts
          // it.
          // androidx.core.app's lambda: the activity is recreated through ActivityCompat.
          activity.runOnUiThread(() -> androidx.core.app.ActivityCompat.recreate(activity));
        }
        return;
      case 2:
        {
          final ConfiguratorScriptsImpl controller = (ConfiguratorScriptsImpl) target;
          checkNotNullParameter(controller, "this$0");
          // The forwarder wraps the same controller that runs it.
          controller.runControllerOp(new ControllerOpForwarder(controller));
        }
        return;
      case 3:
        {
          final Callback callback = (Callback) target;
          // A null callback is allowed and leaves the action with nothing to do.
          if (callback != null) {
            callback.call();
          }
          return;
        }
      default:
        ((app.observable.Subscription) target).dispose();
        return;
    }
  }
}
