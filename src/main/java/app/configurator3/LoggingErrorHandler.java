/*
 * Reports a loading error silently through the app-wide report handler from
 * AppController.Companion. Two shared instances exist, tagged 0 and 1, and both branches of
 * onError make the same report call, so either instance behaves the same.
 */
package app.configurator3;

import app.configurator2.AppController;
import diagnostics2.ErrorReport;

import app.command2.ModelLoader;

public final class LoggingErrorHandler implements ModelLoader.ErrorCallback {

    @Override
    public void onError(Exception e) {
        ErrorReport.ReportWriter report = ErrorReport.writer;
        if (this.value == 0) {
        	AppController.Companion.getReportHandler().handle(report.silentReport(e).getReport());
        }
        else {
        	AppController.Companion.getReportHandler().handle(report.silentReport(e).getReport());
        }
    }

    public LoggingErrorHandler(int value) {
    	this.value = value;
    }
    
    public final int value;
    public static final LoggingErrorHandler instance0 = new LoggingErrorHandler(0);
    public static final LoggingErrorHandler instance1 = new LoggingErrorHandler(1);
}
