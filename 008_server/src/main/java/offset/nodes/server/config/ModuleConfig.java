/*
 * Spring bean that merges one module's configuration into the shared NodesConfig. Spring injects
 * the pieces through the setters and then calls afterPropertiesSet, which hands each non-null
 * piece to the matching section of nodesConfig. Several such beans can target the same
 * NodesConfig, each adding its own part, and any property left unset is skipped. nodesConfig must
 * be injected whenever any other property is set, or afterPropertiesSet throws
 * NullPointerException.
 */
package offset.nodes.server.config;

import java.util.Collection;
import java.util.HashMap;

import offset.nodes.server.controller.contentType.ContentTypeMapper;
import offset.nodes.server.model.RepositoryStartupExtension;
import offset.nodes.server.servlet.ServiceContainer;
import offset.nodes.server.view.component.applet.AppletJarConfigElement;

import org.springframework.beans.factory.InitializingBean;

public class ModuleConfig implements InitializingBean {

	NodesConfig nodesConfig;
	Collection<ServiceContainer> services;
	Collection<RepositoryStartupExtension> startupExtensions;
	Collection<ContentTypeMapper> contentTypeMappers;
	HashMap<String, HashMap<String, String>> navigations;
	Collection<AppletJarConfigElement> appletJars;
	String clientConfigFile;
	
	public void setNodesConfig(NodesConfig nodesConfig) {
		this.nodesConfig = nodesConfig;
	}
	
	public void setServices(Collection<ServiceContainer> services) {
		this.services = services;
	}
	
	public void setStartupExtensions(Collection<RepositoryStartupExtension> startupExtensions) {
		this.startupExtensions = startupExtensions;
	}
	
	public void setContentTypeMappers(Collection<ContentTypeMapper> contentTypeMappers) {
		this.contentTypeMappers = contentTypeMappers;
	}
	
	public void setNavigations(HashMap<String, HashMap<String, String>> navigations) {
		this.navigations = navigations;
	}
	
	public void setAppletJars(Collection<AppletJarConfigElement> appletJars) {
		this.appletJars = appletJars;
	}
	
	public void setClientConfigFile(String clientConfigFile) {
		this.clientConfigFile = clientConfigFile;
	}
	
	@Override
	public void afterPropertiesSet() throws Exception {
		if (services != null) {
			// Each container contributes its own mapping array; a mapping whose id is already
			// registered, even from another module, replaces the earlier one.
			for (ServiceContainer container : services) {
				nodesConfig.getServiceConfig().addServices(container.getServiceMappings());
			}
		}
		if (startupExtensions != null) {
			nodesConfig.getStartupExtensionConfig().addStartupExtensions(startupExtensions);
		}
		if (contentTypeMappers != null) {
			nodesConfig.getContentTypeMapperConfig().addContentTypeMappers(contentTypeMappers);
		}
		if (navigations != null) {
			// Navigations merge per page, so a later module overrides single forward names without
			// discarding the page's other entries.
			nodesConfig.getNavigationConfig().addNavigations(navigations);
		}
		if (appletJars != null) {
			nodesConfig.getAppletJarConfig().addJarConfigs(appletJars);
		}
		// Each module contributes at most one client configuration file.
		if (clientConfigFile != null) {
			nodesConfig.getClientConfig().addClientConfigFile(clientConfigFile);
		}
			
		
	}

}
