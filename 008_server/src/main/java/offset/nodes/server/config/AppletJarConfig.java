/*
 * Registry of applet jar settings keyed by each element's name. A later element with the same name
 * replaces the earlier one, and lookups of unknown names return null.
 */
package offset.nodes.server.config;

import java.util.Collection;
import java.util.HashMap;

import offset.nodes.server.view.component.applet.AppletJarConfigElement;

public class AppletJarConfig {

	HashMap<String, AppletJarConfigElement> configMap = new HashMap<>();
	
	public void addJarConfigs(Collection<AppletJarConfigElement> jarConfigs) {
		for (AppletJarConfigElement appletJarConfig : jarConfigs) {
			configMap.put(appletJarConfig.getName(), appletJarConfig);
		}
		
	}
	public synchronized AppletJarConfigElement getAppletJarConfigElement(String name) {
		return configMap.get(name);
	}

}
