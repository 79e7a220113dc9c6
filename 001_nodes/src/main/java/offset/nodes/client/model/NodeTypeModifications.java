/*
 * Plain holder for the node type definitions changed, added and removed in one edit, as three
 * separate arrays. Each array stays null until its setter is called.
 */
package offset.nodes.client.model;

import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeDefinition;

public class NodeTypeModifications {

	private NodeTypeDefinition[] m_modified;
	private NodeTypeDefinition[] m_added;
	private NodeTypeDefinition[] m_removed;

	public NodeTypeDefinition[] getModified() {
		return m_modified;
	}

	public void setModified(NodeTypeDefinition[] modified) {
		m_modified = modified;
	}

	public NodeTypeDefinition[] getAdded() {
		return m_added;
	}

	public void setAdded(NodeTypeDefinition[] added) {
		m_added = added;
	}

	public NodeTypeDefinition[] getRemoved() {
		return m_removed;
	}

	public void setRemoved(NodeTypeDefinition[] removed) {
		m_removed = removed;
	}
}
