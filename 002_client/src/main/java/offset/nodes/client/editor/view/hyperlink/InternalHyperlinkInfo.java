/*
 * Value object whose four strings are set by the constructor and read through getters. No setters
 * exist, but the fields are package-private and can still be changed within this package.
 */
package offset.nodes.client.editor.view.hyperlink;

public class InternalHyperlinkInfo {

	public InternalHyperlinkInfo(String reference, String path, String value,
			String valueProperty) {
		super();
		this.reference = reference;
		this.path = path;
		this.value = value;
		this.valueProperty = valueProperty;
	}

	String reference;
	String path;
	String value;
	String valueProperty;

	public String getReference() {
		return reference;
	}

	public String getPath() {
		return path;
	}

	public String getValue() {
		return value;
	}

	public String getValueProperty() {
		return valueProperty;
	}

}
