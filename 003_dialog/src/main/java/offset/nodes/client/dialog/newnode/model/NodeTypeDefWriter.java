/*
 * Renders node type definitions as text through NodeTypeWriter with the shared namespace registry,
 * but only when toString is called.
 */
package offset.nodes.client.dialog.newnode.model;

import java.io.ByteArrayOutputStream;

import offset.nodes.client.model.SimpleNamespaceRegistry;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeDefinition;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeWriter;

public class NodeTypeDefWriter {
	
	/**
	 * @param definitions
	 */
	public NodeTypeDefWriter(NodeTypeDefinition[] definitions) {
		super();
		this.definitions = definitions;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Any write failure is printed, and toString then returns null instead of text.
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			NodeTypeWriter.write(buf, definitions, SimpleNamespaceRegistry.getInstance());
			// The bytes are decoded with the platform default charset.
			return buf.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	NodeTypeDefinition[] definitions;
}
