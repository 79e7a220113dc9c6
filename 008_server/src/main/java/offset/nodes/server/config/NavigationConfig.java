/*
 * Resolves an action name plus a forward name to a Struts ActionForward. It builds the forward
 * from a "path" or "path:redirect" string merged in from module configurations, and returns null
 * when either name is unknown.
 */
package offset.nodes.server.config;

import java.util.HashMap;

import org.apache.struts.action.ActionForward;

public class NavigationConfig {

	HashMap<String, HashMap<String, String>> navigations = new HashMap<>();

	/**
	 * For a page already present, entries are copied one by one and later values win. A new page
	 * stores the caller's inner map itself, so later merges into that page also write into the
	 * caller's map.
	 */
	public void addNavigations(HashMap<String, HashMap<String, String>> navigationItems) {
		for (String page : navigationItems.keySet()) {
			if (navigations.containsKey(page)) {
				HashMap<String, String> pageNavigations = navigations.get(page);
				for (String key : navigationItems.get(page).keySet()) {
					pageNavigations.put(key, navigationItems.get(page).get(key));
				}
			} else {
				navigations.put(page, navigationItems.get(page));
			}
		}
	}

	public ActionForward getActionForward(String action, String name) {
		final String DELIMITER = ":";
		HashMap<String, String> actionForwards = navigations.get(action);
		if (actionForwards == null) {
			return null;
		}
		String actionForward = actionForwards.get(name);
		if (actionForward == null) {
			return null;
		}
		String path = actionForward;
		boolean redirect = false;
		// For example "/edit.do:true" gives path "/edit.do" with redirect true; any text after the
		// colon other than "true" (in any case) gives false.
		if (actionForward.indexOf(DELIMITER) >= 0) {
			String[] components = actionForward.split(DELIMITER);
			path = components[0];
			redirect = Boolean.valueOf(components[1]);
		}
		return new ActionForward(name, path, redirect);
	}
}
