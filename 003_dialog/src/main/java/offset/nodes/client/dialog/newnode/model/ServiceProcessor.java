/*
 * A Processor base that keeps the service URL and parent path given at construction, so subclasses
 * can read them back in process() through the getters.
 */
package offset.nodes.client.dialog.newnode.model;

import java.net.URL;

public abstract class ServiceProcessor extends Processor {
	private URL service;
	private String path;
	
	public ServiceProcessor(URL service, String path) {
		super();
		this.service = service;
		this.path = path;
	}
	/**
	 * @return the service
	 */
	public URL getService() {
		return service;
	}
	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}

}
