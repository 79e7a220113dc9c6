/*
 * Sets up a Swing HTML editor in one of several modes: page templates, virtual page data, virtual
 * pages, and page instances. initializeComponents builds the extra menu items, toolbar buttons and
 * the instance panel, and binds them to actions that receive this editor. It must run before
 * setMode, because the mode setters reuse those components and click the tree structure item whose
 * action it installs. setMode runs one mode setter, which stores the inherited mode field and
 * rewires the save and exit actions, menus and toolbar. It then installs a fresh VirtualEditorKit,
 * binds Ctrl+Enter to save, and may place the caret at the start of the body.
 */
package offset.nodes.client.veditor;

import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

import offset.nodes.client.editor.Editor;
import offset.nodes.client.editor.controller.EditorKit;
import offset.nodes.client.editor.controller.FileActions;
import offset.nodes.client.editor.controller.ParagraphActions;
import offset.nodes.client.editor.model.DocumentContext;
import offset.nodes.client.editor.model.EditorModel;
import offset.nodes.client.editor.model.StructureTree;
import offset.nodes.client.veditor.controller.DataActions;
import offset.nodes.client.veditor.controller.DataNavigationFilter;
import offset.nodes.client.veditor.controller.VirtualEditorKit;
import offset.nodes.client.veditor.model.VirtualBlock;
import offset.nodes.client.veditor.model.VirtualStructureTree;
import offset.nodes.client.veditor.view.instance.VirtualPageInstancePanel;
import offset.nodes.client.view.component.ComponentContainer;

/**
 *
 * An editor for virtual page data and templates.
 *
 */
public class VirtualEditor extends Editor
{


    /**
     * Create template editor
     */
    public static final int MODE_TEMPLATE_EDITOR = 2;

    /**
     * Create Virtual page data editor
     */
    public static final int MODE_VIRTUAL_PAGE_DATA_EDITOR = 3;

    /**
     * Create Virtual page editor
     */
    public static final int MODE_VIRTUAL_PAGE_EDITOR = 5;

    /**
     * Create Virtual page instance editor
     */
    public static final int MODE_VIRTUAL_PAGE_INSTANCE_EDITOR = 6;

    /**
     * Panel for virtual page instances.
     */
    private VirtualPageInstancePanel virtualPageInstancePanel;

    /**
     * Actions for editing template and data.
     */
    protected DataActions dataActions = new DataActions();

    /**
     * menu item for change mode to template editing
     */
    private JRadioButtonMenuItem xslViewMenuItem;

    /**
     * menu item for change mode to data editing
     */
    private JRadioButtonMenuItem dataViewMenuItem;

    /**
     * menu item for change mode to instance editing
     */
    private JRadioButtonMenuItem virtualPageInstanceMenuItem;

    /**
     * Delete data row button
     */
    private JButton deleteRowButton;

    /**
     * Back tab button for table editing.
     */
    private JButton backTabButton;

    /**
     * Tab button for table editing.
     */
    private JButton tabButton;

    /**
     * Save server button
     */
    private JButton saveServerButton;

    /**
     * Save server comment button
     */
    private JButton saveServerCommentButton;

