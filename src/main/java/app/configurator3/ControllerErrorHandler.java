/*
 * Turns a loading error into a silent ErrorReport and passes it to the ReportHandler given at
 * construction, rather than to the app-wide handler from AppController.
 */
package app.configurator3;

import diagnostics2.ErrorReport;
import diagnostics2.ReportHandler;

import util.AppUtils;

import app.command2.ModelLoader;

public final class ControllerErrorHandler implements ModelLoader.ErrorCallback {

    @Override
    public void onError(Exception e) {
        ErrorReport.ReportWriter report = ErrorReport.writer;
        ReportHandler controller = this.config;
        AppUtils.<ReportHandler>checkNotNullParam(controller, "$controller");
        // A new report is built for each error from the shared ErrorReport.writer.
        controller.handle(report.silentReport(e).getReport());
    }

    public ControllerErrorHandler(ReportHandler config, int value) {
    	this.config = config;
    	this.value = value;
    }
    
    public final ReportHandler config;
    public final int value;
}
