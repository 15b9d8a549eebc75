/*
 * Reports an error delivered by an RxJava stream through AppController's report handler, building
 * a displayed report rather than the silent ones the other error handlers here build. The three
 * shared instances differ only in their tag.
 */
package app.configurator3;

import app.configurator2.AppController;
import diagnostics2.ErrorReport;
import diagnostics2.ReportHandler;

import util.AppUtils;

import io.reactivex.rxjava3.functions.Consumer;

public final class ThrowableConsumer implements Consumer {

    @Override
    public void accept(Object item) {
        ErrorReport.ReportWriter report = ErrorReport.writer;
        // The item is cast before any check, so an item that is not a Throwable fails with
        // ClassCastException inside accept.
        Throwable throwable = (Throwable) item;
        ReportHandler controller = AppController.Companion.getReportHandler();
        AppUtils.<Throwable>checkNotNull(throwable, "throwable");
        controller.handle(report.displayed(throwable).getReport());
    }

    public ThrowableConsumer(int value) {
    	this.value = value;
    }
    
    public final int value;
    public static final ThrowableConsumer instance0 = new ThrowableConsumer(0);
    public static final ThrowableConsumer instance1 = new ThrowableConsumer(1);
    public static final ThrowableConsumer instance2 = new ThrowableConsumer(2);
}
