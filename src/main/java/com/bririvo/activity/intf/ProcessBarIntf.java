package com.bririvo.activity.intf;

/**
 * A screen that shows a loading indicator while HttpKit talks to the server.
 */
public interface ProcessBarIntf {
	/**
	 * Each screen decides how the indicator looks; these calls take and return nothing.
	 */
	void startLoading();

	void stopLoadAndHide();

	void startSubmit();

	void closeAll();
}
