/*
 * Swing actions for the virtual editor that read and change the browser pane's document, mostly by
 * taking the element held by the last selected node of the structure tree and handing it to a
 * freshly built DataModel. Afterwards most of them reload or refresh the structure tree.
 * AbstractDataAction holds static fields that every action shares: OpenSchemaAction stores the
 * chosen schema file and its root name and adds the map-data popup item, and NewTemplateAction
 * later uses these values, removes that item and clears the root name. The save actions build
 * upload requests from the model, send them through a ServerModel at the editor's "uploadTo"
 * property, and then either navigate the applet context or close the editor with a result. The
 * caret and tab actions move between data elements, turning the pane's DataNavigationFilter off
 * while they move the caret themselves.
 */
package offset.nodes.client.veditor.controller;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jcr.PropertyType;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import offset.nodes.client.editor.controller.EditorActions;
import offset.nodes.client.editor.controller.FileActions;
import offset.nodes.client.editor.controller.TableActions;
import offset.nodes.client.editor.model.ComponentModel;
import offset.nodes.client.editor.model.DocumentContext;
import offset.nodes.client.editor.model.SchemaTree;
import offset.nodes.client.editor.model.StructureTree;
import offset.nodes.client.editor.model.messages.GetTemplatesForNodeTypePath;
import offset.nodes.client.editor.model.messages.TemplateEditorResult;
import offset.nodes.client.editor.model.messages.TemplateInstanceEditorResult;
import offset.nodes.client.editor.model.messages.UploadData;
import offset.nodes.client.editor.model.messages.UploadVirtualPage;
import offset.nodes.client.editor.view.AuthentifyUserDialog;
import offset.nodes.client.editor.view.ConcurrentModificationDialog;
import offset.nodes.client.editor.view.EditorCaret;
import offset.nodes.client.editor.view.PopupTree;
import offset.nodes.client.editor.view.ServerErrorDialog;
import offset.nodes.client.editor.view.StyledDocumentWriter;
import offset.nodes.client.editor.view.StyledXMLWriter;
import offset.nodes.client.editor.view.UserCaretListener;
import offset.nodes.client.model.HttpUtils;
import offset.nodes.client.model.NodeTypes;
import offset.nodes.client.model.Server;
import offset.nodes.client.model.ServerModel;
import offset.nodes.client.veditor.VirtualEditor;
import offset.nodes.client.veditor.model.DataModel;
import offset.nodes.client.veditor.view.ExistingTemplates;
import offset.nodes.client.veditor.view.SelectQueryNameChooserPanel;
import offset.nodes.client.veditor.view.SelectSchemaDialog;
import offset.nodes.client.veditor.view.ev.EnumeratedValueChooser;
import offset.nodes.client.view.ResultState;
import offset.nodes.client.view.SimpleDialog;
import offset.nodes.client.virtual.model.SchemaProperty;

public class DataActions {

	/**
	 * Instance field reached only through getCaretSetAction/setCaretSetAction, whose names differ
	 * from the field's.
	 */
	SetCaretAction setCaretAction = null;

	public SetCaretAction getCaretSetAction() {
		return setCaretAction;
	}

	public void setCaretSetAction(SetCaretAction caretSetAction) {
		this.setCaretAction = caretSetAction;
	}

	/**
	 * Builds a new popup set on each call: one NodePopup holding seven item groups, every item
	 * bound to the given editor. NewTemplateAction installs this set on the structure tree once a
	 * data block has been created.
	 */
	public static PopupTree.NodePopup[] getDataPopups(VirtualEditor editor) {
		return new PopupTree.NodePopup[] { new PopupTree.ItemGroupsPopup(new PopupTree.ItemGroup[] {

		new PopupTree.ItemGroup(new PopupTree.PopupItem[] { new InsertItem(editor) }),

		new PopupTree.ItemGroup(new PopupTree.PopupItem[] { new NewTemplateItem(editor) }),

		new PopupTree.ItemGroup(new PopupTree.PopupItem[] { new MarkReadOnlyItem(editor), new MarkReadWriteItem(editor) }),

		new PopupTree.ItemGroup(new PopupTree.PopupItem[] { new MapElementToNewSchemaItem(editor),
				new MapElementToExtendedSchemaItem(editor), new RemoveItem(editor) }),

		new PopupTree.ItemGroup(new PopupTree.PopupItem[] { new MapElementToPageItem(editor), new RemovePageMappingItem(editor) }),

		new PopupTree.ItemGroup(new PopupTree.PopupItem[] { new MapElementToComponentItem(editor), new RemoveComponentMappingItem(editor) }),

		new PopupTree.ItemGroup(new PopupTree.PopupItem[] { new MapQueryItem(editor), new RemoveQueryItem(editor), new UseTemplateItem(editor) }) }) };
	}

	/**
	 * Base of the data actions. Every instance keeps its own editor reference and its own
	 * UpdateActions. The static fields below are shared by all subclasses, so a value set by one
	 * action is seen by every other action in the same class loader.
	 */
	public static abstract class AbstractDataAction extends EditorActions.AbstractEditorAction {

		static JMenuItem newTemplate = null;
		static JMenuItem saveTemplate = null;
		static JMenuItem saveTemplateAs = null;
		static JMenuItem mapElement = null;
		/**
		 * Created lazily by OpenSchemaAction.extendCaretPopup.
		 * NewTemplateAction.removeObsoletePopups finds it by identity in the popups and removes
		 * it.
		 */
		static JMenuItem mapData = null;
		/**
		 * Set by OpenSchemaAction.action to the chosen file and passed to insertDataBlock by
		 * NewTemplateAction.
		 */
		static File schema = null;
		/**
		 * Root element name of the last schema opened through createSchemaTree. NewTemplateAction
		 * prefixes it with "/" and then sets it back to null.
		 */
		static String schemaRoot = null;
		static File template;
		static boolean hasSchema = false;

		/**
		 * Its DataModel is built once, in the UpdateActions constructor, against the browser
		 * pane's document context at that moment.
		 */
		UpdateActions updateActions;
		VirtualEditor virtualEditor;

		public AbstractDataAction(VirtualEditor editor, String name) {
			super(name, editor);
			virtualEditor = editor;
			updateActions = new UpdateActions(editor);
		}

		/**
		 * Ignores the event and always returns the virtual editor's browser pane.
		 */
		public JEditorPane getEditorPane(ActionEvent ae) {

			return getVirtualEditor().getBrowserPane();

		}

		public VirtualEditor getVirtualEditor() {
			return virtualEditor;
		}

		/**
		 * Builds a new DataModel on every call from the current browser pane and the editor's
		 * properties. Calling getModel() twice in one action therefore uses two separate
		 * instances.
		 */
		public DataModel getModel() {
			return new DataModel(new DocumentContext(getVirtualEditor().getBrowserPane()), getVirtualEditor().getProperties());
		}

		/**
		 * Uses the inherited getEditor() rather than getVirtualEditor(), for both the document
		 * context and the model's editor argument.
		 */
		public ComponentModel getComponentModel() {
			return new ComponentModel(new DocumentContext(getEditor().getBrowserPane()), getEditor());
		}

		/**
		 * The node's user object must be an Element; any other type fails the cast.
		 */
		protected void selectNode(DefaultMutableTreeNode node) {
			Element element = (Element) node.getUserObject();
			selectElement(element);
		}

