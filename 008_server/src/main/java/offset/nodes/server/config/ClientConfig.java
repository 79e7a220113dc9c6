/*
 * Keeps client configuration file names in the order modules add them. Duplicates are kept, and
 * the getter hands out the live internal list.
 */
package offset.nodes.server.config;

import java.util.ArrayList;
import java.util.Collection;

public class ClientConfig {

	private Collection<String> clientConfigFiles = new ArrayList<>();
	
	public void addClientConfigFile(String configFile) {
		clientConfigFiles.add(configFile);
	}

	public Collection<String> getClientConfigFiles() {
		return clientConfigFiles;
	}
}
