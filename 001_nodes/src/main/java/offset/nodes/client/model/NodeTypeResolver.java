/*
 * Looks up a node type definition by its qualified name.
 */
package offset.nodes.client.model;

import offset.nodes.client.virtual.model.jcr.QName;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeDefinition;

public interface NodeTypeResolver {
	public NodeTypeDefinition get(QName nodeType);
}
