/*
 * Tests the client's node type definition classes in two ways. The first test parses a fixed XML
 * text of three node types with Jackrabbit's reader and then passes it through Jackrabbit's
 * writer, the client's NodeTypeReader, the client's NodeTypeWriter and Jackrabbit's reader again,
 * expecting definitions equal to the ones it began with. The second test builds a small type
 * hierarchy in code and checks that NodeTypes resolves inherited property and child node
 * definitions in the expected order. Both tests use the namespaces registry, and the types are
 * named in the EX namespace.
 */
package offset.nodes.client.virtual.model.jcr.nodetype;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import offset.nodes.client.model.NodeTypes;
import offset.nodes.client.model.SimpleNamespaceRegistry;
import offset.nodes.client.virtual.model.jcr.QName;

import org.apache.jackrabbit.core.nodetype.NodeTypeDef;
import org.junit.Test;

/**
 * Node type XML through Jackrabbit's and the client's readers and writers, and inherited
 * definitions through the NodeTypes resolver.
 */
public class NodeTypeReaderWriterTest {

    /**
     * The namespace of the ex prefix, used both in TYPES and in every QName made by type and
     * property.
     */
    static final String EX = "http://example.com/ex/1.0";

    /**
     * Three types that cover a mixin, several supertypes, multi-valued and single-valued
     * properties, value constraints and defaults (one with an escaped '&'), residual '*' property
     * and child definitions, and empty primaryItemName and defaultPrimaryType. ex:person lists
     * ex:tagged as a supertype.
     */
    static final String TYPES =
        "<nodeTypes xmlns:ex='" + EX + "' xmlns:nt='http://www.jcp.org/jcr/nt/1.0'"
        + " xmlns:mix='http://www.jcp.org/jcr/mix/1.0' xmlns:jcr='http://www.jcp.org/jcr/1.0'>"
        + "<nodeType name='ex:tagged' isMixin='true' hasOrderableChildNodes='false' primaryItemName=''>"
        + "  <propertyDefinition name='ex:tags' requiredType='String' autoCreated='false' mandatory='false'"
        + "      onParentVersion='COPY' protected='false' multiple='true'>"
        + "    <valueConstraints><valueConstraint>red</valueConstraint><valueConstraint>green</valueConstraint></valueConstraints>"
        + "    <defaultValues><defaultValue>red</defaultValue><defaultValue>green</defaultValue></defaultValues>"
        + "  </propertyDefinition>"
        + "</nodeType>"
        + "<nodeType name='ex:document' isMixin='false' hasOrderableChildNodes='true' primaryItemName='ex:body'>"
        + "  <supertypes><supertype>nt:hierarchyNode</supertype><supertype>mix:referenceable</supertype></supertypes>"
        + "  <propertyDefinition name='ex:body' requiredType='String' autoCreated='true' mandatory='true'"
        + "      onParentVersion='VERSION' protected='true' multiple='false'>"
        + "    <defaultValues><defaultValue>empty &amp; new</defaultValue></defaultValues>"
        + "  </propertyDefinition>"
        + "  <propertyDefinition name='ex:rank' requiredType='Long' autoCreated='false' mandatory='false'"
        + "      onParentVersion='IGNORE' protected='false' multiple='false'>"
        + "    <valueConstraints><valueConstraint>[0,100]</valueConstraint></valueConstraints>"
        + "  </propertyDefinition>"
        + "  <propertyDefinition name='ex:author' requiredType='Reference' autoCreated='false' mandatory='false'"
        + "      onParentVersion='COPY' protected='false' multiple='false'>"
        + "    <valueConstraints><valueConstraint>ex:person</valueConstraint></valueConstraints>"
        + "  </propertyDefinition>"
        + "  <propertyDefinition name='*' requiredType='undefined' autoCreated='false' mandatory='false'"
        + "      onParentVersion='COPY' protected='false' multiple='false'/>"
        + "  <childNodeDefinition name='ex:section' defaultPrimaryType='ex:document' autoCreated='false'"
        + "      mandatory='false' onParentVersion='COPY' protected='false' sameNameSiblings='true'>"
        + "    <requiredPrimaryTypes><requiredPrimaryType>ex:document</requiredPrimaryType>"
        + "      <requiredPrimaryType>mix:referenceable</requiredPrimaryType></requiredPrimaryTypes>"
        + "  </childNodeDefinition>"
        + "  <childNodeDefinition name='*' defaultPrimaryType='' autoCreated='false'"
        + "      mandatory='false' onParentVersion='ABORT' protected='false' sameNameSiblings='false'>"
        + "    <requiredPrimaryTypes><requiredPrimaryType>nt:base</requiredPrimaryType></requiredPrimaryTypes>"
        + "  </childNodeDefinition>"
        + "</nodeType>"
        + "<nodeType name='ex:person' isMixin='false' hasOrderableChildNodes='false' primaryItemName=''>"
        + "  <supertypes><supertype>nt:base</supertype><supertype>ex:tagged</supertype></supertypes>"
        + "</nodeType>"
        + "</nodeTypes>";

