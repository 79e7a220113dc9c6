/*
 * Builds and runs a Swing HTML editor applet: initComponents lays out a toolbar, a menu bar and
 * card panels around a JEditorPane, and wires each button and menu item to an action object that
 * is given this editor. startUI must run first. It creates the undo objects, the widgets, the
 * heading and structure trees and a first page, and it registers the pane in a static map that
 * getEditor reads. setMode then chooses server or local-file editing and installs a fresh
 * EditorKit, while open and setupPane rebuild the trees whenever a new document is loaded. When
 * another component hosts the editor, setContainer and the initComponent methods hide the file
 * controls and send ok and cancel through stored backup and restore actions.
 */
package offset.nodes.client.editor;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

import offset.nodes.client.editor.controller.CharacterActions;
import offset.nodes.client.editor.controller.EditorActions;
import offset.nodes.client.editor.controller.EditorKit;
import offset.nodes.client.editor.controller.FileActions;
import offset.nodes.client.editor.controller.HyperlinkActions;
import offset.nodes.client.editor.controller.ImageActions;
import offset.nodes.client.editor.controller.ListActions;
import offset.nodes.client.editor.controller.ParagraphActions;
import offset.nodes.client.editor.controller.TableActions;
import offset.nodes.client.editor.controller.UndoActions;
import offset.nodes.client.editor.controller.ViewActions;
import offset.nodes.client.editor.controller.component.ComponentActions;
import offset.nodes.client.editor.model.DocumentContext;
import offset.nodes.client.editor.model.EditorModel;
import offset.nodes.client.editor.model.HeadingTree;
import offset.nodes.client.editor.model.StructureTree;
import offset.nodes.client.editor.view.PopupTree;
import offset.nodes.client.editor.view.UserCaretListener;
import offset.nodes.client.model.CommentedUserRequest;
import offset.nodes.client.view.BaseApplet;
import offset.nodes.client.view.Result;
import offset.nodes.client.view.component.ComponentContainer;
import offset.nodes.client.view.component.ComponentDialog;
import offset.nodes.client.view.component.ComponentEditor;

/**
 * Acts both as the applet shell and, through ComponentDialog and ComponentEditor, as an editor
 * another component can host. The interface methods below expose the browser pane, the tree panel
 * and the toolbar for that host, and let it save, exit, confirm or cancel.
 */
public class Editor extends BaseApplet implements ComponentDialog, ComponentEditor {

    /**
     * Maps each browser pane to the Editor that owns it, so code holding only the pane can reach
     * its editor through getEditor. startUI fills it. Because the map is static, every Editor
     * instance in the JVM shares it, and it holds a strong reference to each registered editor and
     * pane.
     */
    static HashMap<JEditorPane, Editor> editors = new HashMap<JEditorPane, Editor>();
    /**
     * Set only in setLocalPageEditor or through setChooser. While it is null, open skips selecting
     * the opened file, and getChooser returns null.
     */
    JFileChooser chooser;
    /**
     * Replaced by setupPane for every loaded document. setupPane reads the popups of the current
     * instance before replacing it, so this field and structure must already be set by startUI
     * when setupPane runs.
     */
    HeadingTree heading;
    StructureTree structure;
    boolean debug = false;
    /**
     * Start directory of the local file chooser. With the default "file:/", setLocalPageEditor
     * builds new File(new URI("file:/")), which is the root of the file system.
     */
    String base = "file:/";
    
    /**
     * The mode values are distinct bits, 1 and 1 << 2 = 4. setMode tests them with a switch, so
     * only one value at a time selects a setup. A combined value such as 5 matches no case and
     * only replaces the kit.
     */
    public static final int MODE_PAGE_EDITOR = 1;
    public static final int MODE_LOCAL_PAGE_EDITOR = (1 << 2);
    /**
     * Starts as page-editor mode, but the page-editor tree and popup setup runs only when setMode
     * is actually called.
     */
    protected int mode = MODE_PAGE_EDITOR;
    /**
     * getHtml reads this and getResult hands it out, so anything stored through the returned
     * Result becomes the HTML that getHtml reports.
     */
    protected Result result = new Result();
    /**
     * AWT container that close hides instead of the applet. While it is null, close hides the
     * applet itself.
     */
    protected Container container = null;
    
    public static final String PROP_DOCUMENT_PATH = "documentPath";
    public static final String PROP_DOCUMENT_URL = "documentUrl";
    public static final String PROP_UPLOAD_TO = "uploadTo";
    public static final String PROP_SECONDARY_QUERIES = "secondaryQueries";
    public static final String PROP_SELECT_QUERIES = "selectQueries";
    public static final String PROP_NODE_TYPES = "nodeTypes";
    public static final String PROP_INSTANCE_PATH = "instancePath";
    public static final String PROP_VIRTUAL_BLOCKS = "virtualBlocks";
    public static final String PROP_WORKFLOW_PROPERTIES = "workflowProperties";
    public static final String PROP_TEMPLATE_NODE_PATH = "templatePath";
    public static final String PROP_RETURN_URL = "returnUrl";
    public static final String PROP_PARENT_PATH = "parentPath";
    public static final String PROP_EXTERNAL_TEMPLATES = "externalTemplates";
    
    /**
     * Raw map that getProperties returns and that createStructureTree passes to each
     * StructureTree. Entries added through getProperties are therefore put into the same object
     * the structure trees receive.
     */
    protected HashMap properties = new HashMap();
    /**
     * fireUserCaretEvent notifies these listeners in the order they were added. A LinkedList keeps
     * duplicates, so a listener added twice is called twice.
     */
    protected List<UserCaretListener> caretListeners = new LinkedList<UserCaretListener>();
    /**
     * initActions builds all four undo objects before initComponents runs, because initComponents
     * installs undoAction and redoAction on the Edit menu items.
     */
    protected UndoActions.EditorActionUndoManager undoManager;
    protected UndoActions.UndoAction undoAction;
    protected UndoActions.RedoAction redoAction;
    protected UndoActions.EditorUndoableEditListener undoableEditListener;
    /**
     * Both stay null until a non-null ComponentContainer is passed to setContainer. While they are
     * null, ok and cancel do nothing.
     */
    protected Action backupAction = null;
    protected Action restoreAction = null;
    /**
     * Non-null while a component container hosts the editor. setContainer(ComponentContainer) sets
     * it and changes the toolbar and menus to match.
     */
    protected ComponentContainer componentContainer = null;
    /**
     * Only stored and returned through its own getter and setter in this class.
     */
    protected Action saveTemplateAs;
    private JMenuItem addStyleSheetMenuItem;
    private JButton boldButton;
    private JMenuItem boldMenuItem;
    /**
     * The HTML editing surface. It is the key in the editors map, the right-hand side of
     * browserSplitPane, and the pane that the trees, the kit and the actions operate on.
     */
    private JEditorPane browserPane;
    private JScrollPane browserScroll;
    private JSplitPane browserSplitPane;
    private JButton bulletListButton;
    private JButton codeButton;
    private JMenuItem codeMenuItem;
    private JButton codeSpanButton;
    private JMenuItem codeSpanMenuItem;
    /**
     * CardLayout panel on the left of browserSplitPane. It holds treePanel under the card name
     * main.
     */
    private JPanel componentTreePanels;
    private JMenuItem copyMenuItem;
    private JMenuItem cutMenuItem;
    private JTextPane dataPane;
    private JScrollPane dataScroll;
    private JMenuItem deleteColumnMenuItem;
    private JMenuItem deleteRowMenuItem;
    private JMenu editMenu;
    private JRadioButtonMenuItem editorMenuItem;
    private JButton exitButton;
    private JMenuItem exitMenuItem;
    private JMenu fileMenu;
    private JButton heading1Button;
    private JMenuItem heading1MenuItem;
    private JButton heading2Button;
    private JMenuItem heading2MenuItem;
    private JMenuItem heading3MenuItem;
    private JMenuItem heading4MenuItem;
    private JMenuItem heading5MenuItem;
    private JMenuItem heading6MenuItem;
    private JScrollPane headingScroll;
    private JTree headingTree;
    private JButton hyperlinkButton;
    private JMenuItem hyperlinkMenuItem;
    private JButton imageButton;
    private JMenuItem imageMenuItem;
    private JButton indentLeftButton;
    private JButton indentRightButton;
    private JMenuItem insertBulletListMenuItem;
    private JMenu insertCharacterMenu;
    private JMenuItem insertColumnLeftMenuItem;
    private JMenu insertColumnMenu;
    private JMenuItem insertColumnRightMenuItem;
    private JMenu insertMenu;
    private JMenuItem insertNumberedListMenuItem;
    private JMenu insertParagraphMenu;
    private JMenuItem insertRowAbove;
    private JMenuItem insertRowBelow;
    private JMenu insertRowMenu;
    private JMenuItem insertTableMenuItem;
    private JButton italicButton;
    private JMenuItem italicMenuItem;
    private JPanel jPanel1;
    private JSeparator jSeparator1;
    private JTabbedPane jTabbedPane1;
    /**
     * CardLayout panel with the cards source, xsl, data and browser. startUI selects browser
     * explicitly.
     */
    private JPanel mainPanel;
    private ButtonGroup mainViewButtonGroup;
    private JMenuBar menuBar;
    private JButton newFileButton;
    private JMenuItem newFileMenuItem;
    private JButton numberedListButton;
    private JButton openFileButton;
    private JMenuItem openFileMenuItem;
    private JMenuItem pasteMenuItem;
    private JMenuItem redoMenuItem;
    private JMenuItem saveCommentMenuItem;
    private JButton saveFileAsButton;
    private JMenuItem saveFileAsMenuItem;
    private JButton saveFileButton;
    private JMenuItem saveFileMenuItem;
    private JMenuItem saveMenuItem;
    private JButton saveServerButton;
    private JButton saveServerCommentButton;
    private JPanel schemaPanel;
    private JScrollPane schemaScroll;
    private JTree schemaTree;
    private JMenuItem selectComponentMenuItem;
    private JToolBar.Separator separatorCharacter;
    private JToolBar.Separator separatorFile;
    private JToolBar.Separator separatorIndent;
    private JToolBar.Separator separatorParagraph;
    private JToolBar.Separator separatorStructure;
    private JSeparator separatorStructureView;
    private JRadioButtonMenuItem sourceMenuItem;
    private JTextPane sourcePane;
    private JScrollPane sourceScroll;
    private JMenuItem standardMenuItem;
    private JMenuItem standardSpanMenuItem;
    private JScrollPane structureScroll;
    private JTree structureTree;
    private JMenuItem stylesMenuItem;
    private JMenu tableMenu;
    private JMenu templateMenu;
    private JMenuBar templateMenuBar;
    private JSplitPane templateSplitPane;
    private JScrollPane templateStructureScroll;
    private JToolBar toolBar;
    private JButton treeHeadingButton;
    private JRadioButtonMenuItem treeHeadingMenuItem;
    /**
     * CardLayout panel with the cards headings, structure and template. getTreePane returns it to
     * a host.
     */
    private JPanel treePanel;
    private JButton treeStructureButton;
    private JRadioButtonMenuItem treeStructureMenuItem;
    private ButtonGroup treeViewButtonGroup;
    private JButton underlineButton;
    private JMenuItem underlineMenuItem;
    private JMenuItem undoMenuItem;
    private JMenu viewMenu;
    private JTextPane xslPane;
    private JScrollPane xslScroll;

