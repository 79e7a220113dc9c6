package offset.nodes.server.core.services;

import java.util.HashMap;

import javax.jcr.NamespaceException;
import javax.jcr.RepositoryException;

import offset.nodes.client.editor.model.messages.TemplateInformation;
import offset.nodes.client.virtual.model.SimpleQuery;
import offset.nodes.client.virtual.model.jcr.QName;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeDefinition;
import offset.nodes.client.virtual.model.jcr.nodetype.PropertyDefinition;
import offset.nodes.server.model.ServerNamespaceRegistry;

import org.apache.jackrabbit.core.nodetype.NodeDef;
import org.apache.jackrabbit.core.nodetype.NodeTypeDef;
import org.apache.jackrabbit.core.nodetype.PropDef;
import org.apache.jackrabbit.spi.Name;

/**
 * Creates template information for multiples.
 * 
 */
public class TemplateInformationCreator {

  ServerNamespaceRegistry namespaces;
  HashMap<String, NodeTypeDef> nodeTypes;
  TemplateUsageDetector templateUsageDetector;
  HashMap<String, String> secondaryQueries;

  public TemplateInformationCreator(ServerNamespaceRegistry namespaces,
      HashMap<String, NodeTypeDef> nodeTypes, String transformation,
      HashMap<String, String> secondaryQueries) {
    this.namespaces = namespaces;
    this.nodeTypes = nodeTypes;
    this.secondaryQueries = secondaryQueries;
    templateUsageDetector = new TemplateUsageDetector( transformation );
  }

  /**
   * Creates template information for the given node type. The key of the
   * resulting map is the path for which this template information is
   * meant, e.g. /nodes/voucherPositions (/nodes is the root of the virtual
   * path).
   * @param nodeTypeName
   * @return
   */
  public HashMap<String, TemplateInformation> createTemplateInformation(
      String nodeTypeName)
  throws Exception {
    HashMap<String, TemplateInformation> result =
      new HashMap<String, TemplateInformation>();
    // The primary type is added under its own name as its path, and is never treated as multiple.
    addNodeTypeInformation( result, nodeTypeName, nodeTypeName, false );

    for(String secondaryQueryRoot :
      templateUsageDetector.getSecondaryQueryRoots() ) {
      // Each secondary root contributes the type after its last slash, e.g. /text/nodes:text gives
      // nodes:text, under the full root as path.
      addNodeTypeInformation( result,
          secondaryQueryRoot.substring( secondaryQueryRoot.lastIndexOf( "/" )
              +1 ), secondaryQueryRoot, isMultiple( secondaryQueryRoot,
              nodeTypeName ) );
    }
    return result;
  }

  protected Name getPrimaryType( NodeDef child ) {
    if(child.getDefaultPrimaryType() != null ) {
      return child.getDefaultPrimaryType();
    }
    // Without a default primary type the first required primary type is used; an empty array
    // throws here.
    return child.getRequiredPrimaryTypes()[0];
  }

  /**
   * Adds the information of the node type and its children, properties and
   * supertypes to result, for each path that has a template.
   * @param result
   * @param nodeTypeName
   * @param path
   * @param occursMultiple
   * @throws NamespaceException
   * @throws RepositoryException
   */
  protected void addNodeTypeInformation(
      HashMap<String, TemplateInformation> result, String nodeTypeName,
      String path, boolean occursMultiple)
  throws NamespaceException, RepositoryException, Exception{

    //skip paths without a template
    if( !templateUsageDetector.isUsed(path) ) {
      return;
    }

    NodeTypeDef nodeTypeDef = nodeTypes.get( nodeTypeName );
    NodeTypeDefinition nodeTypeDefinition =
      ToNodeTypeDefinitionConverter.convert( nodeTypeDef );
    result.put( path, new TemplateInformation(
        path, nodeTypeDefinition, occursMultiple ) );

    NodeDef[] children = nodeTypeDef.getChildNodeDefs();
    String typeName = null;

    for(int i = 0;i < children.length; i++) {
      typeName = namespaces.getPrefix(
          getPrimaryType( children[i] ).getNamespaceURI() ) + ":" +
        getPrimaryType( children[i] ).getLocalName();
      String name = null;

      // A wildcard child name is replaced by the child's type name, so its path segment reads like
      // prefix:type rather than the wildcard.
      if( children[i].getName().getNamespaceURI().equals( QName.ANY_NAME.
          getNamespaceURI() ) && children[i].getName().getLocalName().
          equals( QName.ANY_NAME.getLocalName() ) ) {
        name = typeName;
      } else {
        name = namespaces.getPrefix(
            children[i].getName().getNamespaceURI() ) + ":" +
          children[i].getName().getLocalName();
      }
      String childPath = path + "/" + name;
      // The child counts as multiple exactly when its definition allows same-name siblings.
      addNodeTypeInformation( result, typeName, childPath,
          children[i].allowsSameNameSiblings() );
    }


    PropertyDefinition[] properties =
      nodeTypeDefinition.getDeclaredPropertyDefinitions();
    for(int i = 0;i < properties.length; i++) {
      String name = path + "/@" +
        namespaces.getPrefix( properties[i].getName().getNamespaceURI() ) +
        ":" + properties[i].getName().getLocalName();

      // Properties use the path form path/@prefix:local and are added only when a template matches
      // that exact string.
      if( !templateUsageDetector.isUsed(name) ) {
        continue;
      }
      result.put( name, new TemplateInformation( name,
          properties[i], false ) );
    }

    // Supertypes are merged in at the same path; the type's own entry for that path is kept.
    TemplateInformation ownInformation = result.get( path );
    for(Name superType : nodeTypeDef.getSupertypes() ) {
      addNodeTypeInformation( result, namespaces.toPrefixName( superType ),
          path, occursMultiple );
    }
    result.put( path, ownInformation );
  }

