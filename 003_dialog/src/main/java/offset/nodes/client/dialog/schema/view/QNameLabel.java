/*
 * A label that stands for a qualified name by showing an icon for its namespace prefix, with the
 * full prefix:localName as its tooltip. Icons are loaded on first use into a static map shared by
 * all instances, with one entry for each prefix the registry reports at that time.
 */
package offset.nodes.client.dialog.schema.view;

import java.util.HashMap;

import javax.jcr.RepositoryException;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import offset.nodes.client.model.SimpleNamespaceRegistry;
import offset.nodes.client.virtual.model.jcr.QName;

/**
 * A label that presents a qualified name and its qualifying prefix
 *
 */
@SuppressWarnings("serial")
public class QNameLabel extends JLabel {
	static HashMap<String,ImageIcon> namespaceIcons=null;
	
	String prefix;
	String localName;
	
	public QNameLabel(String prefix,String localName) throws RepositoryException {
		super();
		this.prefix=prefix;
		this.localName=localName;
		init();
	}

	public QNameLabel(QName name) throws RepositoryException {
		super();
		// The prefixed form "prefix:local" is split on the colon, so "nt:base" gives the prefix
		// "nt" and the local name "base".
		String[] prefixName=SimpleNamespaceRegistry.getInstance().toPrefixName(name).split(":");
		prefix=prefixName[0];
		localName=prefixName[1];
		init();
	}

	protected void init() throws RepositoryException {
		setIcon(getNamespaceIcon(prefix));
		setToolTipText(prefix+":"+localName);
	}
	
	protected ImageIcon getNamespaceIcon(String prefix) throws RepositoryException {
		if (namespaceIcons==null) {
			synchronized (QNameLabel.class) {
				namespaceIcons=new HashMap<String, ImageIcon>();
				for (String pf:SimpleNamespaceRegistry.getInstance().getPrefixes()) {
					// The resource path is built from the prefix, so "nt" loads ntNamespace.png
					// from the resources folder.
					namespaceIcons.put(pf,new ImageIcon(QNameLabel.class.getResource("/offset/nodes/client/view/resources/"+pf+"Namespace.png")));
				}
			}
		}
		// A prefix that was not registered when the map was built returns null, and the label then
		// shows no icon.
		return namespaceIcons.get(prefix);
	}
}
