/*
 * Builds the editor, loads the given template HTML, fills the editor's property map and then shows
 * itself, all inside the constructor. Afterwards getReturnCode and getResult read the editor's
 * result; getResult casts it to TemplateEditorResult.
 */
package offset.nodes.client.vdialog.view.template;

import java.awt.Dialog;
import java.net.URL;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JDialog;

import offset.nodes.client.editor.model.EditorDocument;
import offset.nodes.client.editor.model.messages.TemplateEditorResult;
import offset.nodes.client.model.NodeTypes;
import offset.nodes.client.veditor.VirtualEditor;
import offset.nodes.client.view.ResultState;

/**
 * Hosts a VirtualEditor in template mode. The constructor shows the dialog, so with modal set to true it returns only
 * after the dialog closes.
 */
public class EditorDialog extends JDialog {
	VirtualEditor editor = new VirtualEditor();

	public EditorDialog(Dialog dialog, boolean modal, String html, NodeTypes types, URL server, URL repository, HashMap<String, String> secondaryQueries, String templateNodePath) throws Exception {
		super(dialog, modal);
		this.editor.init();
		this.editor.start();
		// Mode 2, the document base and the HTML are applied only when html is given. The base is
		// set before setText, so the text is loaded with the base already in place.
		if(html != null) {
			this.editor.setMode(2);
			((EditorDocument)this.editor.getBrowserPane().getDocument()).setBase(repository);
			this.editor.getBrowserPane().setText(html);
			this.editor.setupPane();
		}
		this.editor.setContainer(this);
		this.editor.getProperties().put("templatePath", templateNodePath);
		// repository must be non-null even without html, because its text is stored here.
		this.editor.getProperties().put("documentUrl", repository.toString());
		// A null map is replaced by an empty one, so this property always holds a map.
		if(secondaryQueries != null)
			this.editor.getProperties().put("secondaryQueries", secondaryQueries);
		else
			this.editor.getProperties().put("secondaryQueries", new HashMap<String, String>());
		this.editor.getProperties().put("nodeTypes", types);
		this.editor.getProperties().put("uploadTo", server.toString());
		this.add(editor);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle("nodes");
		setIconImage(new ImageIcon(getClass().getResource("/offset/nodes/client/editor/view/resources/editor.png")).getImage());
		setLocationByPlatform(true);
		pack();
		setVisible(true);
	}
	public ResultState getReturnCode() {
		return this.editor.getResult().getState();
	}
	/**
	 * The cast fails with a ClassCastException if the editor's result value is of another type.
	 */
	public TemplateEditorResult getResult() {
		return (TemplateEditorResult)this.editor.getResult().getValue();
	}
}
