package offset.nodes.client.model;

import java.io.Serializable;

/**
 * Serializable pairing of a node type name with its icon bytes, stored as given.
 */
public class NodeTypeIcon implements Serializable {

	String nodeType;
	byte[] icon;
	
	public NodeTypeIcon(String nodeType, byte[] icon) {
		this.nodeType = nodeType;
		this.icon = icon;
	}
	
	public String getNodeType() {
		return nodeType;
	}

	public byte[] getIcon() {
		return icon;
	}
}
