package offset.nodes.client.dialog.newnode.model;

import java.util.ResourceBundle;

import javax.swing.JPanel;

/**
 * One page of the dialog: a bundle key for its title and the panel that gathers its input.
 */
public class Step {
    
	private String name;
	private JPanel panel;
    ResourceBundle bundle;
    
    /**
     * Leaves name null, so getName fails until setName is called.
     */
    public Step(ResourceBundle bundle) {
    	this.bundle = bundle;
    }
    
	/**
	 * @param bundle
	 * @param name
	 * @param panel
	 */
	public Step(ResourceBundle bundle,String name, JPanel panel) {
		super();
		this.bundle = bundle;
		this.name = name;
		this.panel = panel;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		// Resolves the key on every call; use getKey for the raw key.
		return bundle.getString(name);
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the panel
	 */
	public JPanel getPanel() {
		return panel;
	}

	/**
	 * @param panel the panel to set
	 */
	public void setPanel(JPanel panel) {
		this.panel = panel;
	}

	/**
	 * @return the untranslated name key
	 */
	public String getKey() {
		return name;
	}

}
