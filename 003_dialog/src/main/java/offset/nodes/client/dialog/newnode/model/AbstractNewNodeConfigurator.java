package offset.nodes.client.dialog.newnode.model;

import java.net.URL;
import java.util.ResourceBundle;

import offset.nodes.client.config.PositionableAdditionalElement;

/**
 * Base for configurators that contribute one object type to the new node dialog; init stores the
 * target path and the two URLs that subclasses read when building their processor.
 */
public abstract class AbstractNewNodeConfigurator implements NewNodeConfigurator , PositionableAdditionalElement {
	
	String path;
    URL repository;
    URL service;
    
    /* (non-Javadoc)
	 * @see offset.nodes.client.dialog.newnode.model.NewNodeConfigurator#init(java.lang.String, java.net.URL, java.net.URL)
	 */
    @Override
	public void init(String path,URL repository,URL service) {
    	this.path = path;
    	this.repository = repository;
    	this.service = service;
    }
    
    /**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @return the repository
	 */
	public URL getRepository() {
		return repository;
	}

	/**
	 * @return the service
	 */
	public URL getService() {
		return service;
	}

	/**
	 * @return the bundle
	 */
	public ResourceBundle getBundle() {
		return bundle;
	}

	/**
	 * Loaded once per instance at construction from the dialog bundle; every key passed to
	 * ObjectType and Step here must exist in that bundle, or the lookup throws
	 * MissingResourceException.
	 */
	ResourceBundle bundle = ResourceBundle.getBundle("offset.nodes.client.dialog.view.DialogBundle");
    
    /**
	 * @return the insertBefore
	 */
	public Object getInsertBefore() {
		return insertBefore;
	}


	/**
	 * @param insertBefore the insertBefore to set
	 */
	public void setInsertBefore(Object insertBefore) {
		this.insertBefore = insertBefore;
	}


	// position relative to the element with the given insertBefore id
    Object insertBefore = null;
}