    /**
     * Initialize the components.
     */
    public void initializeComponents()
    {

        super.initializeComponents();

        // A divider location of 0 moves the split pane's divider to its leading edge, so the
        // browser pane takes the whole width.
        getBrowserSplitPane().setDividerLocation(0);

        xslViewMenuItem = new JRadioButtonMenuItem();
        dataViewMenuItem = new JRadioButtonMenuItem();
        virtualPageInstancePanel = new VirtualPageInstancePanel();
        virtualPageInstanceMenuItem = new JRadioButtonMenuItem();
        deleteRowButton = new JButton();
        backTabButton = new JButton();
        tabButton = new JButton();
        saveServerButton = new JButton();
        saveServerCommentButton = new JButton();

        virtualPageInstancePanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        // The instance panel is added to the inherited main panel under the constraint "mapping",
        // next to whatever that panel already holds.
        getMainPanel().add(virtualPageInstancePanel,"mapping");

        xslViewMenuItem.setAction(new DataActions.XslViewAction(this));
        // All three view menu items join the inherited main view button group, so selecting one of
        // them clears the others.
        getMainViewButtonGroup().add(xslViewMenuItem);
        dataViewMenuItem.setAction(new DataActions.DataViewAction(this));
        getMainViewButtonGroup().add(dataViewMenuItem);

        virtualPageInstanceMenuItem.setAction(new DataActions.VirtualPageInstanceViewAction(this));
        getMainViewButtonGroup().add(virtualPageInstanceMenuItem);

        // Every toolbar insertion here uses index 0, so each new item lands in front of the
        // previous one. The final left-to-right order is back tab, tab, delete row, this
        // separator, then the original toolbar items.
        getToolBar().add(new JToolBar.Separator(),0);
        deleteRowButton.setAction(new DataActions.DeleteDataRowAction(this));
        // Setting the text after setAction replaces the label taken from the action with a single
        // space.
        deleteRowButton.setText(" ");
        deleteRowButton.setContentAreaFilled(false);
        deleteRowButton.setFocusable(false);
        deleteRowButton.setHorizontalTextPosition(SwingConstants.LEFT);
        deleteRowButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        getToolBar().add(deleteRowButton,0);

        tabButton.setAction(new DataActions.TabAction(this));
        tabButton.setText(" ");
        tabButton.setFocusable(false);
        tabButton.setHorizontalTextPosition(SwingConstants.CENTER);
        getToolBar().add(tabButton,0);

        backTabButton.setAction(new DataActions.BackTabAction(this));
        backTabButton.setText(" ");
        backTabButton.setFocusable(false);
        backTabButton.setHorizontalTextPosition(SwingConstants.CENTER);
        getToolBar().add(backTabButton,0);

        saveServerButton.setAction(new FileActions.SaveServerAction(this));
        saveServerButton.setText(" ");

        saveServerCommentButton.setAction(new FileActions.SaveServerCommentAction(this));
        saveServerCommentButton.setText(" ");

        // The inherited hyperlink, image and tree structure buttons get virtual-page versions of
        // their actions, and their labels are cleared.
        getHyperlinkButton().setAction(new offset.nodes.client.veditor.controller.VirtualHyperlinkActions.VirtualInsertHyperlinkAction(this));
        getHyperlinkButton().setText("");

        getImageButton().setAction(new offset.nodes.client.veditor.controller.VirtualImageActions.VirtualInsertImageAction(this));
        getImageButton().setText("");

        getTreeStructureButton().setAction(new offset.nodes.client.veditor.controller.VirtualViewActions.VirtualStructureViewAction(this));
        getTreeStructureButton().setText("");

        // The menu item shares the button's Action instance, so enabling or disabling that action
        // changes both controls together.
        getTreeStructureMenuItem().setAction(getTreeStructureButton().getAction());
    }

    /**
     * Initialize the actions.
     * @see offset.nodes.client.editor.Editor#initActions()
     */
    protected void initActions()
    {
        // The replacement is made after super.initActions() so that the base setup cannot
        // overwrite the template save-as action.
        super.initActions();

        saveTemplateAs = new DataActions.SaveTemplateAsAction(this);

    }

