/*
 * Builds a small template tree in memory, writes it with TemplateDefinitionWriter into a Swing
 * PlainDocument, then parses the document text with TemplateDefinitionReader and checks the tree
 * it reads back, field by field. One NodeTypes instance is built from a single definition and
 * shared by the folder and the reader, so the folder's node type can be resolved again when the
 * XML is read. The tree covers nesting, a leaf page and a template reference: a template root with
 * two children, a folder that holds one page, followed by the reference.
 */
package offset.nodes.client.vdialog.model.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.text.PlainDocument;
import javax.swing.tree.DefaultMutableTreeNode;

import offset.nodes.client.model.NodeTypes;
import offset.nodes.client.virtual.model.jcr.QName;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeDefinition;

import org.junit.Test;

/**
 * TemplateDefinitionWriter to TemplateDefinitionReader: an edited template tree is read back with
 * the same shape, siblings side by side, and with the uuids that let the server update the stored
 * nodes.
 */
public class TemplateDefinitionRoundTripTest {

    @Test
    public void templateTreeSurvivesWriteAndRead() throws Exception {
        // Only the name of the definition is set; the node type read back is compared by this
        // QName alone, not as the same instance.
        NodeTypeDefinition book = new NodeTypeDefinition();
        book.setName(new QName("http://offset.nodes.com/data/1.0", "book"));
        NodeTypes types = new NodeTypes(new NodeTypeDefinition[] {book});

        // The root carries both a name and a uuid, and both are checked after reading.
        TemplateNode template = new TemplateNode();
        template.setName("books");
        template.setUuid("t-uuid");
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(template);

        // The folder takes its name from the data:title property and has no fixed name. It is read
        // back as a PathNode of type TYPE_VIRTUAL_FOLDER, so the checks below cast to PathNode.
        FolderNode folder = new FolderNode();
        folder.setUuid("f-uuid");
        folder.setRepresentationUuid("fr-uuid");
        folder.setQuery("data:book");
        folder.setNodeType(types.get(book.getName()));
        folder.setNameProperty("data:title");
        DefaultMutableTreeNode folderNode = new DefaultMutableTreeNode(folder);
        root.add(folderNode);

        // The page has a fixed name and a uuid but no representation uuid. It sits under the
        // folder, so nesting below the root is checked too.
        PageNode page = new PageNode();
        page.setName("index");
        page.setUuid("p-uuid");
        folderNode.add(new DefaultMutableTreeNode(page));

        // The reference is added to the root after the folder, so the root has two children, and
        // their order is checked below.
        TemplateReferenceNode reference = new TemplateReferenceNode();
        reference.setUuid("r-uuid");
        reference.setRepresentationUuid("rr-uuid");
        reference.setTemplatePath("/templates/chapter");
        root.add(new DefaultMutableTreeNode(reference));

        // The writer prints into the document; its full text, from 0 to its length, is the XML
        // string given to the reader.
        PlainDocument document = new PlainDocument();
        new TemplateDefinitionWriter(document).print(root);
        TemplateDefinitionReader reader = new TemplateDefinitionReader(types);
        reader.parse(document.getText(0, document.getLength()));
        DefaultMutableTreeNode read = reader.getRoot();

        // getRoot returns the tree the parse built, with the TemplateNode as its user object.
        TemplateNode readTemplate = (TemplateNode) read.getUserObject();
        assertEquals("books", readTemplate.getName());
        assertEquals("t-uuid", readTemplate.getUuid());
        assertEquals(2, read.getChildCount());

        // Child order is kept: index 0 must be the folder that was added first.
        DefaultMutableTreeNode readFolderNode = (DefaultMutableTreeNode) read.getChildAt(0);
        PathNode readFolder = (PathNode) readFolderNode.getUserObject();
        assertEquals(AbstractTemplateNode.TYPE_VIRTUAL_FOLDER, readFolder.getType());
        assertEquals("f-uuid", readFolder.getUuid());
        assertEquals("fr-uuid", readFolder.getRepresentationUuid());
        assertEquals("data:book", readFolder.getQuery());
        // QName comparison, so the type was found again through the NodeTypes instance passed to
        // the reader.
        assertEquals(book.getName(), readFolder.getNodeType().getName());
        assertEquals("data:title", readFolder.getNameProperty());

        // Exactly one child, the page, so it stayed under the folder and was not lifted to the
        // root.
        assertEquals(1, readFolderNode.getChildCount());
        PageNode readPage = (PageNode) ((DefaultMutableTreeNode) readFolderNode.getChildAt(0))
            .getUserObject();
        assertEquals("index", readPage.getName());
        assertEquals("p-uuid", readPage.getUuid());

        // Index 1 is the reference. The instanceof check comes before the casts so that a wrong
        // kind fails with an assertion, not a ClassCastException.
        Object readReference = ((DefaultMutableTreeNode) read.getChildAt(1)).getUserObject();
        assertTrue(readReference instanceof TemplateReferenceNode);
        assertEquals("r-uuid", ((TemplateReferenceNode) readReference).getUuid());
        assertEquals("rr-uuid", ((TemplateReferenceNode) readReference).getRepresentationUuid());
        assertEquals("/templates/chapter", ((TemplateReferenceNode) readReference).getTemplatePath());
    }
}
