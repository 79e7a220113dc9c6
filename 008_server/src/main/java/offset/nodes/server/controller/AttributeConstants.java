/*
 * Names of request and session attributes shared by the controllers. For example,
 * AuthenticatingAction reads the repository session and user info from the HTTP session under
 * these keys, and stores the login forward there too.
 */
package offset.nodes.server.controller;

public interface AttributeConstants {

	static final String ATT_ORIGINAL_INFO = "originalInfo";
	static final String ATT_REPOSITORY_SESSION = "repositorySession";
	static final String ATT_LOGIN_FORWARD = "loginForward";
	static final String ATT_USER_INFO = "userInfo";
	static final String ATT_NODE = "node";
	static final String ATT_DISPATCHER_REFERENCE = "reference";
	static final String ATT_VIRTUAL_REFERENCE = "ref";
	static final String ATT_VIRTUAL_TEMPLATE_REFERENCE = "vref";
	
	
}
