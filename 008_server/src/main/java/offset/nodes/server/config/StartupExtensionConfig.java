/*
 * Gathers repository startup extensions from all modules in the order they are added. Nothing
 * checks for duplicates, and the getter returns the live list.
 */
package offset.nodes.server.config;

import java.util.ArrayList;
import java.util.Collection;

import offset.nodes.server.model.RepositoryStartupExtension;

public class StartupExtensionConfig {

	Collection<RepositoryStartupExtension> startupExtensions = new ArrayList<>();

	public void addStartupExtensions(Collection<RepositoryStartupExtension> extensions) {
		startupExtensions.addAll(extensions);
	}

	public Collection<RepositoryStartupExtension> getStartupExtensions() {
		return startupExtensions;
	}
	
}
