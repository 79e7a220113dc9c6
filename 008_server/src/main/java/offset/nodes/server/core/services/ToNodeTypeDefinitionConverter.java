/*
 * Converts one Jackrabbit NodeTypeDef into the client-side NodeTypeDefinition by a round trip
 * through XML: NodeTypeWriter serializes it into an in-memory buffer using the shared
 * SimpleNamespaceRegistry, and NodeTypeReader parses those bytes back into definitions.
 */
package offset.nodes.server.core.services;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import offset.nodes.client.model.SimpleNamespaceRegistry;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeDefinition;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeReader;

import org.apache.jackrabbit.core.nodetype.NodeTypeDef;
import org.apache.jackrabbit.core.nodetype.xml.NodeTypeWriter;

/**
 * Converts a Jackrabbit NodeTypeDef to a NodeTypeDefinition.
 * 
 */
public class ToNodeTypeDefinitionConverter {

  public static NodeTypeDefinition convert(NodeTypeDef nodeTypeDef)
  throws Exception {
    NodeTypeDefinition result = null;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    SimpleNamespaceRegistry namespaces =
      SimpleNamespaceRegistry.getInstance();
    NodeTypeDef[] nodeTypes = new NodeTypeDef[]{ nodeTypeDef };
    NodeTypeWriter.write( out, nodeTypes, namespaces );
    NodeTypeDefinition[] definitions =
      NodeTypeReader.read( new ByteArrayInputStream(
          out.toByteArray() ) );
    // If the reader yields no definitions, null is returned, so callers have to handle a null
    // result.
    if( definitions.length > 0 ) {
      result = definitions[0];
    }
    return result;
  }
}