    public ComponentContainer getComponentContainer() {
        return componentContainer;
    }

    /**
     * A non-null container hides the file menu and the server save, commented save and exit
     * buttons. It then creates a backup action, runs it once at once, and keeps a restore action
     * for cancel. The Ctrl+Enter binding goes to the kit installed at this moment. A later setMode
     * installs a new kit that binds Ctrl+Enter to saving instead, so this must be called after
     * setMode.
     */
    public void setContainer(ComponentContainer container) {
        this.componentContainer = container;
        if (null != this.componentContainer){
            getFileMenu().setVisible(false);
            getSaveServerButton().setVisible(false);
            getSaveServerCommentButton().setVisible(false);
            getExitButton().setVisible(false);
            
            this.backupAction = new FileActions.BackupAction(this);
            // Runs once now, before any edit is made inside the container. ok runs the same
            // instance again later, with a null event in both cases.
            this.backupAction.actionPerformed(null);
            this.restoreAction = new FileActions.RestoreAction(this);
            // The cast needs the EditorKit that setMode installs. Any other kit on the pane makes
            // this line throw ClassCastException.
            EditorKit kit = (EditorKit)this.getBrowserPane().getEditorKit();
            kit.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK), new FileActions.ContainerOkAction(this));
        } else {
            // A null container makes the file menu, the server save button and the exit button
            // visible again.
            getFileMenu().setVisible(true);
            getSaveServerButton().setVisible(true);
            getExitButton().setVisible(true);            
        }
    }

    /**
     * Runs the stored backup action with a null event. Before a non-null ComponentContainer has
     * been set, it does nothing.
     */
    public void ok(){
        if (null != this.backupAction){
            this.backupAction.actionPerformed(null);
        }
    }
    
    /**
     * Runs the restore action that setContainer created. Before a non-null ComponentContainer has
     * been set, it does nothing.
     */
    public void cancel(){
        if (null != restoreAction){
            this.restoreAction.actionPerformed(null);
        }
    }
    
	/**
	 * Invokes the exit button's action directly, so it still works when setContainer or
	 * initComponentEmbedded has hidden that button.
	 */
	@Override
	public void exit() {
		this.getExitButton().getAction().actionPerformed(null);
	}

    /**
     * The comment chooses the action. A non-null comment goes to the commented save button's
     * action together with that comment, and null goes to the plain server save. Both casts assume
     * the action types installed in initComponents, so putting another action type on either
     * button makes this throw ClassCastException.
     */
    @Override
    public void save(CommentedUserRequest comment) {
        if (null != comment){
            ((FileActions.SaveServerCommentAction)this.getSaveServerCommentButton().getAction()).runAction(comment);            
        } else {
            ((FileActions.SaveServerAction)this.getSaveServerButton().getAction()).runAction();                        
        }
    }
        
    /**
     * Returns the result value only when it is a String. A result that is unset or holds any other
     * type gives null.
     */
    public String getHtml() {
        if (this.result.getValue() != null && this.result.getValue() instanceof String) {
            return (String) this.result.getValue();
        } else {
            return null;
        }
    }
    
    /**
     * The host sees the browser pane itself as the main pane, not the scroll pane or split pane
     * that wraps it.
     */
    @Override
    public JComponent getMainPane() {
        return getBrowserPane();
    }
    
    /**
     * Returns the CardLayout panel that holds the heading, structure and template trees.
     */
    @Override
    public JPanel getTreePane() {
        return getTreePanel();
    }

    /**
     * Returns null, not an empty collection, when the browser pane's kit is not this package's
     * EditorKit, so callers must check for null. Otherwise the editors come from the kit's
     * component kit.
     */
    @Override
    public Collection<ComponentEditor> getComponentEditors() {
        if (!(this.browserPane.getEditorKit() instanceof EditorKit)){
            return null;
        }
        EditorKit editorKit = (EditorKit)getBrowserPane().getEditorKit();
        return editorKit.getComponentKit().getComponentEditors();        
    }
    
    /**
     * Strips the editor down for embedding. The file controls, the file separator and the
     * editor/source view switch are hidden, and the component kit stops listening for focus on the
     * browser pane. The last step casts the pane's kit, so setMode must already have installed an
     * EditorKit.
     */
    @Override
    public void initComponentEmbedded() {
        this.fileMenu.setVisible(false);
        this.saveServerButton.setVisible(false);
        this.saveServerCommentButton.setVisible(false);
        this.exitButton.setVisible(false);
        this.separatorFile.setVisible(false);      
        this.editorMenuItem.setVisible(false);
        this.sourceMenuItem.setVisible(false);        
        this.separatorStructureView.setVisible(false);
		getMainPane().removeFocusListener(((EditorKit)this.getBrowserPane().getEditorKit()).getComponentKit());
    }  

    /**
     * Does the same as embedded mode, then shows the editor/source view items and their separator
     * again, so a dialog user can still switch views.
     */
    @Override
    public void initComponentDialog() {
    	initComponentEmbedded();
        this.editorMenuItem.setVisible(true);
        this.sourceMenuItem.setVisible(true);        
        this.separatorStructureView.setVisible(true);
    }
    
    /**
     * Protected hook that startUI calls to build the widgets. The private initComponents behind it
     * cannot be overridden directly.
     */
    protected void initializeComponents(){
        initComponents();
    }
    
    /**
     * Runs the setup for the chosen mode, then always installs a new kit from createEditorKit and
     * binds Ctrl+Enter on it to the save menu item's action. For example,
     * setMode(MODE_LOCAL_PAGE_EDITOR) first adds the chooser and the local file controls, then
     * gets the same kit, new page and caret placement as page mode. Only setLocalPageEditor's base
     * URI can throw URISyntaxException.
     */
    public void setMode(int mode) throws URISyntaxException {
        this.mode = mode;        
    	switch(this.mode){
        case MODE_PAGE_EDITOR:
            setPageEditor();
            break;
        case MODE_LOCAL_PAGE_EDITOR:
            setLocalPageEditor();
            break;
        // Any other value is stored as the mode but adds no controls. The kit is still replaced
        // below.
        default:    
            break;
        }
        // JEditorPane.setEditorKit installs the kit's default document in place of the old one, so
        // the content shown before is dropped here.
        this.browserPane.setEditorKit(createEditorKit());
    	EditorKit kit = (EditorKit)this.browserPane.getEditorKit();
        // saveMenuItem carries a SaveServerAction, so in both modes Ctrl+Enter saves to the
        // server, not to a local file.
        kit.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK), this.saveMenuItem.getAction());
        // A new page replaces the kit's bare document, and the trees and undo follow it.
        new FileActions.NewFileAction(this).actionPerformed(null);
        EditorModel model = new EditorModel(new DocumentContext(this.browserPane));
        // The search starts at the default root element and looks for the first BODY element. On a
        // document without a body it returns null, and the caret stays where the new page left it.
        Element body = model.findNextElement(this.browserPane.getDocument().getDefaultRootElement(), HTML.Tag.BODY.toString());
        if (null != body){
            this.browserPane.setCaretPosition(body.getStartOffset());
        }
    }
    
    /**
     * Factory hook for setMode. A subclass can return its own EditorKit subtype, which receives
     * this editor.
     */
    protected EditorKit createEditorKit(){
    	return new EditorKit(this);
    }
    
    /**
     * Selects the heading tree view and points a new file chooser at getBase. It then appends the
     * four local file items after the server items in the File menu and inserts the matching
     * buttons at toolbar positions 0 to 3, ahead of the server buttons.
     */
    protected void setLocalPageEditor() throws URISyntaxException {
    	// doClick runs the item's heading view action just as a user click would, and selects the
    	// item in its radio group.
    	this.treeHeadingMenuItem.doClick();
        this.chooser = new JFileChooser();
        // new File(URI) accepts only absolute file: URIs. A base such as an http URL fails with
        // IllegalArgumentException, and a malformed string fails in new URI with
        // URISyntaxException.
        this.chooser.setCurrentDirectory(new File(new URI(getBase())));
        this.fileMenu.addSeparator();
        this.fileMenu.add(this.newFileMenuItem);
        this.fileMenu.add(this.openFileMenuItem);
        this.fileMenu.add(this.saveFileMenuItem);
        this.fileMenu.add(this.saveFileAsMenuItem);
        this.toolBar.add(this.newFileButton, 0);
        this.toolBar.add(this.openFileButton, 1);
        this.toolBar.add(this.saveFileButton, 2);
        this.toolBar.add(this.saveFileAsButton, 3);
        // The paragraph popups go on the structure tree that startUI built. setupPane later copies
        // them onto every rebuilt structure tree.
        getStructure().addNodePopups(ParagraphActions.getParagraphStructurePopups(this));
    }
   
    /**
     * Server page mode adds no file controls. It only selects the heading view and gives the
     * structure tree its paragraph popups.
     */
    protected void setPageEditor(){
    	this.treeHeadingMenuItem.doClick();
        getStructure().addNodePopups(ParagraphActions.getParagraphStructurePopups(this));
    }
    
    /**
     * Returns the live map, not a copy. It is the same object that createStructureTree passes to
     * each new StructureTree.
     */
    public HashMap getProperties(){
    	return this.properties;
    }

    /**
     * Adds without checking for duplicates, so a listener added twice is called twice for each
     * event.
     */
    public void addUserCaretListener(UserCaretListener listener){
        this.caretListeners.add(listener);
    }
    
    /**
     * Removes all listeners at once. This class offers no way to remove a single listener.
     */
    public void clearCaretListeners(){
        this.caretListeners.clear();
    }
    
    /**
     * Calls userSetCaret on each listener in the order they were added. If a listener adds or
     * clears listeners while it is being called, the LinkedList iterator throws
     * ConcurrentModificationException.
     */
    public void fireUserCaretEvent(){
        Iterator<UserCaretListener> iterator = this.caretListeners.iterator();
        while (iterator.hasNext()){
            iterator.next().userSetCaret();
        }        
    }
    
	/**
	 * This overload stores an AWT container used by close(), which save and exit call instead of
	 * leaving a browser page. It is separate from the ComponentContainer overload, which changes
	 * menus and actions.
	 */
	public void setContainer(Container container) {
		this.container = container;
	}

	/**
	 * Returns the live Result that getHtml reads, so a value stored in it changes what getHtml
	 * returns.
	 */
	public Result getResult() {
		return result;
	}
	
	/**
	 * Loads the URL into the browser pane, then rebuilds the trees and the undo hookup for the new
	 * document through setupPane. An IOException from setPage propagates before setupPane runs, so
	 * the old trees stay in place.
	 */
	public void open(URL url) throws IOException {
        this.getBrowserPane().setPage(url);
        setupPane();
        // Save file writes to the chooser's selected file, so an opened local file becomes it.
        if (null != this.chooser && "file".equals(url.getProtocol())) {
            // URL.toURI rejects characters that a URI forbids. For example, file:/C:/My
            // Docs/a.html contains a space, so the fallback builds the File from getPath, giving
            // /C:/My Docs/a.html.
            File file;
            try {
                file = new File(url.toURI());
            } catch (Exception e) {
                file = new File(url.getPath());
            }
            this.chooser.setSelectedFile(file);
        }
	}
	
    /**
     * Hides rather than disposes. A stored AWT container is made invisible; without one, the
     * applet itself is hidden.
     */
    public void close(){
        if (null != this.container){
            this.container.setVisible(false);            
        } else {
            setVisible(false);
        }
    }
    
    /**
     * Factory hook used by startUI and setupPane. The tree it returns is built over this editor's
     * browser pane, structure JTree and property map.
     */
    protected StructureTree createStructureTree(JEditorPane pane, JTree tree, HashMap editorProperties, Editor editor){
		return new StructureTree(getBrowserPane(), getStructureTree(), getProperties(), this);                 
    }
    
    /**
     * Rebuilds both trees for the pane's current document. The old trees' popups are read before
     * the trees are replaced and are then set on the new ones. Heading popups fall back to the
     * paragraph heading popups when the old tree had none. Structure popups are copied as they
     * were, even if null. heading and structure must already exist, which startUI ensures.
     */
    public void setupPane(){
        PopupTree.NodePopup[] headingNodePopups = getHeading().getNodePopups();
        setHeading(new HeadingTree(getBrowserPane(), getHeadingTree(), this));
        PopupTree.NodePopup[] structureNodePopups = getStructure().getNodePopups();
        setStructure(createStructureTree(getBrowserPane(), getStructureTree(), getProperties(), this));
        // getUndoableEditListener resets the shared listener before this attaches it to the new
        // document, so the listener starts fresh for each document.
        getBrowserPane().getDocument().addUndoableEditListener(getUndoableEditListener());
        getHeading().update();
        // A null array and a zero-length array both count as having no heading popups.
        if (null == headingNodePopups || headingNodePopups.length <= 0){
            getHeading().setNodePopups(ParagraphActions.getParagraphHeadingPopups(this));
        } else {        
            getHeading().setNodePopups(headingNodePopups);
        }
        getStructure().update();
        getStructure().setNodePopups(structureNodePopups);
    }
    	
    public boolean isManagingFocus() {
        return true;
    }
    
    /**
     * The applet itself can never hold keyboard focus. startUI makes it a focus cycle root and
     * gives focus to the browser pane.
     */
    @Override
    public boolean isFocusable(){
        return false;
    }
    
	/**
	 * Returns null for a pane that no startUI call has registered.
	 */
	public static Editor getEditor(JEditorPane editorPane) {
		return editors.get(editorPane);
	}
	
	/**
	 * Order matters here. initActions creates the undo and redo actions that initComponents puts
	 * on the Edit menu, the browser pane must exist before it becomes the map key, and both trees
	 * must exist before any later setupPane reads their popups.
	 */
	public void startUI() {
        initActions();
        Locale.getDefault();
        initializeComponents();
        editors.put(this.browserPane, this);
        heading = new HeadingTree(this.browserPane, this.headingTree, this);
        structure = createStructureTree(browserPane, this.structureTree, this.properties, this);        
        // The split pane's UI is cast to BasicSplitPaneUI to reach its divider. A look and feel
        // whose split pane UI does not extend BasicSplitPaneUI would throw ClassCastException
        // here.
        BasicSplitPaneUI ui = (BasicSplitPaneUI)browserSplitPane.getUI();
        ui.getDivider().setBorder(BorderFactory.createEmptyBorder());  
        // Runs the new file action once on the pane with its current kit. setMode runs it again
        // after installing its own kit.
        new FileActions.NewFileAction(this).actionPerformed(null);
        ((CardLayout)this.treePanel.getLayout()).show(this.treePanel, "headings");
        ((CardLayout)this.mainPanel.getLayout()).show(this.mainPanel, "browser");
        // CardLayout shows the first card added, source, until told otherwise, which is why the
        // browser card is selected explicitly just before this. Focus then goes to the browser
        // pane inside this focus cycle.
        setFocusCycleRoot(true);
        this.browserPane.requestFocusInWindow();
	}
	
	/**
	 * Protected, so a subclass can create other undo objects, each given this editor. It must run
	 * before initComponents reads undoAction and redoAction.
	 */
	protected void initActions(){
        this.undoManager = new UndoActions.EditorActionUndoManager(this);
        this.undoAction = new UndoActions.UndoAction(this);
        this.redoAction = new UndoActions.RedoAction(this);
        this.undoableEditListener = new UndoActions.EditorUndoableEditListener(this);
	}
	
	/**
	 * Creates every widget first, then configures them in layout order: the local file items and
	 * buttons, which are not placed yet, then the toolbar in row 0 of a GridBagLayout, the card
	 * panels in row 1, and finally the menu bar. Many menu items reuse a toolbar button's Action
	 * object, so enabling or disabling that action changes both controls together.
	 */
	private void initComponents() {
        newFileMenuItem = new JMenuItem();
        saveFileMenuItem = new JMenuItem();
        saveFileAsMenuItem = new JMenuItem();
        openFileMenuItem = new JMenuItem();
        templateMenuBar = new JMenuBar();
        templateMenu = new JMenu();
        treeViewButtonGroup = new ButtonGroup();
        jTabbedPane1 = new JTabbedPane();
        jPanel1 = new JPanel();
        newFileButton = new JButton();
        openFileButton = new JButton();
        saveFileButton = new JButton();
        saveFileAsButton = new JButton();
        addStyleSheetMenuItem = new JMenuItem();
        mainViewButtonGroup = new ButtonGroup();
        toolBar = new JToolBar();
        saveServerButton = new JButton();
        saveServerCommentButton = new JButton();
        exitButton = new JButton();
        separatorFile = new JToolBar.Separator();
        numberedListButton = new JButton();
        bulletListButton = new JButton();
        indentLeftButton = new JButton();
        indentRightButton = new JButton();
        separatorIndent = new JToolBar.Separator();
        heading1Button = new JButton();
        heading2Button = new JButton();
        codeButton = new JButton();
        separatorParagraph = new JToolBar.Separator();
        boldButton = new JButton();
        italicButton = new JButton();
        underlineButton = new JButton();
        codeSpanButton = new JButton();
        separatorCharacter = new JToolBar.Separator();
        treeHeadingButton = new JButton();
        treeStructureButton = new JButton();
        separatorStructure = new JToolBar.Separator();
        hyperlinkButton = new JButton();
        imageButton = new JButton();
        mainPanel = new JPanel();
        sourceScroll = new JScrollPane();
        sourcePane = new JTextPane();
        xslScroll = new JScrollPane();
        xslPane = new JTextPane();
        dataScroll = new JScrollPane();
        dataPane = new JTextPane();
        browserSplitPane = new JSplitPane();
        componentTreePanels = new JPanel();
        treePanel = new JPanel();
        headingScroll = new JScrollPane();
        headingTree = new JTree();
        structureScroll = new JScrollPane();
        structureTree = new JTree();
        templateSplitPane = new JSplitPane();
        schemaPanel = new JPanel();
        schemaScroll = new JScrollPane();
        schemaTree = new JTree();
        templateStructureScroll = new JScrollPane();
        browserScroll = new JScrollPane();
        browserPane = new JEditorPane();
        menuBar = new JMenuBar();
        fileMenu = new JMenu();
        saveMenuItem = new JMenuItem();
        saveCommentMenuItem = new JMenuItem();
        exitMenuItem = new JMenuItem();
        editMenu = new JMenu();
        undoMenuItem = new JMenuItem();
        redoMenuItem = new JMenuItem();
        jSeparator1 = new JSeparator();
        cutMenuItem = new JMenuItem();
        copyMenuItem = new JMenuItem();
        pasteMenuItem = new JMenuItem();
        viewMenu = new JMenu();
        treeHeadingMenuItem = new JRadioButtonMenuItem();
        treeStructureMenuItem = new JRadioButtonMenuItem();
        separatorStructureView = new JSeparator();
        editorMenuItem = new JRadioButtonMenuItem();
        sourceMenuItem = new JRadioButtonMenuItem();
        insertMenu = new JMenu();
        insertBulletListMenuItem = new JMenuItem();
        insertNumberedListMenuItem = new JMenuItem();
        insertParagraphMenu = new JMenu();
        heading1MenuItem = new JMenuItem();
        heading2MenuItem = new JMenuItem();
        heading3MenuItem = new JMenuItem();
        heading4MenuItem = new JMenuItem();
        heading5MenuItem = new JMenuItem();
        heading6MenuItem = new JMenuItem();
        standardMenuItem = new JMenuItem();
        codeMenuItem = new JMenuItem();
        insertCharacterMenu = new JMenu();
        boldMenuItem = new JMenuItem();
        italicMenuItem = new JMenuItem();
        underlineMenuItem = new JMenuItem();
        codeSpanMenuItem = new JMenuItem();
        standardSpanMenuItem = new JMenuItem();
        stylesMenuItem = new JMenuItem();
        hyperlinkMenuItem = new JMenuItem();
        imageMenuItem = new JMenuItem();
        selectComponentMenuItem = new JMenuItem();
        tableMenu = new JMenu();
        insertTableMenuItem = new JMenuItem();
        insertRowMenu = new JMenu();
        insertRowBelow = new JMenuItem();
        insertRowAbove = new JMenuItem();
        insertColumnMenu = new JMenu();
        insertColumnRightMenuItem = new JMenuItem();
        insertColumnLeftMenuItem = new JMenuItem();
        deleteRowMenuItem = new JMenuItem();
        deleteColumnMenuItem = new JMenuItem();

        // These four local file items and the matching buttons below are configured here, but only
        // setLocalPageEditor places them in the File menu and the toolbar.
        this.newFileMenuItem.setAction(new FileActions.NewFileAction(this));
        this.saveFileMenuItem.setAction(new FileActions.SaveFileAction(this));
        this.saveFileAsMenuItem.setAction(new FileActions.SaveFileAsAction(this));
        this.openFileMenuItem.setAction(new FileActions.OpenFileAction(this));
        // getBundle throws MissingResourceException if the bundle is absent. Each getString below
        // throws the same exception for a missing key, which stops the whole layout from being
        // built.
        ResourceBundle bundle = ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle");
        this.templateMenu.setText(bundle.getString("Editor.Template")); // NOI18N
        this.templateMenuBar.add(this.templateMenu);

        // Each file button gets its own action instance, separate from the menu item's instance,
        // so a button and its menu item keep separate enabled states.
        this.newFileButton.setAction(new FileActions.NewFileAction(this));
        // setText after setAction replaces the label taken from the action with a single space, so
        // the button shows no readable text.
        this.newFileButton.setText(" "); // NOI18N
        this.newFileButton.setMargin(new Insets(2, 2, 2, 2));
        this.openFileButton.setAction(new FileActions.OpenFileAction(this));
        this.openFileButton.setText(" "); // NOI18N
        this.openFileButton.setMargin(new Insets(2, 2, 2, 2));
        this.saveFileButton.setAction(new FileActions.SaveFileAction(this));
        this.saveFileButton.setText(" "); // NOI18N
        this.saveFileButton.setMargin(new Insets(2, 2, 2, 2));
        this.saveFileAsButton.setAction(new FileActions.SaveFileAsAction(this));
        this.saveFileAsButton.setText(" "); // NOI18N
        this.saveFileAsButton.setMargin(new Insets(2, 2, 2, 2));
        
        this.addStyleSheetMenuItem.setAction(new FileActions.AddStyleSheetAction(this));

        this.setName("nodesss"); // NOI18N
        // The GridBagLayout holds two rows: the toolbar in row 0 and the main card panel in row 1.
        getContentPane().setLayout(new GridBagLayout());

        this.toolBar.setFloatable(false);
        this.toolBar.setRollover(true);
        // The preferred height of 27 keeps the toolbar row fixed, because only the main panel row
        // receives extra height.
        this.toolBar.setPreferredSize(new Dimension(1000, 27));

        // save casts this button's action to SaveServerAction, so the action type set here must
        // stay.
        this.saveServerButton.setAction(new FileActions.SaveServerAction(this));
        this.saveServerButton.setText(" "); // NOI18N
        this.saveServerButton.setFocusable(false);
        this.saveServerButton.setHorizontalTextPosition(AbstractButton.CENTER);
        this.saveServerButton.setMargin(new Insets(2, 2, 2, 2));
        // Only this button gets an explicit preferred size; the other toolbar buttons size
        // themselves.
        this.saveServerButton.setPreferredSize(new Dimension(15, 25));
        this.toolBar.add(this.saveServerButton);

        // When a comment is given, save casts this action to SaveServerCommentAction.
        this.saveServerCommentButton.setAction(new FileActions.SaveServerCommentAction(this));
        this.saveServerCommentButton.setText(" "); // NOI18N
        this.saveServerCommentButton.setFocusable(false);
        this.saveServerCommentButton.setHorizontalTextPosition(AbstractButton.CENTER);
        this.saveServerCommentButton.setMargin(new Insets(2, 2, 2, 2));
        this.toolBar.add(this.saveServerCommentButton);

        // exit fires this action directly, so it works even while the button is hidden.
        this.exitButton.setAction(new FileActions.ExitAction(this));
        this.exitButton.setText(" "); // NOI18N
        this.exitButton.setFocusable(false);
        this.exitButton.setHorizontalTextPosition(AbstractButton.CENTER);
        this.exitButton.setMargin(new Insets(2, 2, 2, 2));
        this.toolBar.add(this.exitButton);
        this.toolBar.add(this.separatorFile);

        // The two list buttons use the same ToggleListAction class and differ only in the tag: OL
        // for the numbered list, UL for bullets.
        this.numberedListButton.setAction(new ListActions.ToggleListAction(HTML.Tag.OL, this));
        this.numberedListButton.setText(" "); // NOI18N
        this.numberedListButton.setToolTipText(bundle.getString("Numbered_list"));
        this.numberedListButton.setMargin(new Insets(2, 2, 2, 2));
        this.toolBar.add(this.numberedListButton);

        this.bulletListButton.setAction(new ListActions.ToggleListAction(HTML.Tag.UL, this));
        this.bulletListButton.setText(" "); // NOI18N
        this.bulletListButton.setToolTipText(bundle.getString("Bullet_list"));
        this.bulletListButton.setMargin(new Insets(2, 2, 2, 2));
        this.toolBar.add(this.bulletListButton);

        // BackTabAction goes on the left indent button and TabAction on the right. No menu item in
        // this class shares either action.
        this.indentLeftButton.setAction(new EditorActions.BackTabAction(this));
        this.indentLeftButton.setText(" "); // NOI18N
        this.indentLeftButton.setMargin(new Insets(2, 2, 2, 2));
        this.toolBar.add(this.indentLeftButton);

        this.indentRightButton.setAction(new EditorActions.TabAction(this));
        this.indentRightButton.setText(" "); // NOI18N
        this.indentRightButton.setMargin(new Insets(2, 2, 2, 2));
        this.toolBar.add(this.indentRightButton);
        this.toolBar.add(this.separatorIndent);

        // Headings 1 and 2 each have a button and a menu item sharing one action. Headings 3 to 6
        // appear in this class only as menu items.
        this.heading1Button.setAction(new ParagraphActions.InsertHeading1Action(this));
        this.heading1Button.setText(" "); // NOI18N
        // A non-focusable button does not take focus when clicked, so focus and caret stay in the
        // browser pane during formatting.
        this.heading1Button.setFocusable(false);
        this.heading1Button.setHorizontalTextPosition(AbstractButton.CENTER);
        this.toolBar.add(this.heading1Button);

        this.heading2Button.setAction(new ParagraphActions.InsertHeading2Action(this));
        this.heading2Button.setText(" "); // NOI18N
        this.heading2Button.setFocusable(false);
        this.heading2Button.setHorizontalTextPosition(AbstractButton.CENTER);
        this.toolBar.add(this.heading2Button);

        this.codeButton.setAction(new ParagraphActions.InsertCodeAction(this));
        this.codeButton.setText(" "); // NOI18N
        this.codeButton.setFocusable(false);
        this.codeButton.setHorizontalTextPosition(AbstractButton.CENTER);
        this.toolBar.add(this.codeButton);
        this.toolBar.add(this.separatorParagraph);

        // The bold, italic, underline and code span actions are shared with the character submenu
        // of the Format menu built below.
        this.boldButton.setAction(new CharacterActions.BoldAction(this));
        this.boldButton.setText(" "); // NOI18N
        this.boldButton.setFocusable(false);
        this.boldButton.setHorizontalTextPosition(AbstractButton.CENTER);
        this.toolBar.add(this.boldButton);

        this.italicButton.setAction(new CharacterActions.ItalicAction(this));
        this.italicButton.setText(" "); // NOI18N
        this.italicButton.setFocusable(false);
        this.italicButton.setHorizontalTextPosition(AbstractButton.CENTER);
        this.toolBar.add(this.italicButton);

        this.underlineButton.setAction(new CharacterActions.UnderlineAction(this));
        this.underlineButton.setText(" "); // NOI18N
        this.underlineButton.setFocusable(false);
        this.underlineButton.setHorizontalTextPosition(AbstractButton.CENTER);
        this.toolBar.add(this.underlineButton);

        this.codeSpanButton.setAction(new CharacterActions.CodeAction(this));
        this.codeSpanButton.setText(" "); // NOI18N
        this.codeSpanButton.setFocusable(false);
        this.codeSpanButton.setHorizontalTextPosition(AbstractButton.CENTER);
        this.toolBar.add(this.codeSpanButton);
        this.toolBar.add(this.separatorCharacter);

        // The View menu's radio items reuse these two view actions, so a toolbar click and a menu
        // click run the same action object.
        this.treeHeadingButton.setAction(new ViewActions.HeadingViewAction(this));
        this.treeHeadingButton.setText(" "); // NOI18N
        this.treeHeadingButton.setFocusable(false);
        this.treeHeadingButton.setHorizontalTextPosition(AbstractButton.CENTER);
        this.toolBar.add(this.treeHeadingButton);

        this.treeStructureButton.setAction(new ViewActions.StructureViewAction(this));
        this.treeStructureButton.setText(" "); // NOI18N
        this.treeStructureButton.setFocusable(false);
        this.treeStructureButton.setHorizontalTextPosition(AbstractButton.CENTER);
        this.toolBar.add(this.treeStructureButton);
        this.toolBar.add(this.separatorStructure);

        this.hyperlinkButton.setAction(new HyperlinkActions.InsertHyperlinkAction(this));
        this.hyperlinkButton.setText(" "); // NOI18N
        this.hyperlinkButton.setFocusable(false);
        this.hyperlinkButton.setHorizontalTextPosition(AbstractButton.CENTER);
        this.toolBar.add(this.hyperlinkButton);

        this.imageButton.setAction(new ImageActions.InsertImageAction(this));
        this.imageButton.setText(" "); // NOI18N
        this.imageButton.setFocusable(false);
        this.imageButton.setHorizontalTextPosition(AbstractButton.CENTER);
        this.imageButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                imageButtonActionPerformed(evt);
            }
        });
        this.toolBar.add(this.imageButton);

        // Row 0 with horizontal fill: the toolbar stretches across the width but keeps its
        // preferred height.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(this.toolBar, gridBagConstraints);

        // setNextFocusableComponent on the main panel, the split pane and the browser scroll sends
        // focus traversal from each of them straight to the browser pane.
        this.mainPanel.setNextFocusableComponent(this.browserPane);
        // A CardLayout shows one card at a time. Without an explicit show call it displays the
        // first card added, which is source.
        this.mainPanel.setLayout(new CardLayout());

        // The source pane gets a pale yellow background and the xsl and data panes a pale pink
        // one, so these text views look different from the white browser pane.
        this.sourceScroll.setBackground(new Color(255, 255, 204));

        this.sourcePane.setBackground(new Color(255, 255, 204));
        this.sourceScroll.setViewportView(this.sourcePane);

        this.mainPanel.add(this.sourceScroll, "source");

        this.xslPane.setBackground(new Color(255, 223, 226));
        this.xslScroll.setViewportView(this.xslPane);

        this.mainPanel.add(this.xslScroll, "xsl");

        this.dataPane.setBackground(new Color(255, 223, 226));
        this.dataScroll.setViewportView(this.dataPane);

        this.mainPanel.add(this.dataScroll, "data");

        this.browserSplitPane.setBorder(null);
        // With the divider at 0 the tree column starts collapsed. 220 is stored as the last
        // divider location, and the one-touch arrows let the user open the column.
        this.browserSplitPane.setDividerLocation(0);
        this.browserSplitPane.setDividerSize(4);
        this.browserSplitPane.setContinuousLayout(true);
        this.browserSplitPane.setLastDividerLocation(220);
        this.browserSplitPane.setNextFocusableComponent(this.browserPane);
        this.browserSplitPane.setOneTouchExpandable(true);

        this.componentTreePanels.setPreferredSize(new Dimension(86, 600));
        this.componentTreePanels.setLayout(new CardLayout());

        this.treePanel.setLayout(new CardLayout());

        this.headingTree.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.headingScroll.setViewportView(this.headingTree);

        // startUI selects the tree view by these card names; headings is shown first.
        this.treePanel.add(this.headingScroll, "headings");

        this.structureTree.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.structureScroll.setViewportView(this.structureTree);

        this.treePanel.add(this.structureScroll, "structure");
        this.templateSplitPane.setBorder(null);
        // The template card is a vertical split: the schema tree sits on top with a height of 200
        // pixels, and the template structure scroll sits below it.
        this.templateSplitPane.setDividerLocation(200);
        this.templateSplitPane.setDividerSize(3);
        this.templateSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);

        this.schemaPanel.setLayout(new BorderLayout());

        this.schemaTree.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.schemaScroll.setViewportView(this.schemaTree);

        this.schemaPanel.add(this.schemaScroll, BorderLayout.CENTER);

        this.templateSplitPane.setLeftComponent(this.schemaPanel);
        this.templateSplitPane.setRightComponent(this.templateStructureScroll);

        this.treePanel.add(this.templateSplitPane, "template");

        this.componentTreePanels.add(this.treePanel, "main");

        this.browserSplitPane.setLeftComponent(this.componentTreePanels);

        this.browserScroll.setNextFocusableComponent(this.browserPane);

        // The text/html content type makes the pane install an HTML kit and document before
        // setMode swaps in this package's EditorKit.
        this.browserPane.setContentType("text/html"); // NOI18N
        this.browserPane.setPreferredSize(new Dimension(600, 20));
        this.browserPane.setSelectionColor(new Color(153, 153, 255));
        this.browserScroll.setViewportView(this.browserPane);

        this.browserSplitPane.setRightComponent(this.browserScroll);

        this.mainPanel.add(this.browserSplitPane, "browser");

        // Row 1 fills both ways with weight 1.0, so it takes all extra space. With fill set to
        // BOTH, the NORTHWEST anchor has no visible effect.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(this.mainPanel, gridBagConstraints);


        this.fileMenu.setText(bundle.getString("File")); // NOI18N

        // saveMenuItem gets its own SaveServerAction instance. setMode binds Ctrl+Enter to this
        // instance, not to the toolbar button's.
        this.saveMenuItem.setAction(new FileActions.SaveServerAction(this));
        this.saveMenuItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent event) {
                saveMenuItemActionPerformed(event);
            }
        });
        this.fileMenu.add(this.saveMenuItem);

        this.saveCommentMenuItem.setAction(new FileActions.SaveServerCommentAction(this));
        this.fileMenu.add(this.saveCommentMenuItem);

        this.exitMenuItem.setAction(new FileActions.ExitAction(this));
        this.fileMenu.add(this.exitMenuItem);

        this.menuBar.add(this.fileMenu);

        this.editMenu.setText(bundle.getString("Edit")); // NOI18N

        this.undoMenuItem.setAction(this.undoAction);
        this.editMenu.add(this.undoMenuItem);

        this.redoMenuItem.setAction(this.redoAction);
        this.editMenu.add(this.redoMenuItem);

        this.editMenu.add(this.jSeparator1);

        this.cutMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
        // getResource returns null for a missing image, and building an ImageIcon from a null URL
        // throws NullPointerException, so every icon file must be on the classpath.
        this.cutMenuItem.setIcon(new ImageIcon(getClass().getResource("/offset/nodes/client/editor/view/resources/sc_cut.png"))); // NOI18N
        this.cutMenuItem.setText(bundle.getString("Cut")); // NOI18N
        this.editMenu.add(this.cutMenuItem);

        this.copyMenuItem.setIcon(new ImageIcon(getClass().getResource("/offset/nodes/client/editor/view/resources/sc_copy.png"))); // NOI18N
        this.copyMenuItem.setText(bundle.getString("Copy")); // NOI18N
        this.editMenu.add(this.copyMenuItem);

        this.pasteMenuItem.setIcon(new ImageIcon(getClass().getResource("/offset/nodes/client/editor/view/resources/sc_paste.png"))); // NOI18N
        this.pasteMenuItem.setText(bundle.getString("Paste")); // NOI18N
        this.editMenu.add(this.pasteMenuItem);

        this.menuBar.add(this.editMenu);

        this.viewMenu.setText(bundle.getString("View")); // NOI18N

        // The two tree view items reuse the toolbar view actions and share treeViewButtonGroup, so
        // selecting one deselects the other. Heading starts selected, which matches the headings
        // card that startUI shows.
        this.treeHeadingMenuItem.setAction(this.treeHeadingButton.getAction());
        this.treeViewButtonGroup.add(this.treeHeadingMenuItem);
        this.treeHeadingMenuItem.setSelected(true);
        this.treeHeadingMenuItem.setText(bundle.getString("Heading")); // NOI18N
        this.treeHeadingMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                treeHeadingMenuItemActionPerformed(evt);
            }
        });
        this.viewMenu.add(this.treeHeadingMenuItem);

        this.treeStructureMenuItem.setAction(this.treeStructureButton.getAction());
        this.treeViewButtonGroup.add(this.treeStructureMenuItem);
        this.treeStructureMenuItem.setText(bundle.getString("Structure")); // NOI18N
        this.viewMenu.add(this.treeStructureMenuItem);

        this.viewMenu.add(this.separatorStructureView);

        // The editor and source items form a second, separate radio group. Editor starts selected,
        // which matches the browser card.
        this.editorMenuItem.setAction(new ViewActions.EditorViewAction(this));
        this.mainViewButtonGroup.add(this.editorMenuItem);
        this.editorMenuItem.setSelected(true);
        this.editorMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                editorMenuItemActionPerformed(evt);
            }
        });
        this.viewMenu.add(this.editorMenuItem);

        this.sourceMenuItem.setAction(new ViewActions.SourceViewAction(this));
        this.mainViewButtonGroup.add(this.sourceMenuItem);
        this.viewMenu.add(this.sourceMenuItem);

        this.menuBar.add(this.viewMenu);

        this.insertMenu.setText(bundle.getString("Format")); // NOI18N

        // The Format menu's list items reuse the list buttons' actions and so stay in step with
        // them.
        this.insertBulletListMenuItem.setAction(this.bulletListButton.getAction());
        this.insertMenu.add(this.insertBulletListMenuItem);

        this.insertNumberedListMenuItem.setAction(this.numberedListButton.getAction());
        this.insertMenu.add(this.insertNumberedListMenuItem);

        this.insertParagraphMenu.setIcon(new ImageIcon(getClass().getResource("/offset/nodes/client/editor/view/resources/sc_paragraph.png"))); // NOI18N
        this.insertParagraphMenu.setText(bundle.getString("insert.paragraph")); // NOI18N

        this.heading1MenuItem.setAction(this.heading1Button.getAction());
        this.heading1MenuItem.setText(bundle.getString("Heading_1")); // NOI18N
        this.insertParagraphMenu.add(this.heading1MenuItem);

        this.heading2MenuItem.setAction(this.heading2Button.getAction());
        this.heading2MenuItem.setText(bundle.getString("Heading_2")); // NOI18N
        this.insertParagraphMenu.add(this.heading2MenuItem);

        // Headings 3 to 6 and the standard paragraph get new actions with no toolbar counterpart.
        // No setText follows, so their labels come from the actions.
        this.heading3MenuItem.setAction(new ParagraphActions.InsertHeading3Action(this));
        this.insertParagraphMenu.add(this.heading3MenuItem);

        this.heading4MenuItem.setAction(new ParagraphActions.InsertHeading4Action(this));
        this.insertParagraphMenu.add(this.heading4MenuItem);

        this.heading5MenuItem.setAction(new ParagraphActions.InsertHeading5Action(this));
        this.insertParagraphMenu.add(this.heading5MenuItem);

        this.heading6MenuItem.setAction(new ParagraphActions.InsertHeading6Action(this));
        this.insertParagraphMenu.add(this.heading6MenuItem);

        this.standardMenuItem.setAction(new ParagraphActions.InsertStandardAction(this));
        this.insertParagraphMenu.add(this.standardMenuItem);

        this.codeMenuItem.setAction(this.codeButton.getAction());
        this.codeMenuItem.setText(bundle.getString("Code")); // NOI18N
        this.insertParagraphMenu.add(this.codeMenuItem);

        this.insertMenu.add(this.insertParagraphMenu);

        this.insertCharacterMenu.setText(bundle.getString("insert.character")); // NOI18N

        this.boldMenuItem.setAction(this.boldButton.getAction());
        this.boldMenuItem.setText(bundle.getString("insert.character.bold")); // NOI18N
        this.boldMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                boldMenuItemActionPerformed(evt);
            }
        });
        this.insertCharacterMenu.add(this.boldMenuItem);

        this.italicMenuItem.setAction(this.italicButton.getAction());
        this.italicMenuItem.setText(bundle.getString("insert.character.italic")); // NOI18N
        this.insertCharacterMenu.add(this.italicMenuItem);

        this.underlineMenuItem.setAction(this.underlineButton.getAction());
        this.underlineMenuItem.setText(bundle.getString("insert.character.underline")); // NOI18N
        this.insertCharacterMenu.add(this.underlineMenuItem);

        this.codeSpanMenuItem.setAction(this.codeSpanButton.getAction());
        this.codeSpanMenuItem.setText(bundle.getString("insert.character.code")); // NOI18N
        this.insertCharacterMenu.add(this.codeSpanMenuItem);

        // StandardAction has no toolbar button. Like the other items without a setText call, it
        // takes its label from the action.
        this.standardSpanMenuItem.setAction(new CharacterActions.StandardAction(this));
        this.standardSpanMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                standardSpanMenuItemActionPerformed(evt);
            }
        });
        this.insertCharacterMenu.add(this.standardSpanMenuItem);

        this.insertMenu.add(this.insertCharacterMenu);

        this.stylesMenuItem.setAction(new ParagraphActions.AddStyleAction(this));
        this.stylesMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                stylesMenuItemActionPerformed(evt);
            }
        });
        this.insertMenu.add(this.stylesMenuItem);

        this.hyperlinkMenuItem.setAction(this.hyperlinkButton.getAction());
        this.hyperlinkMenuItem.setText(bundle.getString("NewHyperlink")); // NOI18N
        this.insertMenu.add(this.hyperlinkMenuItem);

        this.imageMenuItem.setAction(this.imageButton.getAction());
        this.imageMenuItem.setText(bundle.getString("EditImage")); // NOI18N
        this.insertMenu.add(this.imageMenuItem);

        // setIcon and setText after setAction override the icon and label that the action supplied
        // with the bundled image and text.
        this.selectComponentMenuItem.setAction(new ComponentActions.SelectComponentAction(this));
        this.selectComponentMenuItem.setIcon(new ImageIcon(getClass().getResource("/offset/nodes/client/editor/view/resources/sc_component.png"))); // NOI18N
        this.selectComponentMenuItem.setText(bundle.getString("component.select")); // NOI18N
        this.insertMenu.add(this.selectComponentMenuItem);


        this.menuBar.add(this.insertMenu);

        this.tableMenu.setText(bundle.getString("Table")); // NOI18N

        // Each table action gets its own instance and appears only in the Table menu. Row and
        // column inserts sit in nested submenus, while the two delete items sit directly in the
        // menu.
        this.insertTableMenuItem.setAction(new TableActions.InsertTableAction(this));
        this.tableMenu.add(this.insertTableMenuItem);

        this.insertRowMenu.setIcon(new ImageIcon(getClass().getResource("/offset/nodes/client/editor/view/resources/sc_insertrows.png"))); // NOI18N
        this.insertRowMenu.setText(bundle.getString("Insert_Row")); // NOI18N

        this.insertRowBelow.setAction(new TableActions.InsertRowBelowAction(this));
        this.insertRowMenu.add(this.insertRowBelow);

        this.insertRowAbove.setAction(new TableActions.InsertRowAboveAction(this));
        this.insertRowMenu.add(this.insertRowAbove);

        this.tableMenu.add(this.insertRowMenu);

        this.insertColumnMenu.setIcon(new ImageIcon(getClass().getResource("/offset/nodes/client/editor/view/resources/sc_insertcolumns.png"))); // NOI18N
        this.insertColumnMenu.setText(bundle.getString("Insert_Column")); // NOI18N

        this.insertColumnRightMenuItem.setAction(new TableActions.InsertColumnRightAction(this));
        this.insertColumnMenu.add(this.insertColumnRightMenuItem);

        this.insertColumnLeftMenuItem.setAction(new TableActions.InsertColumnLeftAction(this));
        this.insertColumnMenu.add(this.insertColumnLeftMenuItem);

        this.tableMenu.add(this.insertColumnMenu);

        this.deleteRowMenuItem.setAction(new TableActions.DeleteRowAction(this));
        this.deleteRowMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deleteRowMenuItemActionPerformed(evt);
            }
        });
        this.tableMenu.add(this.deleteRowMenuItem);

        this.deleteColumnMenuItem.setAction(new TableActions.DeleteColumnAction(this));
        this.tableMenu.add(this.deleteColumnMenuItem);

        this.menuBar.add(this.tableMenu);

        // setJMenuBar installs the bar only at the end, after every menu has been filled.
        setJMenuBar(this.menuBar);
    }


    private void saveMenuItemActionPerformed(ActionEvent event) {
    }

    private void treeHeadingMenuItemActionPerformed(ActionEvent evt) {                                                    
    }                                                   

    private void boldMenuItemActionPerformed(ActionEvent evt) {                                             
    }                                            

    private void standardSpanMenuItemActionPerformed(ActionEvent evt) {                                                     
    }

    private void deleteRowMenuItemActionPerformed(ActionEvent evt) {                                                  
    }                                                 

    private void stylesMenuItemActionPerformed(ActionEvent evt) {                                               
    }                                              

    private void editorMenuItemActionPerformed(ActionEvent evt) {                                               
    }                                              

    private void imageButtonActionPerformed(ActionEvent evt) {                                            
    }                                           

    /**
     * Most callers reach the document through this getter. After setBrowserPane it returns the
     * replacement, while the editors map and browserScroll still hold the original pane.
     */
    public JEditorPane getBrowserPane() {
        return browserPane;
    }

    public JScrollPane getBrowserScroll() {
        return browserScroll;
    }

    public JSplitPane getBrowserSplitPane() {
        return browserSplitPane;
    }

    public JButton getBulletListButton() {
        return bulletListButton;
    }

    /**
     * Returns null unless setLocalPageEditor or setChooser has run.
     */
    public JFileChooser getChooser() {
        return chooser;
    }

    public JMenuItem getCodeMenuItem() {
        return codeMenuItem;
    }

    public JMenuItem getCopyMenuItem() {
        return copyMenuItem;
    }

    public JMenuItem getCutMenuItem() {
        return cutMenuItem;
    }

    public boolean isDebug() {
        return debug;
    }

    public JMenuItem getDeleteColumnMenuItem() {
        return deleteColumnMenuItem;
    }

    public JMenuItem getDeleteRowMenuItem() {
        return deleteRowMenuItem;
    }

    public JMenu getEditMenu() {
        return editMenu;
    }

    public JMenu getFileMenu() {
        return fileMenu;
    }

    /**
     * Returns the tree object from the most recent setupPane call. A reference taken earlier
     * points to a tree that setupPane has since replaced.
     */
    public HeadingTree getHeading() {
        return heading;
    }

    public JMenuItem getHeading1MenuItem() {
        return heading1MenuItem;
    }

    public JMenuItem getHeading2MenuItem() {
        return heading2MenuItem;
    }

    public JMenuItem getHeading3MenuItem() {
        return heading3MenuItem;
    }

    public JMenuItem getHeading4MenuItem() {
        return heading4MenuItem;
    }

    public JMenuItem getHeading5MenuItem() {
        return heading5MenuItem;
    }

    public JMenuItem getHeading6MenuItem() {
        return heading6MenuItem;
    }

    public JScrollPane getHeadingScroll() {
        return headingScroll;
    }

    public JTree getHeadingTree() {
        return headingTree;
    }

    public JButton getIndentLeftButton() {
        return indentLeftButton;
    }

    public JButton getIndentRightButton() {
        return indentRightButton;
    }

    public JMenuItem getInsertBulletListMenuItem() {
        return insertBulletListMenuItem;
    }

    public JMenuItem getInsertColumnLeftMenuItem() {
        return insertColumnLeftMenuItem;
    }

    public JMenu getInsertColumnMenu() {
        return insertColumnMenu;
    }

    public JMenuItem getInsertColumnRightMenuItem() {
        return insertColumnRightMenuItem;
    }

    public JMenu getInsertMenu() {
        return insertMenu;
    }

    public JMenuItem getInsertNumberedListMenuItem() {
        return insertNumberedListMenuItem;
    }

    public JMenu getInsertParagraphMenu() {
        return insertParagraphMenu;
    }

    public JMenuItem getInsertRowAbove() {
        return insertRowAbove;
    }

    public JMenuItem getInsertRowBelow() {
        return insertRowBelow;
    }

    public JMenu getInsertRowMenu() {
        return insertRowMenu;
    }

    public JMenuItem getInsertTableMenuItem() {
        return insertTableMenuItem;
    }

    public JPanel getMainPanel() {
        return mainPanel;
    }

    /**
     * Returns the same object as getMenuBar below.
     */
    public JMenuBar getMenubar() {
        return menuBar;
    }

    public JButton getNewFileButton() {
        return newFileButton;
    }

    public JMenuItem getNewFileMenuItem() {
        return newFileMenuItem;
    }

    public JButton getNumberedListButton() {
        return numberedListButton;
    }

    public JButton getOpenFileButton() {
        return openFileButton;
    }

    public JMenuItem getPasteMenuItem() {
        return pasteMenuItem;
    }

    public JMenuItem getRedoMenuItem() {
        return redoMenuItem;
    }

    public JButton getSaveFileAsButton() {
        return saveFileAsButton;
    }

    public JMenuItem getSaveFileAsMenuItem() {
        return saveFileAsMenuItem;
    }

    public JButton getSaveFileButton() {
        return saveFileButton;
    }

    public JMenuItem getSaveFileMenuItem() {
        return saveFileMenuItem;
    }

    public JPanel getSchemaPanel() {
        return schemaPanel;
    }

    public JScrollPane getSchemaScroll() {
        return schemaScroll;
    }

    public JTree getSchemaTree() {
        return schemaTree;
    }

    public JTextPane getSourcePane() {
        return sourcePane;
    }

    public JScrollPane getSourceScroll() {
        return sourceScroll;
    }

    public JTextPane getXslPane() {
        return xslPane;
    }

    public JScrollPane getXslScroll() {
        return xslScroll;
    }

    public JTextPane getDataPane() {
        return dataPane;
    }

    public JScrollPane getDataScroll() {
        return dataScroll;
    }

    public JMenuItem getStandardMenuItem() {
        return standardMenuItem;
    }

    /**
     * Returns the structure tree from the most recent setupPane call, or the one built by startUI
     * if no document has been loaded since.
     */
    public StructureTree getStructure() {
        return structure;
    }

    public JScrollPane getStructureScroll() {
        return structureScroll;
    }

    public JTree getStructureTree() {
        return structureTree;
    }

    public JMenu getTableMenu() {
        return tableMenu;
    }

    public JMenu getTemplateMenu() {
        return templateMenu;
    }

    public JMenuBar getTemplateMenuBar() {
        return templateMenuBar;
    }

    public JSplitPane getTemplateSplitPane() {
        return templateSplitPane;
    }

    public JScrollPane getTemplateStructureScroll() {
        return templateStructureScroll;
    }

    public JRadioButtonMenuItem getSourceMenuItem() {
        return sourceMenuItem;
    }

    public JRadioButtonMenuItem getEditorMenuItem() {
        return editorMenuItem;
    }

    @Override
    public JToolBar getToolBar() {
        return toolBar;
    }

    public JRadioButtonMenuItem getTreeHeadingMenuItem() {
        return treeHeadingMenuItem;
    }

    public JPanel getTreePanel() {
        return treePanel;
    }

    public JRadioButtonMenuItem getTreeStructureMenuItem() {
        return treeStructureMenuItem;
    }

    public ButtonGroup getTreeViewButtonGroup() {
        return treeViewButtonGroup;
    }

    public JMenuItem getUndoMenuItem() {
        return undoMenuItem;
    }

    public JMenu getViewMenu() {
        return viewMenu;
    }

    /**
     * Like the other widget setters, this replaces only the field. The pane is not moved into
     * browserScroll or registered in the editors map. startUI's initComponents assigns every
     * widget field again, so a replacement set before startUI is lost.
     */
    public void setBrowserPane(JEditorPane browserPane) {
        this.browserPane = browserPane;
    }

    public void setBrowserScroll(JScrollPane browserScroll) {
        this.browserScroll = browserScroll;
    }

    public void setBrowserSplitPane(JSplitPane browserSplitPane) {
        this.browserSplitPane = browserSplitPane;
    }

    public void setBulletListButton(JButton bulletListButton) {
        this.bulletListButton = bulletListButton;
    }

    /**
     * A non-null chooser makes open select each opened file: URL in it.
     */
    public void setChooser(JFileChooser chooser) {
        this.chooser = chooser;
    }

    public void setCodeMenuItem(JMenuItem codeMenuItem) {
        this.codeMenuItem = codeMenuItem;
    }

    public void setCopyMenuItem(JMenuItem copyMenuItem) {
        this.copyMenuItem = copyMenuItem;
    }

    public void setCutMenuItem(JMenuItem cutMenuItem) {
        this.cutMenuItem = cutMenuItem;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setDeleteColumnMenuItem(JMenuItem deleteColumnMenuItem) {
        this.deleteColumnMenuItem = deleteColumnMenuItem;
    }

    public void setDeleteRowMenuItem(JMenuItem deleteRowMenuItem) {
        this.deleteRowMenuItem = deleteRowMenuItem;
    }

    public void setEditMenu(JMenu editMenu) {
        this.editMenu = editMenu;
    }

    public void setFileMenu(JMenu fileMenu) {
        this.fileMenu = fileMenu;
    }

    /**
     * setupPane uses this to swap in each new heading tree. Only the field changes; the previous
     * tree object is left untouched.
     */
    public void setHeading(HeadingTree heading) {
        this.heading = heading;
    }

    public void setHeading1MenuItem(JMenuItem heading1MenuItem) {
        this.heading1MenuItem = heading1MenuItem;
    }

    public void setHeading2MenuItem(JMenuItem heading2MenuItem) {
        this.heading2MenuItem = heading2MenuItem;
    }

    public void setHeading3MenuItem(JMenuItem heading3MenuItem) {
        this.heading3MenuItem = heading3MenuItem;
    }

    public void setHeading4MenuItem(JMenuItem heading4MenuItem) {
        this.heading4MenuItem = heading4MenuItem;
    }

    public void setHeading5MenuItem(JMenuItem heading5MenuItem) {
        this.heading5MenuItem = heading5MenuItem;
    }

    public void setHeading6MenuItem(JMenuItem heading6MenuItem) {
        this.heading6MenuItem = heading6MenuItem;
    }

    public void setHeadingScroll(JScrollPane headingScroll) {
        this.headingScroll = headingScroll;
    }

    public void setHeadingTree(JTree headingTree) {
        this.headingTree = headingTree;
    }

    public void setIndentLeftButton(JButton indentLeftButton) {
        this.indentLeftButton = indentLeftButton;
    }

    public void setIndentRightButton(JButton indentRightButton) {
        this.indentRightButton = indentRightButton;
    }

    public void setInsertBulletListMenuItem(JMenuItem insertBulletListMenuItem) {
        this.insertBulletListMenuItem = insertBulletListMenuItem;
    }

    public void setInsertColumnLeftMenuItem(JMenuItem insertColumnLeftMenuItem) {
        this.insertColumnLeftMenuItem = insertColumnLeftMenuItem;
    }

    public void setInsertColumnMenu(JMenu insertColumnMenu) {
        this.insertColumnMenu = insertColumnMenu;
    }

    public void setInsertColumnRightMenuItem(JMenuItem insertColumnRightMenuItem) {
        this.insertColumnRightMenuItem = insertColumnRightMenuItem;
    }

    public void setInsertMenu(JMenu insertMenu) {
        this.insertMenu = insertMenu;
    }

    public void setInsertNumberedListMenuItem(JMenuItem insertNumberedListMenuItem) {
        this.insertNumberedListMenuItem = insertNumberedListMenuItem;
    }

    public void setInsertParagraphMenu(JMenu insertParagraphMenu) {
        this.insertParagraphMenu = insertParagraphMenu;
    }

    public void setInsertRowAbove(JMenuItem insertRowAbove) {
        this.insertRowAbove = insertRowAbove;
    }

    public void setInsertRowBelow(JMenuItem insertRowBelow) {
        this.insertRowBelow = insertRowBelow;
    }

    public void setInsertRowMenu(JMenu insertRowMenu) {
        this.insertRowMenu = insertRowMenu;
    }

    public void setInsertTableMenuItem(JMenuItem insertTableMenuItem) {
        this.insertTableMenuItem = insertTableMenuItem;
    }

    public void setMainPanel(JPanel mainPanel) {
        this.mainPanel = mainPanel;
    }

    /**
     * Stores the field only. The bar that setJMenuBar installed stays on screen.
     */
    public void setMenuBar(JMenuBar menuBar) {
        this.menuBar = menuBar;
    }

    public void setNewFileButton(JButton newFileButton) {
        this.newFileButton = newFileButton;
    }

    public void setNewFileMenuItem(JMenuItem newFileMenuItem) {
        this.newFileMenuItem = newFileMenuItem;
    }

    public void setNumberedListButton(JButton numberedListButton) {
        this.numberedListButton = numberedListButton;
    }

    public void setOpenFileButton(JButton openFileButton) {
        this.openFileButton = openFileButton;
    }

    public void setPasteMenuItem(JMenuItem pasteMenuItem) {
        this.pasteMenuItem = pasteMenuItem;
    }

    public void setRedoMenuItem(JMenuItem redoMenuItem) {
        this.redoMenuItem = redoMenuItem;
    }

    public void setSaveFileAsButton(JButton saveFileAsButton) {
        this.saveFileAsButton = saveFileAsButton;
    }

    public void setSaveFileAsMenuItem(JMenuItem saveFileAsMenuItem) {
        this.saveFileAsMenuItem = saveFileAsMenuItem;
    }

    public void setSaveFileButton(JButton saveFileButton) {
        this.saveFileButton = saveFileButton;
    }

    public void setSaveFileMenuItem(JMenuItem saveFileMenuItem) {
        this.saveFileMenuItem = saveFileMenuItem;
    }

    public void setSchemaPanel(JPanel schemaPanel) {
        this.schemaPanel = schemaPanel;
    }

    public void setSchemaScroll(JScrollPane schemaScroll) {
        this.schemaScroll = schemaScroll;
    }

    public void setSchemaTree(JTree schemaTree) {
        this.schemaTree = schemaTree;
    }

    public void setSourcePane(JTextPane sourcePane) {
        this.sourcePane = sourcePane;
    }

    public void setSourceScroll(JScrollPane sourceScroll) {
        this.sourceScroll = sourceScroll;
    }

    public void setStandardMenuItem(JMenuItem standardMenuItem) {
        this.standardMenuItem = standardMenuItem;
    }

    /**
     * setupPane uses this to swap in each new structure tree built by createStructureTree.
     */
    public void setStructure(StructureTree structure) {
        this.structure = structure;
    }

    public void setStructureScroll(JScrollPane structureScroll) {
        this.structureScroll = structureScroll;
    }

    public void setStructureTree(JTree structureTree) {
        this.structureTree = structureTree;
    }

    public void setTableMenu(JMenu tableMenu) {
        this.tableMenu = tableMenu;
    }

    public void setTemplateMenu(JMenu templateMenu) {
        this.templateMenu = templateMenu;
    }

    public void setTemplateMenuBar(JMenuBar templateMenuBar) {
        this.templateMenuBar = templateMenuBar;
    }

    public void setTemplateSplitPane(JSplitPane templateSplitPane) {
        this.templateSplitPane = templateSplitPane;
    }

    public void setTemplateStructureScroll(JScrollPane templateStructureScroll) {
        this.templateStructureScroll = templateStructureScroll;
    }

    /**
     * Changes the field only. The toolbar already in the content pane stays there, while
     * setLocalPageEditor and getToolBar use whatever this field holds.
     */
    public void setToolBar(JToolBar toolBar) {
        this.toolBar = toolBar;
    }

    public void setTreeHeadingMenuItem(JRadioButtonMenuItem treeHeadingMenuItem) {
        this.treeHeadingMenuItem = treeHeadingMenuItem;
    }

    /**
     * getTreePane and startUI's CardLayout call both use this field, so a replacement set after
     * startUI must also use a CardLayout with a headings card.
     */
    public void setTreePanel(JPanel treePanel) {
        this.treePanel = treePanel;
    }

    public void setTreeStructureMenuItem(JRadioButtonMenuItem treeStructureMenuItem) {
        this.treeStructureMenuItem = treeStructureMenuItem;
    }

    public void setTreeViewButtonGroup(ButtonGroup treeViewButtonGroup) {
        this.treeViewButtonGroup = treeViewButtonGroup;
    }

    public void setUndoMenuItem(JMenuItem undoMenuItem) {
        this.undoMenuItem = undoMenuItem;
    }

    public void setViewMenu(JMenu viewMenu) {
        this.viewMenu = viewMenu;
    }

    /**
	 * @return Instance of saveTemplateAs
	 */
	public Action getSaveTemplateAs() {
		// Only stored and returned in this class; nothing here invokes the action.
		return saveTemplateAs;
	}

	/**
	 * @param saveTemplateAs Instance of saveTemplateAs
	 */
	public void setSaveTemplateAs(Action saveTemplateAs) {
		this.saveTemplateAs = saveTemplateAs;
	}


    /**
     * @return Base URL
     */
    public String getBase() {
		// setLocalPageEditor reads this only when setMode chooses local mode, so setBase must be
		// called before that.
		return this.base;
	}
    
    /**
     * @param base Base URL
     */
    public void setBase(String base) {
		// The value must be an absolute file: URI string, or setLocalPageEditor fails when it
		// builds the chooser directory.
		this.base = base;
	}
    
    /**
     * @return Instance of mode
     */
    public int getMode() {
		// Returns the last value passed to setMode, including one that matched no case, or
		// MODE_PAGE_EDITOR if setMode was never called.
		return this.mode;
	}

    /**
     * @return Instance of undoManager
     */
    public UndoActions.EditorActionUndoManager getUndoManager() {
        return this.undoManager;
    }

    /**
     * @return Instance of undoableEditListener, reset before it is returned
     */
    public UndoActions.EditorUndoableEditListener getUndoableEditListener() {
        
        // Every call resets the listener, so a caller that only wants to look at it still changes
        // its state. setupPane calls this when attaching the listener to each new document.
        this.undoableEditListener.reset();
        return this.undoableEditListener;
    }

    /**
     * @return Instance of redoAction
     */
    public UndoActions.RedoAction getRedoAction() {
        return this.redoAction;
    }

    /**
     * @return Instance of undoAction
     */
    public UndoActions.UndoAction getUndoAction() {
        return this.undoAction;
    }

    /**
     * @return Instance of editors
     */
    public static HashMap<JEditorPane, Editor> getEditors() {
        // Returns the static map itself, so changes made through it affect what getEditor returns
        // for every editor.
        return Editor.editors;
    }

    /**
     * @return Instance of container
     */
    public Container getContainer() {
        // Returns null unless setContainer(Container) stored a container. close checks for that.
        return this.container;
    }
    
    /**
     * @return Instance of caretListeners
     */
    public List<UserCaretListener> getCaretListeners() {
        // Returns the live list that fireUserCaretEvent iterates. Changing it during a
        // notification throws ConcurrentModificationException.
        return this.caretListeners;
    }

    /**
     * @return Instance of backupAction
     */
    public Action getBackupAction() {
        // Returns null until a non-null ComponentContainer has been set. After that it is the
        // action that ok runs.
        return this.backupAction;
    }

    /**
     * @return Instance of restoreAction
     */
    public Action getRestoreAction() {
        // Returns null until a non-null ComponentContainer has been set. After that it is the
        // action that cancel runs.
        return this.restoreAction;
    }
      
    /**
     * @return Instance of addStyleSheetMenuItem
     */
    public JMenuItem getAddStyleSheetMenuItem() {
        return this.addStyleSheetMenuItem;
    }

    /**
     * @return Instance of boldButton
     */
    public JButton getBoldButton() {
        return this.boldButton;
    }

    /**
     * @return Instance of boldMenuItem
     */
    public JMenuItem getBoldMenuItem() {
        return this.boldMenuItem;
    }

    /**
     * @return Instance of codeButton
     */
    public JButton getCodeButton() {
        return this.codeButton;
    }
    
    /**
     * @return Instance of codeSpanButton
     */
    public JButton getCodeSpanButton() {
        return this.codeSpanButton;
    }

    /**
     * @return Instance of codeSpanMenuItem
     */
    public JMenuItem getCodeSpanMenuItem() {
        return this.codeSpanMenuItem;
    }

    /**
     * @return Instance of exitButton
     */
    public JButton getExitButton() {
        // Its action is the one that exit fires directly.
        return this.exitButton;
    }

    /**
     * @return Instance of exitMenuItem
     */
    public JMenuItem getExitMenuItem() {
        return this.exitMenuItem;
    }
    
    /**
     * @return Instance of heading1Button
     */
    public JButton getHeading1Button() {
        return this.heading1Button;
    }
    
    /**
     * @return Instance of heading2Button
     */
    public JButton getHeading2Button() {
        return this.heading2Button;
    }

    /**
     * @return Instance of hyperlinkButton
     */
    public JButton getHyperlinkButton() {
        return this.hyperlinkButton;
    }

    /**
     * @return Instance of hyperlinkMenuItem
     */
    public JMenuItem getHyperlinkMenuItem() {
        return this.hyperlinkMenuItem;
    }

    /**
     * @return Instance of imageButton
     */
    public JButton getImageButton() {
        return this.imageButton;
    }

    /**
     * @return Instance of imageMenuItem
     */
    public JMenuItem getImageMenuItem() {
        return this.imageMenuItem;
    }

    /**
     * @return Instance of insertCharacterMenu
     */
    public JMenu getInsertCharacterMenu() {
        return this.insertCharacterMenu;
    }

    /**
     * @return Instance of italicButton
     */
    public JButton getItalicButton() {
        return this.italicButton;
    }

    /**
     * @return Instance of italicMenuItem
     */
    public JMenuItem getItalicMenuItem() {
        return this.italicMenuItem;
    }
    
    /**
     * @return Instance of jPanel1
     */
    public JPanel getjPanel1() {
        return this.jPanel1;
    }
    
    /**
     * @return Instance of separatorFile
     */
    public JSeparator getjSeparator1() {
        // Returns the toolbar separator after the exit button, the same object as
        // getSeparatorFile.
        return this.separatorFile;
    }

    /**
     * @return Instance of separatorStructureView
     */
    public JSeparator getjSeparator2() {
        // Returns the View menu separator between the tree items and the editor/source items. The
        // initComponent methods hide and show it.
        return this.separatorStructureView;
    }

    /**
     * @return Instance of separatorIndent
     */
    public JToolBar.Separator getjSeparator3() {
        // getjSeparator3 to getjSeparator6 return the same objects as getSeparatorIndent,
        // getSeparatorParagraph, getSeparatorCharacter and getSeparatorStructure.
        return this.separatorIndent;
    }

    /**
     * @return Instance of separatorParagraph
     */
    public JToolBar.Separator getjSeparator4() {
        return this.separatorParagraph;
    }

    /**
     * @return Instance of separatorCharacter
     */
    public JToolBar.Separator getjSeparator5() {
        return this.separatorCharacter;
    }
    
    /**
     * @return Instance of separatorStructure
     */
    public JToolBar.Separator getjSeparator6() {
        return this.separatorStructure;
    }

    /**
     * @return Instance of separatorCharacter
     */
    public JToolBar.Separator getSeparatorCharacter() {
        return this.separatorCharacter;
    }

    /**
     * @return Instance of separatorFile
     */
    public JToolBar.Separator getSeparatorFile() {
        return this.separatorFile;
    }

    /**
     * @return Instance of separatorIndent
     */
    public JToolBar.Separator getSeparatorIndent() {
        return this.separatorIndent;
    }

    /**
     * @return Instance of separatorParagraph
     */
    public JToolBar.Separator getSeparatorParagraph() {
        return this.separatorParagraph;
    }
    
    /**
     * @return Instance of separatorStructure
     */
    public JToolBar.Separator getSeparatorStructure() {
        return this.separatorStructure;
    }
      
    /**
     * @return Instance of jTabbedPane1
     */
    public JTabbedPane getjTabbedPane1() {
        return this.jTabbedPane1;
    }

    /**
     * @return Instance of mainViewButtonGroup
     */
    public ButtonGroup getMainViewButtonGroup() {
        // The radio group that keeps the editor and source view items mutually exclusive.
        return this.mainViewButtonGroup;
    }

    /**
     * @return Instance of menuBar
     */
    @Override
    public JMenuBar getMenuBar() {
        // Returns the Swing menu bar built in initComponents, the same object as getMenubar.
        return this.menuBar;
    }

    /**
     * @return Instance of openFileMenuItem
     */
    public JMenuItem getOpenFileMenuItem() {
        return this.openFileMenuItem;
    }
    
    /**
     * @return Instance of saveCommentMenuItem
     */
    public JMenuItem getSaveCommentMenuItem() {
        return this.saveCommentMenuItem;
    }

    /**
     * @return Instance of saveMenuItem
     */
    public JMenuItem getSaveMenuItem() {
        // Its SaveServerAction instance is the one bound to Ctrl+Enter by setMode.
        return this.saveMenuItem;
    }

    /**
     * @return Instance of saveServerButton
     */
    public JButton getSaveServerButton() {
        // save casts this button's action to SaveServerAction, so replacing it with another type
        // breaks save.
        return this.saveServerButton;
    }

    /**
     * @return Instance of saveServerCommentButton
     */
    public JButton getSaveServerCommentButton() {
        // save casts this button's action to SaveServerCommentAction whenever a comment is passed.
        return this.saveServerCommentButton;
    }

    /**
     * @return Instance of standardSpanMenuItem
     */
    public JMenuItem getStandardSpanMenuItem() {
        return this.standardSpanMenuItem;
    }
    
    /**
     * @return Instance of stylesMenuItem
     */
    public JMenuItem getStylesMenuItem() {
        return this.stylesMenuItem;
    }

    /**
     * @return Instance of treeHeadingButton
     */
    public JButton getTreeHeadingButton() {
        // Its action is also the one on the View menu's heading radio item, which setPageEditor
        // and setLocalPageEditor click.
        return this.treeHeadingButton;
    }
    
    /**
     * @return Instance of treeStructureButton
     */
    public JButton getTreeStructureButton() {
        return this.treeStructureButton;
    }
    
    /**
     * @return Instance of underlineButton
     */
    public JButton getUnderlineButton() {
        return this.underlineButton;
    }

    /**
     * @return Instance of underlineMenuItem
     */
    public JMenuItem getUnderlineMenuItem() {
        return this.underlineMenuItem;
    }

    /**
     * @return Instance of componentTreePanels
     */
    public JPanel getComponentTreePanels() {
        // Returns the left column of browserSplitPane, which holds treePanel as its main card.
        return componentTreePanels;
    }

}
