/*
 * Process-wide holder for the configuration sections that modules contribute. Each section is
 * created once with the holder, and its getter always returns that same object. ModuleConfig beans
 * write into these sections, and other code reads from them.
 */
package offset.nodes.server.config;

public class NodesConfig {

	private static NodesConfig instance = null;

	ServiceConfig serviceConfig = new ServiceConfig();
	StartupExtensionConfig startupExtensionConfig = new StartupExtensionConfig();
	ContentTypeMapperConfig contentTypeMapperConfig = new ContentTypeMapperConfig();
	NavigationConfig navigationConfig = new NavigationConfig();
	AppletJarConfig appletJarConfig = new AppletJarConfig();
	ClientConfig clientConfig = new ClientConfig();
	
	/**
	 * Creates the shared instance on the first call and returns it on every later call.
	 */
	public static NodesConfig getInstance() {
		if (instance == null) {
			instance = new NodesConfig();
		}
		return instance;
	}
	
	public ServiceConfig getServiceConfig() {
		return serviceConfig;
	}
	
	public StartupExtensionConfig getStartupExtensionConfig() {
		return startupExtensionConfig;
	}

	public ContentTypeMapperConfig getContentTypeMapperConfig() {
		return contentTypeMapperConfig;
	}

	public NavigationConfig getNavigationConfig() {
		return navigationConfig;
	}

	public AppletJarConfig getAppletJarConfig() {
		return appletJarConfig;
	}

	public ClientConfig getClientConfig() {
		return clientConfig;
	}
	
	
	
}