    /**
     * Both maps must agree, so toPrefix is made by inverting toURI rather than filled by hand.
     */
    static SimpleNamespaceRegistry namespaces() {
        HashMap<String, String> toURI = new HashMap<String, String>();
        // Registers the empty prefix with the empty URI, so names without a prefix can be mapped
        // both ways.
        toURI.put("", "");
        toURI.put("ex", EX);
        toURI.put("nt", "http://www.jcp.org/jcr/nt/1.0");
        toURI.put("mix", "http://www.jcp.org/jcr/mix/1.0");
        toURI.put("jcr", "http://www.jcp.org/jcr/1.0");
        HashMap<String, String> toPrefix = new HashMap<String, String>();
        for (String prefix : toURI.keySet()) {
            toPrefix.put(toURI.get(prefix), prefix);
        }
        return new SimpleNamespaceRegistry(toURI, toPrefix);
    }

    /**
     * Jackrabbit writer, client reader, client writer, Jackrabbit reader: Jackrabbit sees the same
     * definitions it wrote.
     */
    @Test
    public void roundTripThroughJackrabbit() throws Exception {
        SimpleNamespaceRegistry namespaces = namespaces();
        NodeTypeDef[] expected = org.apache.jackrabbit.core.nodetype.xml.NodeTypeReader.read(
            new ByteArrayInputStream(TYPES.getBytes("UTF-8")));

        ByteArrayOutputStream jackrabbitXml = new ByteArrayOutputStream();
        // The client reader reads Jackrabbit's own output, not TYPES directly.
        org.apache.jackrabbit.core.nodetype.xml.NodeTypeWriter.write(jackrabbitXml, expected, namespaces);
        NodeTypeDefinition[] definitions = NodeTypeReader.read(new ByteArrayInputStream(jackrabbitXml.toByteArray()));
        ByteArrayOutputStream clientXml = new ByteArrayOutputStream();
        NodeTypeWriter.write(clientXml, definitions, namespaces);
        NodeTypeDef[] actual = org.apache.jackrabbit.core.nodetype.xml.NodeTypeReader.read(
            new ByteArrayInputStream(clientXml.toByteArray()));

        // Compares element by element in order, so the client reader and writer must keep every
        // type, its order and each of its attributes.
        assertArrayEquals(expected, actual);
    }

    /**
     * NodeTypes keeps clones of the definitions; they still find inherited definitions, a
     * supertype reached twice counts once and an unknown supertype is skipped.
     */
    @Test
    public void inheritedDefinitionsThroughResolver() throws Exception {
        // titled has no supertypes, so it only has its own title property.
        NodeTypeDefinition titled = type("titled", new QName[0], property("title"));
        // nt:hierarchyNode is not among the definitions given to NodeTypes, so the resolver must
        // skip it.
        NodeTypeDefinition document = type("document",
            new QName[] {titled.getName(), QName.NT_HIERARCHY_NODE}, property("body"));
        NodeDefinition section = new NodeDefinition();
        section.setName(new QName(EX, "section"));
        document.setChildNodeDefs(new NodeDefinition[] {section});
        // report reaches titled twice: once directly and once through document.
        NodeTypeDefinition report = type("report",
            new QName[] {document.getName(), titled.getName()}, property("author"));

        NodeTypes types = new NodeTypes(new NodeTypeDefinition[] {titled, document, report});
        NodeTypeDefinition resolved = types.get(report.getName());

        // The order is the type's own definitions first, then each supertype's in turn. Traced:
        // report declares author; document gives body and, through titled, title; the direct
        // titled adds nothing new. The result is author, body, title. Freshly made definitions
        // with the same names must compare equal.
        assertArrayEquals(new PropertyDefinition[] {property("author"), property("body"), property("title")},
            resolved.getPropertyDefinitions());
        // Child node definitions are inherited as well; report gets document's section.
        assertArrayEquals(new NodeDefinition[] {section}, resolved.getChildNodeDefinitions());
        // The declared list still holds only author; the inherited definitions are not added to
        // it.
        assertEquals(1, resolved.getDeclaredPropertyDefinitions().length);
    }

    /**
     * Builds a type with the given supertypes and exactly one declared property.
     */
    static NodeTypeDefinition type(String name, QName[] supertypes, PropertyDefinition property) {
        NodeTypeDefinition type = new NodeTypeDefinition();
        type.setName(new QName(EX, name));
        type.setSupertypes(supertypes);
        type.setPropertyDefs(new PropertyDefinition[] {property});
        return type;
    }

    /**
     * Builds a property definition with only its name set, in the EX namespace.
     */
    static PropertyDefinition property(String name) {
        PropertyDefinition property = new PropertyDefinition();
        property.setName(new QName(EX, name));
        return property;
    }
}
