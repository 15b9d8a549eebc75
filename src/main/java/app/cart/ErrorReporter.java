/*
 * Turns a Throwable received from an RxJava stream into an error report and passes its entry to
 * the application's report handler. Two shared instances exist, CONFIGURATION_ERRORS with kind 0
 * and DATA_ERRORS with kind 1. The handler is looked up on every call rather than stored.
 */
package app.cart;

import io.reactivex.rxjava3.functions.Consumer;

import diagnostics2.ErrorReport;
import diagnostics2.ReportHandler;

import app.configurator2.AppController;

public final class ErrorReporter implements Consumer {
    public static final ErrorReporter CONFIGURATION_ERRORS = new ErrorReporter(0);
    public static final ErrorReporter DATA_ERRORS = new ErrorReporter(1);
    public final int kind;

    public ErrorReporter(int i) {
        this.kind = i;
    }

    @Override
    public final void accept(Object obj) {
        // The cast throws ClassCastException if the stream delivers anything other than a
        // Throwable.
        Throwable th = (Throwable) obj;
        switch (this.kind) {
            case 0: {
                ReportHandler handler = AppController.Companion.getReportHandler();
                ErrorReport.Companion companion = ErrorReport.Companion;
                handler.report(companion.fromThrowable(th).getEntry());
                return;
            }
            default: {
                ReportHandler handler = AppController.Companion.getReportHandler();
                ErrorReport.Companion companion = ErrorReport.Companion;
                handler.report(companion.fromThrowable(th).getEntry());
                return;
            }
        }
    }
}