		/**
		 * Scrolls to the element's start. An XMLElement gets only a caret at endOffset-1; any
		 * other element is selected from its start to endOffset-1, so for offsets 10..15 the
		 * selection covers 10 to 14. Exceptions from scrolling or moving the caret are printed and
		 * not rethrown, so the structure-tree selection and the delete-row button update still
		 * run.
		 */
		public void selectElement(Element element) {
			try {
				// Scroll first so the target offset is visible before the caret and focus move
				// there.
				scrollToDocumentPosition(getVirtualEditor().getBrowserPane(), element.getStartOffset());
				if (element instanceof StructureTree.XMLElement) {
					getVirtualEditor().getBrowserPane().setCaretPosition(element.getEndOffset() - 1);
				} else {
					getVirtualEditor().getBrowserPane().setCaretPosition(element.getStartOffset());
					getVirtualEditor().getBrowserPane().setSelectionEnd(element.getEndOffset() - 1);
					getVirtualEditor().getBrowserPane().setSelectionStart(element.getStartOffset());
				}
				getVirtualEditor().getBrowserPane().grabFocus();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			getVirtualEditor().getStructure().selectElement(element);
			updateActions.update();
		}

		/**
		 * Places the caret at pos without any selection. It then selects, in the structure tree,
		 * the paragraph the model reports for pos, and updates the delete-row button.
		 */
		public void setPosition(int pos) {
			try {
				scrollToDocumentPosition(getVirtualEditor().getBrowserPane(), pos);
				getVirtualEditor().getBrowserPane().setCaretPosition(pos);
				getVirtualEditor().getBrowserPane().grabFocus();
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			Element element = getModel().getRealParagraph(pos);

			getVirtualEditor().getStructure().selectElement(element);
			updateActions.update();
		}

		/**
		 * Casts the pane's navigation filter. A pane with no filter yields null, which the caret
		 * actions check for; a filter of another type fails the cast.
		 */
		public DataNavigationFilter getNavigationFilter() {
			return (DataNavigationFilter) getVirtualEditor().getBrowserPane().getNavigationFilter();
		}

	}

	/**
	 * Inserts a data element for the selected XML node of the structure tree, placed under the
	 * element of that node's parent tree node.
	 */
	public static class InsertDataElementAction extends AbstractDataAction {

		public InsertDataElementAction(VirtualEditor editor) {
			super(editor, localizer.getString("InsertDataElement"));
		}

		public void action(ActionEvent e) throws Exception {
			// Returns quietly when nothing is selected or when the selected node does not hold a
			// StructureTree.XMLElement.
			if (getVirtualEditor().getStructureTree().getSelectionCount() == 0) {
				return;
			}
			Object o = ((DefaultMutableTreeNode) getVirtualEditor().getStructureTree().getSelectionPath().getLastPathComponent()).getUserObject();
			if (o == null || !(o instanceof StructureTree.XMLElement)) {
				return;
			}

			StructureTree.XMLElement element = (StructureTree.XMLElement) o;
			DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) getVirtualEditor().getStructureTree().getSelectionPath().getLastPathComponent()).getParent();
			getModel().insertDataElement(element.getPath(), (Element) parentNode.getUserObject());
			// Steps the caret one position back after the insert. The pos > 0 check keeps it from
			// going below offset 0.
			int pos = getVirtualEditor().getBrowserPane().getCaretPosition();
			if (pos > 0) {
				getVirtualEditor().getBrowserPane().setCaretPosition(pos - 1);
			}
			getVirtualEditor().getStructure().refresh();
		}
	}

	/**
	 * Requires a selected node in the structure tree; the element it holds is removed from the
	 * document by the model.
	 */
	public static class RemoveDataElementAction extends AbstractDataAction {

		public RemoveDataElementAction(VirtualEditor editor) {
			super(editor, localizer.getString("RemoveDataElement"));
		}

		public void action(ActionEvent e) throws Exception {
			Element element = (Element) ((DefaultMutableTreeNode) getVirtualEditor().getStructureTree().getSelectionPath().getLastPathComponent()).getUserObject();
			getModel().removeDataElement(element);
			getVirtualEditor().getStructure().refresh();
		}
	}

	/**
	 * The selected tree node must be a PopupTree.PopupNode. Only an element the model reports as a
	 * template is removed, and then only that node is reloaded.
	 */
	public static class DeleteTemplateAction extends AbstractDataAction {
		public DeleteTemplateAction(VirtualEditor editor) {
			super(editor, localizer.getString("DeleteTemplate"));
		}

		public void action(ActionEvent e) throws Exception {
			PopupTree.PopupNode node = (PopupTree.PopupNode) getVirtualEditor().getStructureTree().getSelectionPath().getLastPathComponent();
			Element element = (Element) node.getUserObject();

			if (!getModel().isTemplate(element)) {
				return;
			}
			getModel().removeDataBlock(element);
			((DefaultTreeModel) getVirtualEditor().getStructureTree().getModel()).reload(node);
		}
	}

	public static class SaveTemplateAction extends AbstractDataAction {
		public SaveTemplateAction(VirtualEditor editor) {
			super(editor, localizer.getString("SaveTemplate"));
		}

		public void action(ActionEvent e) throws Exception {
		}
	}

