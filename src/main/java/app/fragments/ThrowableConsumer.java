/*
 * Reports an RxJava error through the owning controller's activity and chooses the report style by
 * kind. Kind 0 treats the owner as a catalog controller and hands the activity the state of a
 * displayed report. Any other kind treats the owner as a home controller and hands over the state
 * of a silent report instead.
 */
package app.fragments;

import static util.AppUtils.checkNotNull;
import static util.AppUtils.checkNotNullExpressionValue;
import static util.AppUtils.checkNotNullParameter;

import diagnostics2.ErrorReport;

import com.talrerel.quadenix.android.activities.BaseActivity;
import io.reactivex.rxjava3.functions.Consumer;

public final class ThrowableConsumer implements Consumer {

  private final int kind;
  private final BaseFragmentController owner;

  public ThrowableConsumer(final BaseFragmentController owner, final int kind) {
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public final void accept(Object throwable) {
    switch (kind) {
      case 0: {
        // The owner is cast to CatalogControllerImpl, so a controller of another type fails here
        // with ClassCastException.
        final BaseFragmentController controller = (CatalogControllerImpl) owner;
        final Throwable throwable1 = (Throwable) throwable;
        checkNotNullParameter(controller, "this$0");

        final BaseActivity activity = controller.activity;
        checkNotNull(activity);
        final ErrorReport.ReportWriter writer = ErrorReport.writer;
        checkNotNullExpressionValue(throwable1, "throwable");
        activity.handle(writer.displayed(throwable1).getState());
      }
      return;
      default: {
        // Every kind other than 0 casts the owner to HomeController, which fails for any other
        // controller type.
        final BaseFragmentController controller = (HomeController) owner;
        final Throwable throwable1 = (Throwable) throwable;
        HomeController.HomeBindingHelper BINDING_HELPER = HomeController.Companion.getBINDING_HELPER();
        checkNotNullParameter(controller, "this$0");

        final BaseActivity activity = controller.activity;
        checkNotNull(activity);
        final ErrorReport.ReportWriter writer = ErrorReport.writer;
        checkNotNullExpressionValue(throwable1, "throwable");
        // The only difference from kind 0 is that silentReport is used in place of displayed.
        activity.handle(writer.silentReport(throwable1).getState());
      }
      return;
    }
  }
}
