/*
 * Reports alerts through an Alerter class named by a static string. The class is loaded and
 * instantiated with its no-argument constructor on each alert. Load or creation failures propagate
 * to the caller.
 */
package offset.nodes.client.model;

public class ExceptionService {

	static String alerter = "offset.nodes.client.view.MessageAlerter";
	
	public String getAlerter() {
		return alerter;
	}

	/**
	 * Although it is an instance method, it changes the class name used by every caller.
	 */
	public void setAlerter(String alerter) {
		ExceptionService.alerter = alerter;
	}

	protected static Alerter getAlerterImpl() throws Exception {
		Class clazz = Class.forName(alerter);
		return (Alerter)clazz.newInstance();
	}

	public static void alert(String title, String message, Severity severity) throws Exception {
		getAlerterImpl().alert(title, message, severity);
	}
}
