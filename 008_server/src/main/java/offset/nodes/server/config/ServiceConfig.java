/*
 * Indexes service mappings by their id. A mapping whose id is already registered replaces the
 * earlier one, and unknown ids return null.
 */
package offset.nodes.server.config;

import java.util.HashMap;

import offset.nodes.server.servlet.ServiceMapping;

public class ServiceConfig {

	private HashMap<String, ServiceMapping> services = new HashMap<>();

	public void addServices(ServiceMapping[] serviceList) {
		for (ServiceMapping mapping : serviceList) {
			services.put(mapping.getId(), mapping);
		}
	}

	public ServiceMapping getService(String serviceId) {
		return services.get(serviceId);
	}

}
