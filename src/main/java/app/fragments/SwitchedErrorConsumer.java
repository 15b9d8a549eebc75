/*
 * Turns an RxJava error into handling chosen by kind. Kinds 0 and 1 build a displayed error report
 * from the throwable, attach the project, and hand the report's state to the controller's
 * activity. Any other kind converts the throwable into a message using the given context and
 * passes that message to an error callback.
 */
package app.fragments;

import static util.AppUtils.checkNotNull;
import static util.AppUtils.checkNotNullExpressionValue;
import static util.AppUtils.checkNotNullParameter;
import static util.AppUtils.resolveErrorMessage;

import android.content.Context;

import com.talrerel.quadenix.android.activities.BaseActivity;
import com.talrerel.quadenix.core.model.objects.runtime.Project;

import diagnostics2.ErrorReport;
import io.reactivex.rxjava3.functions.Consumer;
import kotlin.jvm.functions.Function1;

public final class SwitchedErrorConsumer implements Consumer<Throwable> {

  private final int kind;
  private final Object owner;
  private final Object argument;

  public SwitchedErrorConsumer(final Object owner, final Object argument, final int kind) {
    this.kind = kind;
    this.owner = owner;
    this.argument = argument;
  }

  @Override
  public final void accept(Throwable throwable) {
    switch (kind) {
      case 0:
        {
          // The owner is cast to ProjectController, so an owner of another type fails here with
          // ClassCastException.
          final BaseFragmentController controller = (ProjectController) owner;
          final Project project = (Project) argument;
          checkNotNullParameter(controller, "this$0");
          checkNotNullParameter(project, "$project");
          final BaseActivity activity = controller.activity;
          checkNotNull(activity);
          final ErrorReport.ReportWriter writer = ErrorReport.writer;
          checkNotNullExpressionValue(throwable, "throwable");
          final ErrorReport report = writer.displayed(throwable);
          // The project is attached before the state is taken, so the state passed to the activity
          // comes from the report after withProject.
          report.withProject(project);
          activity.handle(report.getState());
        }
        return;
      case 1:
        {
          final BaseFragmentController controller = (CartController) owner;
          // Unlike kind 0, the project gets no null check before it is passed to withProject.
          final Project project = (Project) argument;
          checkNotNullParameter(controller, "this$0");
          final BaseActivity activity = controller.activity;
          checkNotNull(activity);
          final ErrorReport.ReportWriter writer = ErrorReport.writer;
          checkNotNullExpressionValue(throwable, "throwable");
          final ErrorReport report = writer.displayed(throwable);
          report.withProject(project);
          activity.handle(report.getState());
        }
        return;

      default:
       {
          final Function1 onError = (Function1) owner;
          final Context context = (Context) argument;
          checkNotNullParameter(onError, "$onError");
          checkNotNullParameter(context, "$context");
          checkNotNullParameter(throwable, "throwable");
          // The callback receives the result of resolveErrorMessage for this throwable and
          // context, not the throwable itself.
          onError.invoke(resolveErrorMessage(throwable, context));
       }
        return;
    }
  }
}
