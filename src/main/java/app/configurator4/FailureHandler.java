/*
 * Reports a failed model load and clears the presenter's busy state. With kind 0 it closes the
 * toolbox through setToolboxOpen(false, flag, null). Any other kind calls setLoading(false, flag).
 * In both cases the exception is wrapped as an error report and passed to the controller's report
 * handler.
 */
package app.configurator4;

import app.command2.ModelLoader;
import app.configurator2.AppController;
import diagnostics2.ErrorReport;
import util.AppUtils;

public final class FailureHandler implements ModelLoader.ErrorCallback {
    /**
     * Selects the branch in onError: 0 means toolbox, every other value means loading.
     */
    public final int kind;

    public final ConfiguratorPresenter owner;

    public final boolean flag;
    @Override
    public final void onError(Exception exception) {
        switch (kind) {
            case 0: {
                ConfiguratorPresenter presenter = owner;
                // The owner must be non-null; it is checked before the presenter is reset and
                // before the report is handled.
                AppUtils.checkNotNullParam(presenter, "this$0");
                presenter.setToolboxOpen(false, flag, null);
                AppController.Companion.getReportHandler().handle(ErrorReport.ErrorResult.of(exception).getReport());
                break;
            }
            default: {
                ConfiguratorPresenter presenter = owner;
                AppUtils.checkNotNullParam(presenter, "this$0");
                presenter.setLoading(false, flag);
                AppController.Companion.getReportHandler().handle(ErrorReport.ErrorResult.of(exception).getReport());
                break;
            }
        }
    }

    public FailureHandler(ConfiguratorPresenter configuratorPresenter, boolean z, int i) {
        this.kind = i;
        this.owner = configuratorPresenter;
        this.flag = z;
    }
}