  /**
   * Retrieves the multiplicity of a secondary query.
   * @param secondaryQueryRoot the secondary query path, e.g. /text/nodes:text
   * @param primaryNodeTypeName
   * @return
   */
  protected boolean isMultiple(String secondaryQueryRoot,
      String primaryNodeTypeName) {
    //e.g. /text/nodes:text => text
    String secondaryQueryKey = secondaryQueryRoot.substring( 1,
        secondaryQueryRoot.substring( 1 ).indexOf( "/" ) + 1 );
    String secondaryQuery = secondaryQueries.get( secondaryQueryKey );
    if( secondaryQuery == null ) {
      //this happens if this property should not be displayed/edited
      //e.g. executing a search and have a directobject property mapped
      return true;
    }
    SimpleQuery query = new SimpleQuery( secondaryQuery );

    //the secondary query has a reference on the primary node
    //=> check the accordingly property on the node
    if( query.getReferenceDirection() == 2 ) {
      String secondaryQueryReferenceProperty =
        query.getReferenceProperty();
      NodeTypeDef nodeTypeDef = nodeTypes.get( primaryNodeTypeName );

      for(PropDef propertyDefinition : nodeTypeDef.getPropertyDefs() ) {
        if( namespaces.toPrefixName( propertyDefinition.getName() ).equals(
            secondaryQueryReferenceProperty ) ) {
          return propertyDefinition.isMultiple();
        }
      }
      // Only direct supertypes are searched, one level deep; a supertype missing from nodeTypes
      // throws a NullPointerException.
      for(Name supertype : nodeTypeDef.getSupertypes() ) {
        String supertypeName = namespaces.toPrefixName( supertype );
        nodeTypeDef = nodeTypes.get( supertypeName );

        for(PropDef propertyDefinition : nodeTypeDef.getPropertyDefs() ) {
          if( namespaces.toPrefixName( propertyDefinition.getName() ).equals(
              secondaryQueryReferenceProperty ) ) {
            return propertyDefinition.isMultiple();
          }
        }
      }

      //In this case the property in the secondary query is referenced
      //from the nodes result set. As the secondary query itself does not
      //have to return anything no cardinality information could be retrieved
      //
      // <nodes:query direction="primary">/vouchers/[@primary/nodes:vouchers[position()=1]]</nodes:query>
      // with
      // <nodes:lets>
      //   <nodes:let name="vouchers">
      //     <nodes:vouchers type="nodes:vouchers">/vouchers</nodes:vouchers>
      //   </nodes:let>
      // </nodes:lets>
    } else {//check if the secondary query result has the type oneToOne
      String secondaryNodeType = query.getNodeType();

      for(Name supertype : nodeTypes.get( secondaryNodeType ).
          getSupertypes() ) {
        // A result type inheriting nodes:oneToOne directly yields a single value; every other case
        // counts as multiple.
        if( "nodes:oneToOne".equals( namespaces.toPrefixName( supertype ) ) )
          return false;
      }
    }
    return true;
  }

  protected String getSecondaryQueryReferenceProperty(
      String secondaryQuery) {
    String filter = secondaryQuery.substring( secondaryQuery.lastIndexOf( "[" )+1,
        secondaryQuery.lastIndexOf( "]" ) );
    // Skips "primary" and the two characters that follow it, then reads up to the next ")"; the
    // filter must contain both, or the substring calls throw.
    int start = filter.indexOf( "primary" ) + "primary".length() + 2; //+2 => / and other character
    String reference = filter.substring( start,
        filter.indexOf( ")",start ) );
    return reference;
  }
}