    /**
     * Set editor mode
     */
    public void setMode(int mode) throws URISyntaxException
    {
        // Only template mode and instance mode move the caret to the body. Data mode and virtual
        // page mode clear this flag.
        boolean setCaret = true;
        switch(mode)
        {
            case MODE_TEMPLATE_EDITOR :
                setTemplateEditor();
                break;
            case MODE_VIRTUAL_PAGE_DATA_EDITOR :
                setVirtualPageDataEditor();
                setCaret = false;
                break;
            case MODE_VIRTUAL_PAGE_EDITOR :
                setVirtualPageEditor();
                setCaret = false;
                break;
            // Instance mode has no setter of its own, but it still gets the new kit, the
            // Ctrl+Enter binding and the caret placement below.
            case MODE_VIRTUAL_PAGE_INSTANCE_EDITOR :
                break;
        }

        // JEditorPane.setEditorKit also swaps in a new document made by the kit, so the caret
        // lookup below works on that fresh document.
        getBrowserPane().setEditorKit(createEditorKit());
        EditorKit kit = (EditorKit) getBrowserPane().getEditorKit();
        // The save menu item's action is read after the mode setter has run, so Ctrl+Enter fires
        // whatever save action that mode installed.
        kit.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.CTRL_DOWN_MASK),getSaveMenuItem().getAction());
        if (setCaret)
        {
            EditorModel model = new EditorModel(new DocumentContext(getBrowserPane()));
            // The body element is searched for from the document root. If none is found, the caret
            // is left where it is.
            Element body = model.findNextElement(getBrowserPane().getDocument().getDefaultRootElement(), HTML.Tag.BODY.toString());
            if (body != null)
            {
                getBrowserPane().setCaretPosition(body.getStartOffset());
            }
        }

    }

    /**
     * Set Page
     * @see offset.nodes.client.editor.Editor#setPage(java.net.URL)
     */
    protected void setPage(URL page) throws IOException
    {
        getBrowserPane().setPage(page);
        // After the page is loaded, a user caret event is fired so that caret listeners react to
        // the new content. In data mode that includes the SetCaretAction registered in
        // setVirtualPageDataEditor.
        fireUserCaretEvent();
    }

    /**
     * Create Virtual structure tree
     * @see offset.nodes.client.editor.Editor#createStructureTree(javax.swing.JEditorPane, javax.swing.JTree, java.util.HashMap, offset.nodes.client.editor.Editor)
     */
    protected StructureTree createStructureTree(JEditorPane pane, JTree tree, HashMap editorProperties, Editor editor)
    {
        // The editor argument is not used; this instance is passed to the tree instead.
        return new VirtualStructureTree(pane, tree, editorProperties, this);
    }

    /**
     * Returns an instance of <code>VirtualEditorKit</code>.
     */
    protected EditorKit createEditorKit()
    {

        return new VirtualEditorKit(this);
    }

    /**
     * Set up editor for virtual page editing
     */
    protected void setVirtualPageEditor() throws URISyntaxException
    {
        // Like the other mode setters, this one appends menu entries and separators each time it
        // is called, so it expects one call per editor.
        mode = MODE_VIRTUAL_PAGE_EDITOR;

        // The click runs the VirtualStructureViewAction that initializeComponents attached to this
        // menu item.
        getTreeStructureMenuItem().doClick();
        getStructure().addNodePopups(ParagraphActions.getParagraphStructurePopups(this));
        getSaveMenuItem().setAction(new DataActions.SaveVirtualPageAction(this));
        // The server save button reuses the save menu item's new action, so both controls save the
        // virtual page in the same way.
        getSaveServerButton().setAction(getSaveMenuItem().getAction());
        getSaveServerButton().setText("");
        getExitMenuItem().setAction(new DataActions.ExitVirtualPageAction(this));
        getExitButton().setAction(getExitMenuItem().getAction());
        getExitButton().setText(" ");

        // The save-with-comment menu item and button are taken out in this mode. Only data mode
        // wires actions to them.
        getFileMenu().remove(getSaveCommentMenuItem());
        getToolBar().remove(getSaveServerCommentButton());

        getFileMenu().remove(getSaveCommentMenuItem());
        getToolBar().remove(getSaveServerCommentButton());

        getFileMenu().addSeparator();
        getFileMenu().add(getAddStyleSheetMenuItem());

        getViewMenu().addSeparator();
        // Virtual page mode offers the XSL view and the instance view; template mode adds only the
        // XSL view.
        getViewMenu().add(getXslViewMenuItem());
        getViewMenu().add(getVirtualPageInstanceMenuItem());

        // The tab and back tab buttons are hidden, leaving them to data mode.
        getTabButton().setVisible(false);
        getBackTabButton().setVisible(false);

    }

    /**
     * Set up editor for template editing
     */
    protected void setTemplateEditor() throws URISyntaxException
    {
        // Template mode wires its own save and exit actions, adds the style sheet menu entry, and
        // removes the comment save controls.
        mode = MODE_TEMPLATE_EDITOR;

        getTreeStructureMenuItem().doClick();
        getStructure().addNodePopups(ParagraphActions.getParagraphStructurePopups(this));
        getSaveMenuItem().setAction(new DataActions.SaveTemplatePageAction(this));
        getSaveServerButton().setAction(getSaveMenuItem().getAction());
        getSaveServerButton().setText("");

        getFileMenu().remove(getSaveCommentMenuItem());
        getToolBar().remove(getSaveServerCommentButton());
        getExitMenuItem().setAction(new DataActions.ExitTemplatePageAction(this));
        getExitButton().setAction(getExitMenuItem().getAction());
        getExitButton().setText(" ");

        getFileMenu().addSeparator();
        getFileMenu().add(getAddStyleSheetMenuItem());

        getViewMenu().add(getXslViewMenuItem());

        getTabButton().setVisible(false);
        getBackTabButton().setVisible(false);

    }

    /**
     * Set up editor for virtual page data editing
     */
    protected void setVirtualPageDataEditor() throws URISyntaxException
    {
        mode = MODE_VIRTUAL_PAGE_DATA_EDITOR;
        // Swing consults a NavigationFilter on every caret move or selection change, so this
        // filter governs where the caret may go in the data page.
        getBrowserPane().setNavigationFilter(new DataNavigationFilter(this));
        getTreeStructureMenuItem().doClick();
        getSaveMenuItem().setAction(new DataActions.SaveDataAction(this));
        // Data mode is the only mode that gives the comment save item and button an action.
        getSaveCommentMenuItem().setAction(new DataActions.SaveDataCommentAction(this));
        getSaveServerButton().setAction(getSaveMenuItem().getAction());
        getSaveServerButton().setText(" ");

        getSaveServerCommentButton().setAction(getSaveCommentMenuItem().getAction());
        getSaveServerCommentButton().setText(" ");
        // The caret action is kept in dataActions and also registered as a user caret listener, so
        // each fireUserCaretEvent call, including the one in setPage, reaches it.
        dataActions.setCaretSetAction(new DataActions.SetCaretAction(this));
        addUserCaretListener(dataActions.getCaretSetAction());

        // The list, indent, heading, code, font style, link, image and tree buttons, their
        // separators, and the Insert and Table menus are only hidden, not removed or disabled.
        getNumberedListButton().setVisible(false);
        getBulletListButton().setVisible(false);
        getIndentLeftButton().setVisible(false);
        getIndentRightButton().setVisible(false);
        getjSeparator1().setVisible(false);
        getjSeparator2().setVisible(false);
        getjSeparator3().setVisible(false);
        getHeading1Button().setVisible(false);
        getHeading2Button().setVisible(false);
        getCodeButton().setVisible(false);
        getjSeparator4().setVisible(false);
        getBoldButton().setVisible(false);
        getItalicButton().setVisible(false);
        getUnderlineButton().setVisible(false);
        getCodeSpanButton().setVisible(false);
        getjSeparator5().setVisible(false);
        getHyperlinkButton().setVisible(false);
        getImageButton().setVisible(false);
        getjSeparator6().setVisible(false);
        getTreeHeadingButton().setVisible(false);
        getTreeStructureButton().setVisible(false);

        getInsertMenu().setVisible(false);
        getTableMenu().setVisible(false);

        getViewMenu().add(getDataViewMenuItem());
    }

    /**
     * Destroy this editor instance and resources
     */
    public void destroy()
    {
        // VirtualBlock state is released by the "documentPath" property, which VirtualEditorApplet
        // builds from the download URL. The value is passed unchanged, even if it is null.
        VirtualBlock.destroy((String)properties.get("documentPath"));
    }

    /**
     * Returns the componentContainer.
     * @return the componentContainer.
     */
    public ComponentContainer getComponentContainer()
    {
        // componentContainer is an inherited field; this pair only exposes it.
        return componentContainer;
    }

    /**
     * Sets to componentContainer.
     * @param componentContainer the componentContainer to set.
     */
    public void setComponentContainer(ComponentContainer componentContainer)
    {
        this.componentContainer = componentContainer;
    }

    /**
     * Returns the virtualPageInstancePanel.
     * @return the virtualPageInstancePanel.
     */
    public VirtualPageInstancePanel getVirtualPageInstancePanel()
    {
        return virtualPageInstancePanel;
    }

    /**
     * Returns the dataActions.
     * @return the dataActions.
     */
    public DataActions getDataActions()
    {
        return dataActions;
    }

    /**
     * Returns the xslViewMenuItem.
     * @return the xslViewMenuItem.
     */
    public JRadioButtonMenuItem getXslViewMenuItem()
    {
        return xslViewMenuItem;
    }

    /**
     * Returns the dataViewMenuItem.
     * @return the dataViewMenuItem.
     */
    public JRadioButtonMenuItem getDataViewMenuItem()
    {
        return dataViewMenuItem;
    }

    /**
     * Returns the virtualPageInstanceMenuItem.
     * @return the virtualPageInstanceMenuItem.
     */
    public JRadioButtonMenuItem getVirtualPageInstanceMenuItem()
    {
        return virtualPageInstanceMenuItem;
    }

    /**
     * Returns the deleteRowButton.
     * @return the deleteRowButton.
     */
    public JButton getDeleteRowButton()
    {
        return deleteRowButton;
    }

    /**
     * Returns the backTabButton.
     * @return the backTabButton.
     */
    public JButton getBackTabButton()
    {
        return backTabButton;
    }

    /**
     * Returns the tabButton.
     * @return the tabButton.
     */
    public JButton getTabButton()
    {
        return tabButton;
    }

}
