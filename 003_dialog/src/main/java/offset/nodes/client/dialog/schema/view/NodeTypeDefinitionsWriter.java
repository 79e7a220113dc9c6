/*
 * Renders the added, modified and removed node types of a NodeTypeModifications into a Swing
 * Document as text. Each group becomes a bold, localized heading followed by the plain definitions
 * that NodeTypeWriter produces, both in that group's color. The groups are always appended in the
 * order new, modified, removed, and only those whose bit is set in the mode given at construction
 * are written. A single attribute set is reused for all groups and restyled before each one.
 */
package offset.nodes.client.dialog.schema.view;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.util.ResourceBundle;

import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import offset.nodes.client.model.NodeTypeModifications;
import offset.nodes.client.model.SimpleNamespaceRegistry;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeWriter;

/**
 * Writes defined node types to styled documents
 *
 */
public class NodeTypeDefinitionsWriter {
	public static final Color COLOR_ADDED=Color.BLUE;
	public static final Color COLOR_MODIFIED=Color.BLACK;
	public static final Color COLOR_REMOVED=Color.GRAY;
	
	/**
	 * Bit flags that can be combined with OR; for example a mode of
	 * MODIFICATIONS_NEW|MODIFICATIONS_REMOVED, which is 5, writes the added and removed groups and
	 * skips the modified one.
	 */
	public static final int MODIFICATIONS_NEW=1;
	public static final int MODIFICATIONS_MODIFIED=2;
	public static final int MODIFICATIONS_REMOVED=4;
	
	NodeTypeModifications modifications;
	int mode;
	
	public NodeTypeDefinitionsWriter(NodeTypeModifications modifications,int mode) {
		super();
		this.modifications=modifications;
		this.mode=mode;
	}
	
	/**
	 * Write the node type definitions to the document
	 * @param doc
	 * @param rb
	 * @throws Exception
	 */
	public void write(Document doc,ResourceBundle rb) throws Exception {
		SimpleNamespaceRegistry namespaces=SimpleNamespaceRegistry.getInstance();
		SimpleAttributeSet attributes=new SimpleAttributeSet();
		ByteArrayOutputStream buf=new ByteArrayOutputStream();
		// A group is written only when its array is non-empty and its bit is set in mode, so an
		// empty group leaves no heading behind.
		if (modifications.getAdded().length>0 && (mode&MODIFICATIONS_NEW)>0) {
			StyleConstants.setForeground(attributes,COLOR_ADDED);
			StyleConstants.setBold(attributes,true);
			doc.insertString(doc.getLength(),rb.getString("schema.write.new")+"\n", attributes);
			// Bold is cleared after the heading so the definitions below it are plain but keep the
			// group's color.
			StyleConstants.setBold(attributes,false);
			NodeTypeWriter.write(buf,modifications.getAdded() ,namespaces);
			doc.insertString(doc.getLength(), buf.toString()+"\n", attributes);
		}
		if (modifications.getModified().length>0 && (mode&MODIFICATIONS_MODIFIED)>0) {
			StyleConstants.setForeground(attributes,COLOR_MODIFIED);
			StyleConstants.setBold(attributes,true);
			// The blank separator line is only added when the document already holds text, so it
			// never starts with an empty line.
			if (doc.getLength()>0)
				doc.insertString(doc.getLength(),"\n", attributes);
			doc.insertString(doc.getLength(),rb.getString("schema.write.modified")+"\n", attributes);
			StyleConstants.setBold(attributes,false);
			// A fresh buffer is needed because the earlier one still holds the added types, which
			// would otherwise be written again.
			buf=new ByteArrayOutputStream();
			NodeTypeWriter.write(buf,modifications.getModified() ,namespaces);
			doc.insertString(doc.getLength(), buf.toString()+"\n", attributes);
		}
		if (modifications.getRemoved().length>0 && (mode&MODIFICATIONS_REMOVED)>0) {
			StyleConstants.setForeground(attributes,COLOR_REMOVED);
			StyleConstants.setBold(attributes,true);
			if (doc.getLength()>0)
				doc.insertString(doc.getLength(),"\n", attributes);
			doc.insertString(doc.getLength(),rb.getString("schema.write.removed")+"\n", attributes);
			StyleConstants.setBold(attributes,false);
			buf=new ByteArrayOutputStream();
			NodeTypeWriter.write(buf,modifications.getRemoved() ,namespaces);
			doc.insertString(doc.getLength(), buf.toString()+"\n", attributes);
		}
	}
}