	/**
	 * Uploads the exported data of the page's template to the server and, on success, navigates
	 * the applet context to the resulting page.
	 */
	public static class SaveDataAction extends AbstractDataAction {
		public SaveDataAction(VirtualEditor editor) {
			super(editor, ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle").getString("File.saveServer"));
			setIcon(new ImageIcon(getClass().getResource("/offset/nodes/client/editor/view/resources/sc_save2.png")));
		}

		/**
		 * Finds the template from the element at the root of the structure tree, exports its data
		 * and reads its id. It then adds the components from both the DataModel and the
		 * ComponentModel to the request, so the request carries data and components together.
		 */
		protected UploadData.Request getUploadRequest() throws Exception {
			Element template = getModel().findTemplate((Element) ((DefaultMutableTreeNode) getVirtualEditor().getStructureTree().getModel().getRoot()).getUserObject());
			String data = getModel().exportData(template);
			getModel().getSchemaName(template);
			String uuid = getModel().getId(template);

			// An empty "parentPath" counts as absent, so the request path stays null and action()
			// keeps the current page URL instead of building a new one.
			String dataPath = null;
			if (getVirtualEditor().getProperties().get("parentPath") != null
					&& ((String) getVirtualEditor().getProperties().get("parentPath")).length() > 0) {
				dataPath = (String) getVirtualEditor().getProperties().get("parentPath");
			}
			String instancePath = (String) getVirtualEditor().getProperties().get("instancePath");
			
			UploadData.Request request = new UploadData.Request();
			request.setData(data);
			request.setPath(dataPath);
			request.setInstancePath(instancePath);
			request.setUuid(uuid);

			getModel().saveComponents(template, request);

			ComponentModel componentModel = new ComponentModel(new DocumentContext(getEditor().getBrowserPane()), getEditor());
			componentModel.saveComponents(request);
			
			return request;
		}

		/**
		 * A null request, as returned by SaveDataCommentAction when its dialog is cancelled, ends
		 * the action before any server contact.
		 */
		public void action(ActionEvent e) throws Exception {
			UploadData.Request request = getUploadRequest();
			if (request == null) {
				return;
			}
			try {
				String upload = (String) getVirtualEditor().getProperties().get("uploadTo");
				// Without an "uploadTo" property nothing is sent.
				if (upload == null) {
					return;
				}
				ServerModel model = new ServerModel(new URL(upload));

				UploadData.Response response = (UploadData.Response) model.sendRequest(request);
				// A result of 2 opens ConcurrentModificationDialog. On RET_OK the same request is
				// sent again with lastModified set to now, and any result other than 1 from that
				// retry opens ServerErrorDialog. Result values other than 1 and 2 lead to no
				// further step.
				if (response.getResult() == 2) {
					ConcurrentModificationDialog dialog = new ConcurrentModificationDialog(null, true);
					if (dialog.getReturnStatus() == ConcurrentModificationDialog.RET_OK) {
						request.setLastModified(Calendar.getInstance());
						response = (UploadData.Response) model.sendRequest(request);
						if (response.getResult() != 1) {
							new ServerErrorDialog(null, true);
						}
					}
				} else if (response.getResult() == 1) {
					URL url = getVirtualEditor().getBrowserPane().getPage();
					
					// When the data has a parent path, the target is rebuilt from the context URL
					// plus that path plus the last segment of "documentPath". For example, context
					// path "/repo", path "/a/b" and documentPath "/x/page" give "/repo/a/b/page".
					// "documentPath" must then be set, or the substring call fails.
					if (request.getPath() != null) {
						String documentPath = (String) getVirtualEditor().getProperties().get("documentPath");
						String name = documentPath.substring(documentPath.lastIndexOf("/") + 1);
						URL context = getContext();
						url = new URL(context.getProtocol(), context.getHost(), context.getPort(), context.getPath() + request.getPath() + "/" + name);
						System.out.println(url);
					}
					// A forward from the server is resolved relative to the URL built so far.
					// Without one, the "mode" parameter is stripped instead. In both cases
					// "result=ok" is appended last.
					if (response.getForward() != null) {
						url = new URL(url, response.getForward());
					} else {
						url = new URL(HttpUtils.removeParameter(url.toString(), "mode"));
					}
					url = new URL(HttpUtils.addParameter(url.toString(), "result", "ok"));
					
					getVirtualEditor().getAppletContext().showDocument(url);
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
				new ServerErrorDialog(null, true);
			}
		}
	}

	/**
	 * Same upload as SaveDataAction, but the request also carries a user name, a password and a
	 * comment, taken from an AuthentifyUserDialog.
	 */
	public static class SaveDataCommentAction extends SaveDataAction {
		public SaveDataCommentAction(VirtualEditor editor) {
			super(editor);
			String name = ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle").getString("File.saveServerComment");
			putValue(AbstractAction.NAME, name);
			putValue(AbstractAction.SHORT_DESCRIPTION, name);
			setIcon(new ImageIcon(getClass().getResource("/offset/nodes/client/editor/view/resources/sc_saveComment.png")));
		}

		/**
		 * Repeats the parent's request building but asks for the user's details before creating
		 * the request. When showDialog returns 2 it returns null, which makes the inherited
		 * action() stop before sending anything.
		 */
		@Override
		protected UploadData.Request getUploadRequest() throws Exception {
			Element template = getModel().findTemplate((Element) ((DefaultMutableTreeNode) getVirtualEditor().getStructureTree().getModel().getRoot()).getUserObject());
			String data = getModel().exportData(template);
			getModel().getSchemaName(template);
			String uuid = getModel().getId(template);

			String dataPath = null;
			if (getVirtualEditor().getProperties().get("parentPath") != null
					&& ((String) getVirtualEditor().getProperties().get("parentPath")).length() > 0) {
				dataPath = (String) getVirtualEditor().getProperties().get("parentPath");
			}
			String instancePath = (String) getVirtualEditor().getProperties().get("instancePath");

			AuthentifyUserDialog userDialog = new AuthentifyUserDialog(null, true);
			if (userDialog.showDialog() == 2) {
				return null;
			}
			
			UploadData.Request request = new UploadData.Request();
			request.setData(data);
			request.setPath(dataPath);
			request.setInstancePath(instancePath);
			request.setUuid(uuid);
			request.setUserName(userDialog.getUserName());
			request.setPassword(userDialog.getPassword());
			request.setComment(userDialog.getComment());

			getModel().saveComponents(template, request);
			
			ComponentModel componentModel = new ComponentModel(new DocumentContext(getEditor().getBrowserPane()), getEditor());
			componentModel.saveComponents(request);
			
			return request;
		}
	}

	/**
	 * Shows the generated template as styled XML in the XSL pane and switches the main panel to
	 * its "xsl" card.
	 */
	public static class XslViewAction extends AbstractDataAction {
		public XslViewAction(VirtualEditor editor) {
			super(editor, ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle").getString("XSL"));
			setIcon(new ImageIcon(getClass().getResource("/offset/nodes/client/editor/view/resources/sc_xslt.png")));
		}

		protected void setupBrowserPane() {
			getVirtualEditor().getBrowserPane().getDocument().addUndoableEditListener(getVirtualEditor().getUndoableEditListener());
			getVirtualEditor().getHeading().update();
			getVirtualEditor().getStructure().update();
		}

		public void action(ActionEvent e) {
			try {
				// Clears the pane first so the new output replaces, and does not follow, the
				// previous text.
				getVirtualEditor().getXslPane().getDocument().remove(0, getVirtualEditor().getXslPane().getDocument().getLength());
				StyledXMLWriter writer = new StyledXMLWriter(new StyledDocumentWriter((DefaultStyledDocument) getVirtualEditor().getXslPane().getDocument()));
				writer.parse(getModel().saveTemplate());
				getVirtualEditor().getXslPane().setCaretPosition(0);
				getVirtualEditor().getXslPane().grabFocus();
				((CardLayout) getVirtualEditor().getMainPanel().getLayout()).show(getVirtualEditor().getMainPanel(), "xsl");
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Shows the exported data as styled XML in the data pane and switches the main panel to its
	 * "data" card. If writing fails, the error is printed and the card stays as it was.
	 */
	public static class DataViewAction extends AbstractDataAction {
		public DataViewAction(VirtualEditor editor) {
			super(editor, ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle").getString("DataView"));
			setIcon(new ImageIcon(getClass().getResource("/offset/nodes/client/editor/view/resources/sc_data.png")));
		}

		protected void setupBrowserPane() {
			getVirtualEditor().getBrowserPane().getDocument().addUndoableEditListener(getVirtualEditor().getUndoableEditListener());
			getVirtualEditor().getHeading().update();
			getVirtualEditor().getStructure().update();
		}

		public void action(ActionEvent e) {
			try {
				getVirtualEditor().getDataPane().getDocument().remove(0, getVirtualEditor().getDataPane().getDocument().getLength());
				StyledXMLWriter writer = new StyledXMLWriter(new StyledDocumentWriter((DefaultStyledDocument) getVirtualEditor().getDataPane().getDocument()));
				writer.parse(getModel().exportData());
				getVirtualEditor().getDataPane().setCaretPosition(0);
				getVirtualEditor().getDataPane().grabFocus();
				((CardLayout) getVirtualEditor().getMainPanel().getLayout()).show(getVirtualEditor().getMainPanel(), "data");
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public static class VirtualPageInstanceViewAction extends AbstractDataAction {
		public VirtualPageInstanceViewAction(VirtualEditor editor) {
			super(editor, ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle").getString("VirtualPageInstanceView"));
			setIcon(new ImageIcon(getClass().getResource("/offset/nodes/client/editor/view/resources/sc_mapping.png")));
		}

		/**
		 * Parses "name=value" strings into a map. A null array yields an empty map, and a name
		 * that repeats keeps its last value.
		 */
		protected HashMap<String, String> createQueryMap(String[] queries) {
			HashMap<String, String> result = new HashMap<String, String>();
			if (queries == null) {
				return result;
			}
			for (int i = 0; i < queries.length; i++) {
				if (queries[i] != null && queries[i].length() != 0) {
					// Each entry has the form "name=value". For example, "q=x" gives q to "x", and
					// "q" gives q to "". Only the first "=" splits, so "q=x=y" gives q to
					// "x=y". Null and empty entries are skipped.
					String[] query = queries[i].split("=", 2);
					result.put(query[0], query.length < 2 ? "" : query[1]);
				}
			}
			return result;
		}
		
		/**
		 * Aligns the select-query map with the query names the model reports for the editor. The
		 * map comes from the instance panel or, when the panel has none, from the "selectQueries"
		 * property, which must then hold a map. Names missing from the map get "" and existing
		 * values are kept. The removal pass runs only when the key count differs from the number
		 * of editor queries. For example, server {a=1, b=2} and editor [a, c] give {a=1, b=2,
		 * c=""}; three keys against two queries, so b is dropped, leaving {a=1, c=""}.
		 */
		protected void updateSelectionQueries() {
			HashMap<String, String> serverQueries = null;
			if (getVirtualEditor().getVirtualPageInstancePanel().getSelectQueries().length == 0) {
				 serverQueries = (HashMap<String, String>) getVirtualEditor().getProperties().get("selectQueries");
			} else {
				serverQueries = createQueryMap(getVirtualEditor().getVirtualPageInstancePanel().getSelectQueries());
			}
			
			String editorQueries[] = getModel().saveSelectQueries();

			HashSet<String> editorKeys = new HashSet<String>();
			for (String query: editorQueries) {
				if (!serverQueries.containsKey(query)) {
					serverQueries.put(query, "");
				}
				editorKeys.add(query);
			}
			
			if (serverQueries.size() != editorQueries.length) {
				for (Iterator<String> it = serverQueries.keySet().iterator(); it.hasNext();) {
					if (!editorKeys.contains(it.next())) {
						it.remove();
					}
				}
			}
			//set in server properties...
			getVirtualEditor().getProperties().put("selectQueries", serverQueries);
			//...and in dialog
			getVirtualEditor().getVirtualPageInstancePanel().updateSelectQueries(serverQueries);
		}
		
		public void action(ActionEvent e) {
			try {
				// "uploadTo" must be a valid URL; the node type passed to the panel is the schema
				// name of the template found from the root element.
				Server server = new ServerModel(new URL((String) getVirtualEditor().getProperties().get("uploadTo")));
				String nodeType = getModel().getSchemaName(getModel().findTemplate((Element) ((DefaultMutableTreeNode) getVirtualEditor().getStructureTree().getModel().getRoot()).getUserObject()));

				updateSelectionQueries();
				
				getVirtualEditor().getVirtualPageInstancePanel().init(getVirtualEditor(), server, nodeType);
				// A null event, as passed by SaveVirtualPageAction.initVirtualPageInstancePanel,
				// initialises the panel without switching to the "mapping" card.
				if (e != null) {
					((CardLayout) getVirtualEditor().getMainPanel().getLayout()).show(getVirtualEditor().getMainPanel(), "mapping");
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public static class SaveTemplatePageAction extends AbstractDataAction {
		public SaveTemplatePageAction(VirtualEditor editor) {
			super(editor, ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle").getString("File.saveServer"));
			setIcon(new ImageIcon(getClass().getResource("/offset/nodes/client/editor/view/resources/sc_save2.png")));
		}

		/**
		 * Reverse of createQueryMap: every entry becomes "name=value", so {q=x} gives ["q=x"]. The
		 * array follows the HashMap's iteration order.
		 */
		protected String[] createSecondaryQueries(HashMap<String, String> queries) {
			String[] secondaryQueries = new String[queries.size()];
			Iterator<String> it = queries.keySet().iterator();
			int i = 0;
			while (it.hasNext()) {
				String name = it.next();
				String value = queries.get(name);
				secondaryQueries[i++] = name + "=" + value;
			}
			return secondaryQueries;
		}

		/**
		 * Collects the template stylesheet, the editor stylesheet, the current HTML of the browser
		 * pane, the select queries and the secondary queries. The additional CSS from FileActions
		 * is set only when there is one.
		 */
		public TemplateEditorResult getTemplateEditorResult() throws Exception {
			TemplateEditorResult result = new TemplateEditorResult();
			result.setStyleSheet(getModel().saveTemplate());
			result.setEditorStyleSheet(getModel().saveEditorTemplate());
			result.setSampleHtml(getVirtualEditor().getBrowserPane().getText());
			result.setSelectQueries(getModel().saveSelectQueries());
			HashMap<String, String> queries = getModel().getSecondaryQueriesFromHtml();

			result.setSecondaryQueries(createSecondaryQueries(queries));
			if (FileActions.getAdditionalStyleSheet() != null) {
				result.setCascadingStyleSheet(FileActions.getAdditionalStyleSheet());
			}
			return result;
		}
		
		/**
		 * Hands the result to the editor's result holder, marks it Success, then closes the
		 * editor.
		 */
		public void action(ActionEvent e) throws Exception {
			TemplateEditorResult result = getTemplateEditorResult();

			getVirtualEditor().getResult().setValue(result);
			getVirtualEditor().getResult().setState(ResultState.Success);
			getVirtualEditor().close();
		}
		
		
	}

	/**
	 * Uploads the template, if it changed, together with the instance's queries in one request,
	 * then opens the instance page.
	 */
	public static class SaveVirtualPageAction extends SaveTemplatePageAction {
		public SaveVirtualPageAction(VirtualEditor editor) {
			super(editor);
		}

		/**
		 * The URL is "documentUrl" followed directly by "instancePath", joined as strings with no
		 * separator added.
		 */
		public void exit() throws MalformedURLException {
			URL url = new URL(getVirtualEditor().getProperties().get("documentUrl") + (String) getVirtualEditor().getProperties().get("instancePath"));
			getVirtualEditor().getAppletContext().showDocument(url);
			getVirtualEditor().close();
		}

		/**
		 * The instance panel must be initialised before its queries are read in action(). This
		 * runs VirtualPageInstanceViewAction with a null event so the visible card does not
		 * change.
		 */
		protected void initVirtualPageInstancePanel() {
			if (getVirtualEditor().getVirtualPageInstancePanel().isInitialized()) {
				return;
			}
			VirtualPageInstanceViewAction virtualPageInstanceViewAction = new VirtualPageInstanceViewAction(getVirtualEditor());
			virtualPageInstanceViewAction.action(null);
		}

		@Override
		public void action(ActionEvent e) throws Exception {
			TemplateEditorResult template = getTemplateEditorResult();
			String before = (String) getVirtualEditor().getProperties().get("sampleHtml");

			// an unchanged template is not uploaded again
			if (template.getSampleHtml().equals(before)) {
				template = null;
			}
			
			initVirtualPageInstancePanel();
			TemplateInstanceEditorResult instance = new TemplateInstanceEditorResult();
			instance.setSecondaryQueries(getVirtualEditor().getVirtualPageInstancePanel().getSecondaryQueries());
			instance.setSelectQueries(getVirtualEditor().getVirtualPageInstancePanel().getSelectQueries());

			Server server = new ServerModel(new URL((String) getVirtualEditor().getProperties().get("uploadTo")));
			UploadVirtualPage.Request request = new UploadVirtualPage.Request();
			request.setTemplateInfo(template);
			request.setInstanceInfo(instance);
			request.setInstancePath((String) getVirtualEditor().getProperties().get("instancePath"));
			// exit() runs only after sendRequest returns; an exception from the server call
			// propagates and skips it.
			UploadVirtualPage.Response response = (UploadVirtualPage.Response) server.sendRequest(request);

			exit();
		}
	}

	/**
	 * Reuses the parent's name change and exit() but overrides action(), so it opens the instance
	 * page without uploading anything.
	 */
	public static class ExitVirtualPageAction extends SaveVirtualPageAction {
		public ExitVirtualPageAction(VirtualEditor editor) {
			super(editor);
			String name = ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle").getString("File.exit");
			putValue(AbstractAction.NAME, name);
			putValue(AbstractAction.SHORT_DESCRIPTION, name);
			setIcon(new ImageIcon(getClass().getResource("/offset/nodes/client/editor/view/resources/sc_exit2.png")));
		}

		@Override
		public void action(ActionEvent e) throws Exception {
			exit();
		}
	}

	/**
	 * Leaves the template editor with a Failure result and no stored value.
	 */
	public static class ExitTemplatePageAction extends AbstractDataAction {
		public ExitTemplatePageAction(VirtualEditor editor) {
			super(editor, ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle").getString("File.exit"));
			setIcon(new ImageIcon(getClass().getResource("/offset/nodes/client/editor/view/resources/sc_stop.png")));
		}

		public void action(ActionEvent e) throws Exception {
			getVirtualEditor().getResult().setState(ResultState.Failure);
			getVirtualEditor().close();
		}
	}

	/**
	 * Uses the chooser's open dialog to pick the target file. It registers that file as the
	 * selected element's template with the model before writing the template into it.
	 */
	public static class SaveTemplateAsAction extends AbstractDataAction {
		public SaveTemplateAsAction(VirtualEditor editor) {
			super(editor, localizer.getString("SaveTemplateAs"));
		}

		public void action(ActionEvent e) throws Exception {
			if (getVirtualEditor().getChooser().showOpenDialog(getVirtualEditor().getBrowserPane()) != JFileChooser.APPROVE_OPTION) {
				return;
			}

			OutputStream out = new FileOutputStream(getVirtualEditor().getChooser().getSelectedFile().getPath());

			Element element = (Element) ((DefaultMutableTreeNode) getVirtualEditor().getStructureTree().getSelectionPath().getLastPathComponent()).getUserObject();

			getModel().addTemplate(element, getVirtualEditor().getChooser().getSelectedFile());
			getModel().saveTemplate(element, out);
			out.close();
		}
	}

	public static class NewTemplateAction extends AbstractDataAction {
		public NewTemplateAction(VirtualEditor editor) {
			super(editor, localizer.getString("NewTemplate"));
		}

		/**
		 * Removes the shared mapData item from the given popup. A Swing component has only one
		 * parent, so it occurs at most once per container.
		 */
		protected void removeObsoletePopups(JPopupMenu popup) {

			for (int i = 0; i < popup.getComponentCount(); i++) {
				Component c = popup.getComponent(i);
				if (c == mapData) {
					popup.remove(c);
				}
			}
		}

		/**
		 * The block runs from the element of the first selection path to the element of the last
		 * one in the selection array. The chooser then supplies the file passed to insertDataBlock
		 * together with the static schema and "/" plus schemaRoot.
		 */
		public void action(ActionEvent e) throws Exception {
			TreePath[] paths = getVirtualEditor().getStructureTree().getSelectionPaths();
			if (paths.length <= 0) {
				return;
			}
			Element start = (Element) ((DefaultMutableTreeNode) paths[0].getLastPathComponent()).getUserObject();
			Element end = (Element) ((DefaultMutableTreeNode) paths[paths.length - 1].getLastPathComponent()).getUserObject();
			if (getVirtualEditor().getChooser().showOpenDialog(getVirtualEditor().getBrowserPane()) != JFileChooser.APPROVE_OPTION) {
				return;
			}

			// Structure events are suppressed only for the duration of insertDataBlock and
			// switched back on right after it.
			getVirtualEditor().getStructure().ignoreEvents(true);
			getModel().insertDataBlock(start, end, schema, "/" + schemaRoot, getVirtualEditor().getChooser().getSelectedFile());
			getVirtualEditor().getStructure().ignoreEvents(false);

			((DefaultTreeModel) getVirtualEditor().getStructureTree().getModel()).reload((TreeNode) paths[0].getLastPathComponent());
			// Moves the structure tree back into the structure scroll and shows the "structure"
			// card, undoing what OpenSchemaAction.createSchemaTree set up.
			getVirtualEditor().getStructureScroll().setViewportView(getVirtualEditor().getStructureTree());
			((CardLayout) getVirtualEditor().getTreePanel().getLayout()).show(getVirtualEditor().getTreePanel(), "structure");

			// The map-data item is taken out of both the structure popup and the caret popup
			// before the data popups are added.
			removeObsoletePopups(getVirtualEditor().getStructure().getPopup());
			JPopupMenu caretPopup = ((EditorCaret) getVirtualEditor().getBrowserPane().getCaret()).getPopupMenu();
			removeObsoletePopups(caretPopup);
			schemaRoot = null;

			getVirtualEditor().getStructure().addNodePopups(getDataPopups(getVirtualEditor()));

		}
	}

	/**
	 * Maps the selected structure element to a schema chosen in SelectSchemaDialog. The subclasses
	 * fix schemaType at 1 or 2, and that value is passed to the dialog.
	 */
	public static class AbstractMapElementAction extends AbstractDataAction {

		int schemaType;

		public AbstractMapElementAction(VirtualEditor editor, String name, int schemaType) {
			super(editor, name);
			this.schemaType = schemaType;
		}

		public void action(ActionEvent e) throws Exception {

			DefaultMutableTreeNode structureNode = (DefaultMutableTreeNode) getVirtualEditor().getStructureTree().getSelectionPath().getLastPathComponent();

			Element element = (Element) structureNode.getUserObject();

			SelectSchemaDialog dialog = new SelectSchemaDialog(getVirtualEditor().getStructureTree(),
					(NodeTypes) getVirtualEditor().getProperties().get("nodeTypes"), schemaType);
			// An existing n-data attribute preselects its schema name in the dialog.
			if (element.getAttributes().isDefined("n-data")) {
				dialog.setSchemaName((String) element.getAttributes().getAttribute("n-data"));
			}
			dialog.show();

			if (dialog.getReturnStatus() == SelectSchemaDialog.RET_OK) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> queries = (HashMap<String, String>) getVirtualEditor().getProperties().get("secondaryQueries");
				String data = dialog.getSchemaName();
				// For dialog schema type 1 the element gets a secondary query key, reusing its
				// existing one if any. A new key is "/secondary" plus the model's highest index
				// plus one; entries above that index are dropped first. For example, with index 2
				// and a map of size 4, "secondary3" and "secondary4" are removed and the key is
				// "/secondary3". The data then becomes "/secondary3/" plus the schema name.
				if (dialog.getSchemaType() == 1) {
					String key = getModel().getSecondaryQueryKey(element);
					if (key == null) {
						int index = getModel().getMaximumSecondaryQueryIndex();
						if (index < queries.size()) {
							int size = queries.size();
							for (int i = index + 1; i <= size; i++) {
								queries.remove("/secondary".substring(1) + i);
							}

						}
						key = "/secondary" + (index + 1);
					}
					queries.put(key.substring(1), dialog.getSchemaName());
					getModel().mapSchemaElement(element, data);
					data = key + "/" + data;

				} else if (getModel().isSecondaryQuery(element)) {
					String value = getModel().getSecondaryQueryValue(element);
					if (value != null && value.indexOf("/") < 0) {
						getModel().removeSecondaryQueries(element);
						queries.remove(getModel().getSecondaryQueryKey(element));
					}
				}

				getModel().mapDataElement(element, data);
				// Marks the element binary only when the chosen schema object is a SchemaProperty
				// whose property has the JCR required type BINARY.
				if (dialog.getSchemaObject() instanceof SchemaProperty && ((SchemaProperty) dialog.getSchemaObject()).getProperty() != null
						&& ((SchemaProperty) dialog.getSchemaObject()).getProperty().getRequiredType() == PropertyType.BINARY) {
					getModel().markBinary(element);
				}
				((DefaultTreeModel) getVirtualEditor().getStructureTree().getModel()).reload(structureNode);
				getVirtualEditor().getStructure().refresh();

			}
		}
	}

	public static class MapElementToNewTypeAction extends AbstractMapElementAction {
		public MapElementToNewTypeAction(VirtualEditor editor) {
			super(editor, localizer.getString("MapPresentation"), 1);
		}
	}

	public static class MapElementToExtendedTypeAction extends AbstractMapElementAction {
		public MapElementToExtendedTypeAction(VirtualEditor editor) {
			super(editor, localizer.getString("MapPresentation"), 2);
		}
	}

	/**
	 * Marks the selected structure element as a page reference; RemovePageMappingAction clears the
	 * same flag.
	 */
	public static class MapElementToPageAction extends AbstractDataAction {

		public MapElementToPageAction(VirtualEditor editor) {
			super(editor, localizer.getString("MapPresentation"));
		}

		@Override
		public void action(ActionEvent evt) throws Exception {
			DefaultMutableTreeNode dataNode = (DefaultMutableTreeNode) getVirtualEditor().getStructureTree().getSelectionPath().getLastPathComponent();
			Element e = (Element) dataNode.getUserObject();
			getModel().markAsPageReference(e, true);
		}
	}

	/**
	 * Marks the selected structure element as a component reference; RemoveComponentMappingAction
	 * clears the flag.
	 */
	public static class MapElementToComponentAction extends AbstractDataAction {

		public MapElementToComponentAction(VirtualEditor editor) {
			super(editor, localizer.getString("MapPresentation"));
		}

		@Override
		public void action(ActionEvent evt) throws Exception {
			DefaultMutableTreeNode dataNode = (DefaultMutableTreeNode) getVirtualEditor().getStructureTree().getSelectionPath().getLastPathComponent();
			Element e = (Element) dataNode.getUserObject();
			getModel().markAsComponentReference(e, true);
		}
	}

	public static class RemovePageMappingAction extends AbstractDataAction {

		public RemovePageMappingAction(VirtualEditor editor) {
			super(editor, localizer.getString("MapPresentation"));
		}

		@Override
		public void action(ActionEvent evt) throws Exception {
			DefaultMutableTreeNode dataNode = (DefaultMutableTreeNode) getVirtualEditor().getStructureTree().getSelectionPath().getLastPathComponent();
			Element e = (Element) dataNode.getUserObject();
			getModel().markAsPageReference(e, false);
		}
	}

	public static class RemoveComponentMappingAction extends AbstractDataAction {

		public RemoveComponentMappingAction(VirtualEditor editor) {
			super(editor, localizer.getString("MapPresentation"));
		}

		@Override
		public void action(ActionEvent evt) throws Exception {
			DefaultMutableTreeNode dataNode = (DefaultMutableTreeNode) getVirtualEditor().getStructureTree().getSelectionPath().getLastPathComponent();
			Element e = (Element) dataNode.getUserObject();
			getModel().markAsComponentReference(e, false);
		}
	}

	/**
	 * Maps the current text selection in the browser pane to the path of the node selected in the
	 * schema tree.
	 */
	public static class MapStringAction extends AbstractDataAction {
		public MapStringAction(VirtualEditor editor) {
			super(editor, localizer.getString("MapPresentation"));
		}

		public void action(ActionEvent e) throws Exception {
			DefaultMutableTreeNode schemaNode = (DefaultMutableTreeNode) getVirtualEditor().getSchemaTree().getSelectionPath().getLastPathComponent();
			// Pushing from the selected node up to the root and then popping yields the path root
			// first. Nodes doc > item > title give "/doc/item/title", built from each user
			// object's string form.
			Stack path = new Stack();
			while (schemaNode != null) {
				path.push(schemaNode.getUserObject());
				schemaNode = (DefaultMutableTreeNode) schemaNode.getParent();
			}
			StringBuffer name = new StringBuffer();
			while (path.size() > 0) {
				name.append("/" + path.pop());
			}
			int start = getVirtualEditor().getBrowserPane().getSelectionStart();
			int end = getVirtualEditor().getBrowserPane().getSelectionEnd();
			getModel().mapDataElement(start, end, name.toString());
		}
	}

	/**
	 * Marks the selected element read-only through the model, then reloads that node and refreshes
	 * the structure.
	 */
	public static class MarkReadOnlyAction extends AbstractDataAction {

		public MarkReadOnlyAction(VirtualEditor editor) {
			super(editor, localizer.getString("data.MarkReadOnly"));
		}

		@Override
		public void action(ActionEvent evt) throws Exception {
			DefaultMutableTreeNode dataNode = (DefaultMutableTreeNode) getVirtualEditor().getStructureTree().getSelectionPath().getLastPathComponent();
			Element e = (Element) dataNode.getUserObject();
			getModel().markReadOnly(e);
			((DefaultTreeModel) getVirtualEditor().getStructureTree().getModel()).reload(dataNode);
			getVirtualEditor().getStructure().refresh();
		}
	}

	/**
	 * Lets the user pick an existing server template for the node type the selected element is
	 * mapped to.
	 */
	public static class UseTemplateAction extends AbstractDataAction {

		public UseTemplateAction(VirtualEditor editor) {
			super(editor, localizer.getString("data.useTemplate"));
		}

		@Override
		public void action(ActionEvent evt) throws Exception {
			DefaultMutableTreeNode dataNode = (DefaultMutableTreeNode) getVirtualEditor().getStructureTree().getSelectionPath().getLastPathComponent();
			Element e = (Element) dataNode.getUserObject();
			
			String nodeType = getModel().getData(e);

			// Strips a leading secondary key: "/secondary3/Type" finds the next "/" at index 11
			// and keeps "Type".
			if (nodeType.startsWith("/secondary")) {
				nodeType = nodeType.substring(nodeType.indexOf("/", 1) + 1);
			}
			
			String templateUuid = getModel().getExistingTemplateUuid(e);
			
			GetTemplatesForNodeTypePath.Request request = new GetTemplatesForNodeTypePath.Request();
			request.setNodeTypePath(nodeType);
			request.setInstancePath((String) getVirtualEditor().getProperties().get("instancePath"));

			try {

				String dialogUrl = (String) getVirtualEditor().getProperties().get("uploadTo");

				// Without "uploadTo" the action returns before any dialog and also skips the tree
				// reload at the end.
				if (dialogUrl == null) {
					return;
				}
				ServerModel server = new ServerModel(new URL(dialogUrl));
				GetTemplatesForNodeTypePath.Response response = (GetTemplatesForNodeTypePath.Response) server.sendRequest(request);

				ExistingTemplates panel = new ExistingTemplates(response.getTemplates(), templateUuid);
				SimpleDialog dialog = new SimpleDialog(null, true, panel);
				panel.setContainer(dialog);
				dialog.setSize(350, 250);
				dialog.setLocation(100, 100);
				dialog.setVisible(true);
				// Only RET_OK applies the choice, storing the selected template's node type, uuid
				// and sample HTML on the element.
				if (dialog.getReturnStatus() == SimpleDialog.RET_OK) {
					GetTemplatesForNodeTypePath.TemplateInformation selected = panel.getResult();
					getModel().setExistingTemplate(e, selected.getNodeType(), selected.getUuid(), selected.getSampleHtml());
				}

			}
			catch (Exception ex) {
				// Request or dialog failures are logged, and the tree is still reloaded
				// afterwards.
				Logger.getLogger(EnumeratedValueChooser.class.getName()).log(Level.SEVERE, null, ex);
			}

			((DefaultTreeModel) getVirtualEditor().getStructureTree().getModel()).reload(dataNode);
			getVirtualEditor().getStructure().refresh();

		}

	}

	/**
	 * Sets the selected element's query name from SelectQueryNameChooserPanel; the tree is
	 * reloaded whether or not the dialog was confirmed.
	 */
	public static class MapQueryAction extends AbstractDataAction {

		public MapQueryAction(VirtualEditor editor) {
			super(editor, localizer.getString("data.MapQuery"));
		}

		@Override
		public void action(ActionEvent evt) throws Exception {
			DefaultMutableTreeNode dataNode = (DefaultMutableTreeNode) getVirtualEditor().getStructureTree().getSelectionPath().getLastPathComponent();
			Element e = (Element) dataNode.getUserObject();

			SelectQueryNameChooserPanel panel = new SelectQueryNameChooserPanel();
			SimpleDialog dialog = new SimpleDialog(null, true, panel);
			dialog.setSize(450, 160);
			dialog.setLocation(100, 100);
			dialog.setVisible(true);
			if (dialog.getReturnStatus() == SimpleDialog.RET_OK) {
				getModel().setQueryName(e, panel.getResult());
			}

			((DefaultTreeModel) getVirtualEditor().getStructureTree().getModel()).reload(dataNode);
			getVirtualEditor().getStructure().refresh();
		}
	}

	/**
	 * Clears the selected element's query name by setting it to null.
	 */
	public static class RemoveQueryAction extends AbstractDataAction {

		public RemoveQueryAction(VirtualEditor editor) {
			super(editor, localizer.getString("data.RemoveQuery"));
		}

		@Override
		public void action(ActionEvent evt) throws Exception {
			DefaultMutableTreeNode dataNode = (DefaultMutableTreeNode) getVirtualEditor().getStructureTree().getSelectionPath().getLastPathComponent();
			Element e = (Element) dataNode.getUserObject();
			getModel().setQueryName(e, null);
			((DefaultTreeModel) getVirtualEditor().getStructureTree().getModel()).reload(dataNode);
			getVirtualEditor().getStructure().refresh();
		}
	}

	/**
	 * Marks the selected element read-write through the model, then reloads that node and
	 * refreshes the structure.
	 */
	public static class MarkReadWriteAction extends AbstractDataAction {

		public MarkReadWriteAction(VirtualEditor editor) {
			super(editor, localizer.getString("data.MarkReadWrite"));
		}

		@Override
		public void action(ActionEvent evt) throws Exception {
			DefaultMutableTreeNode dataNode = (DefaultMutableTreeNode) getVirtualEditor().getStructureTree().getSelectionPath().getLastPathComponent();
			Element e = (Element) dataNode.getUserObject();
			getModel().markReadWrite(e);
			((DefaultTreeModel) getVirtualEditor().getStructureTree().getModel()).reload(dataNode);
			getVirtualEditor().getStructure().refresh();
		}
	}

	/**
	 * Deletes a table row through the generic TableActions action, then realigns the caret with
	 * the data elements. The accelerator is Ctrl+Shift+R.
	 */
	public static class DeleteDataRowAction extends AbstractDataAction {

		TableActions.DeleteRowAction deleteRowAction;
		/**
		 * Its own SetCaretAction, separate from the outer class's setCaretAction field.
		 */
		SetCaretAction setCaretAction;

		public DeleteDataRowAction(VirtualEditor editor) {
			super(editor, ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle").getString("Delete_Row"));
			setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, Event.SHIFT_MASK + Event.CTRL_MASK));
			setIcon(new ImageIcon(getClass().getResource("/offset/nodes/client/editor/view/resources/sc_deleterows.png")));
			deleteRowAction = new TableActions.DeleteRowAction(editor);
			setCaretAction = new SetCaretAction(editor);
		}

		@Override
		public void action(ActionEvent evt) throws Exception {
			deleteRowAction.action(evt);

			// invokeLater runs the caret adjustment after the events already queued on the event
			// thread, including those raised by the row deletion. Its errors are logged and not
			// rethrown.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					try {
						setCaretAction.action(null);
					}
					catch (Exception ex) {
						Logger.getLogger(DataActions.class.getName()).log(Level.SEVERE, null, ex);
					}
				}
			});
		}
	}

	/**
	 * Selects the data element the model finds after the caret, through
	 * CommonTabAction.selectElement, so a component element also gets focus.
	 */
	public static class TabAction extends CommonTabAction {

		public TabAction(VirtualEditor editor) {
			super(editor, localizer.getString("data.tab"));
			setIcon(new ImageIcon(getClass().getResource("/offset/nodes/client/editor/view/resources/sc_tab.png")));
			forward = true;
		}

		@Override
		public void action(ActionEvent e) throws Exception {
			int pos = getVirtualEditor().getBrowserPane().getCaretPosition();
			Element element = getModel().nextDataElement(pos);
			selectElement(element);
		}
	}

	/**
	 * Same as TabAction but asks the model for the data element before the caret.
	 */
	public static class BackTabAction extends CommonTabAction {

		public BackTabAction(VirtualEditor editor) {
			super(editor, localizer.getString("data.backtab"));
			setIcon(new ImageIcon(getClass().getResource("/offset/nodes/client/editor/view/resources/sc_backtab.png")));
			forward = false;
		}

		@Override
		public void action(ActionEvent e) throws Exception {
			int pos = getVirtualEditor().getBrowserPane().getCaretPosition();
			Element element = getModel().previousDataElement(pos);
			selectElement(element);
		}
	}

	/**
	 * Tab actions whose element selection also focuses an embedded component. componentModel is
	 * built once in the constructor, against the document context of that moment.
	 */
	protected static abstract class CommonTabAction extends AbstractDataAction {

		ComponentModel componentModel;
		boolean forward = true;

		public CommonTabAction(VirtualEditor editor, String name) {
			super(editor, name);
			componentModel = getComponentModel();
		}

		@Override
		public void selectElement(Element element) {
			super.selectElement(element);
			if (componentModel.isComponent(element)) {
				componentModel.grabFocus(element);
			}
		}

		public void grabFocus(JEditorPane pane) {
		}
	}

	/**
	 * Has only a custom name; its action adjusts the data focus exactly as SetCaretAction's does.
	 */
	public static class CommonCaretAction extends SetCaretAction {

		public CommonCaretAction(VirtualEditor editor, String name) {
			super(editor, name);
		}

		@Override
		public void action(ActionEvent e) throws Exception {
			adjustDataFocus();
		}
	}

	/**
	 * Enables the delete-row button's action only while the caret position is one the model
	 * reports as belonging to this table.
	 */
	static class UpdateActions {

		VirtualEditor virtualEditor;
		DataModel model;

		public UpdateActions(VirtualEditor editor) {
			virtualEditor = editor;
			model = new DataModel(new DocumentContext(getVirtualEditor().getBrowserPane()), getVirtualEditor().getProperties());
		}

		public VirtualEditor getVirtualEditor() {
			return virtualEditor;
		}

		public void update() {
			int pos = getVirtualEditor().getBrowserPane().getCaretPosition();
			if (model.isFromThisTable(pos)) {
				getVirtualEditor().getDeleteRowButton().getAction().setEnabled(true);
			} else {
				getVirtualEditor().getDeleteRowButton().getAction().setEnabled(false);
			}
		}
	}

	/**
	 * Reacts to user caret moves by letting the model move the caret to a suitable data position,
	 * based on where the navigation filter saw it before and after the move.
	 */
	public static class SetCaretAction extends AbstractDataAction
			implements UserCaretListener {

		public SetCaretAction(VirtualEditor editor) {
			this(editor, "data-set-caret");
		}

		public SetCaretAction(VirtualEditor editor, String name) {
			super(editor, name);

		}

		public void userSetCaret() {
			adjustDataFocus();
		}

		public void action(ActionEvent e) throws Exception {
			adjustDataFocus();
		}

		/**
		 * Does nothing when the pane has no DataNavigationFilter; otherwise it uses the filter's
		 * recorded old position.
		 */
		public void adjustDataFocus() {
			DataNavigationFilter navigationFilter = getNavigationFilter();
			if (navigationFilter == null) {
				return;
			}
			adjustDataFocus(navigationFilter.getOldPos());
		}

		/**
		 * The filter is off while model.moveCaret changes the caret and back on before
		 * setPosition. pos is read before moveCaret, so the final caret goes to the filter's new
		 * position, not wherever moveCaret left it. The element moveCaret returns is what gets
		 * selected in the structure tree.
		 */
		public void adjustDataFocus(int oldPos) {
			DataModel model = new DataModel(new DocumentContext(getVirtualEditor().getBrowserPane()), getVirtualEditor().getProperties());
			DataNavigationFilter navigationFilter = getNavigationFilter();
			if (navigationFilter == null) {
				return;
			}
			try {
				navigationFilter.setFilter(false);
				int pos = navigationFilter.getNewPos();
				Element e = model.moveCaret(oldPos, navigationFilter.getNewPos());
				getVirtualEditor().getStructure().selectElement(e);

				navigationFilter.setFilter(true);
				setPosition(pos);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks the model for a view element at the caret. A null result changes nothing; otherwise the
	 * element is selected with the navigation filter off, so that selection is not filtered.
	 */
	public static class ShowViewAction extends AbstractDataAction {

		public ShowViewAction(VirtualEditor editor) {
			this(editor, "data-show-view");
		}

		public ShowViewAction(VirtualEditor editor, String name) {
			super(editor, name);
		}

		public void action(ActionEvent evt) throws Exception {
			DataModel model = new DataModel(new DocumentContext(getVirtualEditor().getBrowserPane()), getVirtualEditor().getProperties());
			try {
				int pos = getVirtualEditor().getBrowserPane().getCaretPosition();
				Element e = model.showView(pos);
				if (e != null) {
					getNavigationFilter().setFilter(false);
					selectElement(e);
					getNavigationFilter().setFilter(true);
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Loads a schema file into the schema tree and, while schema nodes are selected, offers a
	 * map-data item in the caret popup.
	 */
	public static class OpenSchemaAction extends AbstractDataAction
			implements TreeSelectionListener {
		public OpenSchemaAction(VirtualEditor editor) {
			super(editor, localizer.getString("Open_Schema_..."));
			setIcon(new ImageIcon(getClass().getResource("/offset/nodes/client/editor/view/resources/sc_xml.png")));
		}

		/**
		 * setAction resets the item's text from the action, so the formatted text must be set
		 * after it. The shared item is added to the popup only if not already present.
		 */
		protected void extendCaretPopup(JPopupMenu popup, String elementName) {
			if (mapData == null) {
				mapData = new JMenuItem();
			}
			mapData.setAction(new MapStringAction(getVirtualEditor()));
			mapData.setText(MessageFormat.format(
					ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle").getString("MapData"), new Object[] { elementName }));
			if (popup.getComponentIndex(mapData) < 0) {
				popup.add(mapData);
			}
		}

		@Override
		public void valueChanged(TreeSelectionEvent e) {
			// An event that leaves the tree with no selection is ignored, so the item keeps its
			// last text.
			if (((JTree) e.getSource()).getSelectionCount() > 0) {
				JPopupMenu caretPopup = ((EditorCaret) getVirtualEditor().getBrowserPane().getCaret()).getPopupMenu();
				extendCaretPopup(caretPopup, e.getPath().getLastPathComponent().toString());
				getVirtualEditor().getStructure().refresh();
			}
		}

		/**
		 * Reads the schema through the model's input stream for the path. Errors are printed and
		 * leave the trees as they were.
		 */
		public void createSchemaTree(String schemaPath) {
			DataModel model = getModel();
			try {
				createSchemaTree(model.getInputStream(schemaPath));
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * Builds the schema into the editor's schema tree and records the root element's name in
		 * the static schemaRoot. It then shows the structure tree in the template scroll under the
		 * "template" card, which NewTemplateAction later reverses.
		 */
		protected void createSchemaTree(InputStream in) throws Exception {
			SchemaTree schemaTree = new SchemaTree(in, getVirtualEditor().getSchemaTree());
			schemaRoot = ((SchemaTree.SchemaElement) schemaTree.getRoot().getUserObject()).getName();
			getVirtualEditor().getStructure().refresh();
			getVirtualEditor().getSchemaTree().addTreeSelectionListener(this);
			getVirtualEditor().getTemplateStructureScroll().setViewportView(getVirtualEditor().getStructureTree());
			((CardLayout) getVirtualEditor().getTreePanel().getLayout()).show(getVirtualEditor().getTreePanel(), "template");
		}

		public void action(ActionEvent e) {
			if (getVirtualEditor().getChooser().showOpenDialog(getVirtualEditor().getBrowserPane()) != JFileChooser.APPROVE_OPTION) {
				return;
			}
			try {
				// The static schema file is set before parsing, so it changes even if
				// createSchemaTree then fails.
				schema = getVirtualEditor().getChooser().getSelectedFile();
				InputStream in = new FileInputStream(schema);
				createSchemaTree(in);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}
}
