package offset.nodes.client.dialog.newnode.model;

import java.util.ResourceBundle;

/**
 * Display name and description are not stored but looked up in the bundle as contentType.<id>.name
 * and contentType.<id>.description, so the id doubles as a bundle key.
 */
public class ContentType {
	
	private String extension;
	private String id;
	public ContentType(String extension, String id, String mimeType, ResourceBundle bundle) {
		super();
		this.extension = extension;
		this.id = id;
		this.mimeType = mimeType;
		this.bundle = bundle;
	}
	/**
	 * @return the extension
	 */
	public String getExtension() {
		return extension;
	}
	/**
	 * @param extension the extension to set
	 */
	public void setExtension(String extension) {
		this.extension = extension;
	}
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	private ResourceBundle bundle;
	/**
	 * @return the bundle
	 */
	public ResourceBundle getBundle() {
		return bundle;
	}
	/**
	 * @param bundle the bundle to set
	 */
	public void setBundle(ResourceBundle bundle) {
		this.bundle = bundle;
	}
	public String getName() {
		// For id "tiff" the key is contentType.tiff.name; a missing key throws instead of
		// returning null.
		return getBundle().getString("contentType." + getId() + ".name");
	}
	/**
	 * Shown directly in list and combo box renderers, so this goes through the bundle too.
	 */
	public String toString() {
		return getName();
	}
	
	public String getDescription() {
		return getBundle().getString("contentType." + getId() + ".description");
	}
	/**
	 * @return the mimeType
	 */
	public String getMimeType() {
		return mimeType;
	}
	/**
	 * @param mimeType the mimeType to set
	 */
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
	String mimeType;
}
