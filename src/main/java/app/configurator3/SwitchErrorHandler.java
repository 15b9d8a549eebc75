/*
 * Reports a loading error silently through AppController's app-wide report handler. Six shared
 * instances, tagged 0 to 5, are kept as static fields; onError walks a chain of value checks, and
 * every branch, including the final else, ends in the same report call.
 */
package app.configurator3;

import app.configurator2.AppController;
import app.configurator4.ConfiguratorPresenter;
import diagnostics2.ErrorReport;

import app.command2.ModelLoader;

public final class SwitchErrorHandler implements ModelLoader.ErrorCallback {

    @Override
    public void onError(Exception e) {
        ErrorReport.ReportWriter report = ErrorReport.writer;
        // The chain compares value one case at a time; a value not matched by 0 to 4, including 5,
        // negatives or anything passed to the public constructor, falls to the last else and is
        // reported the same way.
        if (this.value == 0) {
        	AppController.Companion.getReportHandler().handle(report.silentReport(e).getReport());
        }
        else {
	    	if (this.value == 1) {
	        	AppController.Companion.getReportHandler().handle(report.silentReport(e).getReport());
	        }
	        else {
	        	if (this.value == 2) {
	            	AppController.Companion.getReportHandler().handle(report.silentReport(e).getReport());
	            }
	            else {
		        	if (this.value == 3) {
		        		ConfiguratorPresenter.ToolboxFilter companion = ConfiguratorPresenter.ToolboxFilter;
		            	AppController.Companion.getReportHandler().handle(report.silentReport(e).getReport());
		            }
		            else {
			        	if (this.value == 4) {
			            	AppController.Companion.getReportHandler().handle(report.silentReport(e).getReport());
			            }
		            	else {
		            		AppController.Companion.getReportHandler().handle(report.silentReport(e).getReport());
		            	}
		            }
		        }
	        }
        }
    }

    public SwitchErrorHandler(int value) {
    	this.value = value;
    }
    
    public final int value;
    /**
     * Created once when the class loads and shared by all callers; each handler holds no state
     * besides its tag.
     */
    public static final SwitchErrorHandler instance0 = new SwitchErrorHandler(0);
    public static final SwitchErrorHandler instance1 = new SwitchErrorHandler(1);
    public static final SwitchErrorHandler instance2 = new SwitchErrorHandler(2);
    public static final SwitchErrorHandler instance3 = new SwitchErrorHandler(3);
    public static final SwitchErrorHandler instance4 = new SwitchErrorHandler(4);
    public static final SwitchErrorHandler instance5 = new SwitchErrorHandler(5);
}
