package offset.nodes.client.editor.controller.component;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;

import offset.nodes.client.editor.Editor;
import offset.nodes.client.editor.controller.EditorKit;
import offset.nodes.client.model.component.ComponentEditorEnvironment;
import offset.nodes.client.view.component.ComponentDialog;
import offset.nodes.client.view.component.ComponentEditor;

/** View factory for component views. */
public class ComponentKit implements ViewFactory, FocusListener {
    /** Editor this component kit belongs to. */
    Editor editor;
    
    /** Map of all views to enable show and hide. */
    HashMap<Object, ComponentUI> allComponentsByPane = new HashMap<Object, ComponentUI>();
    
    /** Map pane by components uuid. */
    HashMap<Object, ComponentUI> documentComponentsByUUID = new HashMap<Object, ComponentUI>();
    
    /** The current component. */
    ComponentUI current;

    /** The dialog componentUI. */
    ComponentUI dialog;

    /** The editor componentUI. */
    ComponentUI editorUI;
    
    /** All listeners on focus components. */
    Collection<ComponentFocusListener> componentFocusListeners = new ArrayList<ComponentFocusListener>();
    
    /** Color for pane if component has no focused. */
    private Color nonFocusColor = new Color(245, 245, 245);

    /** Color for pane if component has focused. */
    private Color focusColor = Color.WHITE;

    /** Border for pane if component has focused. */
    private Border focusBorder = BorderFactory.createLoweredBevelBorder();

    /** Border for pane if component has no focused. */
    private Border nonFocusBorder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
    
    /** Handles all informations about a ui component and theirs toolbars, menus and screen positions. */
    public class ComponentUI {

        /** List of all menu of the swing component. */
        Collection<JMenu> menus = new ArrayList<JMenu>();
        
        /** List of all toolbar buttons of the swing component. */
        Collection<Component> toolbarButtons = new ArrayList<Component>();
        
        /** The editor component. */
        ComponentEditor component;

        /** The main toolbar container of the Editor. */
        Container mainPaneContainer;
        
        /** The treeToolbar container of the Editor. */
        Container treePaneContainer;
        
        PaneView view;
        
        /** Button for toggle to dialog mode. */
        JButton componentDialogButton;

        public ComponentUI(ComponentEditor component) {
            this.component = component;
            // The host editor keeps its own menus and toolbar visible; only embedded components
            // are set up for embedding and hidden here until they get focus.
            if (component != editor) {
                component.initComponentEmbedded();
                // only register document actions if we are a ComponentDialog
                if (component instanceof ComponentDialog) {
                    addComponentActions();                    
                }
            }           
            // Only the menus and buttons that are visible now are recorded, so show(false) and
            // show(true) later toggle exactly this set.
            for (int i = 0; i < this.component.getMenuBar().getMenuCount(); i++) {
                JMenu menu = this.component.getMenuBar().getMenu(i);
                if (menu.isVisible()) {
                    menus.add(menu);
                    if (component != editor) {
                        menu.setVisible(false);
                    }
                }
            }

            for (Component button : this.component.getToolBar().getComponents()) {
                if (button.isVisible()) {
                    toolbarButtons.add(button);
                    if (component != editor) {
                        button.setVisible(false);
                    }
                }
            }

            this.mainPaneContainer = component.getMainPane().getParent();
            this.treePaneContainer = component.getTreePane().getParent();

            // if component is a java applet realise the views hierarchy
            if (component != editor) {
                // Adds this component's menus, buttons and tree pane to the host editor's UI. This
                // needs the editor's own ComponentUI to be registered already, which the
                // ComponentKit constructor does first.
                add(allComponentsByPane.get(editor.getMainPane()), getId());
                for (ComponentEditor childComponent : component.getComponentEditors()) {
                    addComponentEditor(childComponent);
                }
            } else {
                // The editor itself registers as editorUI and keeps the id "main".
                editorUI = this;
            }
        }
        
        /** Adds important actions for components. */
        protected void addComponentActions() {
            // The dialog button and separator are added hidden and are shown only while this
            // component has focus.
            componentDialogButton = new JButton();
            componentDialogButton.setAction(new ComponentActions.EditAsDialog(this, editor));
            componentDialogButton.setToolTipText(ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle").getString("component.frameView"));
            toolbarButtons.add(componentDialogButton);
            componentDialogButton.setVisible(false);
            
            // add separator
            JToolBar.Separator separator = new JToolBar.Separator();
            separator.setVisible(false);
            toolbarButtons.add(separator);
            
            // create file menu for component dialog
            JMenu pageMenu = new JMenu();
            // Builds a copy of the editor's File menu that shares its actions, because one Swing
            // menu item cannot belong to two menus at once.
            pageMenu.setText(getEditor().getFileMenu().getText());
            for (Component child : getEditor().getFileMenu().getMenuComponents()) {
                if (child instanceof JMenuItem) {
                    JMenuItem editorMenuItem = (JMenuItem) child;
                    JMenuItem menuItem = new JMenuItem();
                    menuItem.setText(editorMenuItem.getText());
                    menuItem.setAction(editorMenuItem.getAction());
                    pageMenu.add(menuItem);
                } else if (child instanceof JSeparator) {
                    pageMenu.add(new JSeparator());
                }
            }
            
            // hang file menu before all component menus
            Collection<JMenu> result = new ArrayList<JMenu>();
            // Rebuilds the list so that the File menu comes first and the component's own menus
            // keep their order after it.
            result.add(pageMenu);
            for (JMenu menu : getMenus()) {
                result.add(menu);
            }
            getMenus().clear();
            for (JMenu menu : result) {
                getMenus().add(menu);
            }
        }
        
        public Collection<JMenu> getMenus() {
            return menus;
        }

        public Collection<Component> getToolbarButtons() {
            return toolbarButtons;
        }

        public ComponentEditor getComponent() {
            return this.component;
        }

        public JComponent getPane() {
            return getComponent().getMainPane();
        }

        public JComponent getTreePane() {
            return getComponent().getTreePane();
        }

        public Container getMainPaneContainer() {
            return mainPaneContainer;
        }

        public Container getTreePaneContainer() {
            return treePaneContainer;
        }

        public PaneView getView() {
            return view;
        }

        public void setView(PaneView view) {
            this.view = view;
        }
        
        /** Shows this componentUI simulation. */
        protected void show(boolean show) {
            // set menu and toolbar visibility to show.
            for (JMenu menu : getMenus()) {
                menu.setVisible(show);
            }
            for (Component toolbarButton : getToolbarButtons()) {
                toolbarButton.setVisible(show);
            }

            // set border focus
            if (show) {
                getPane().setBackground(focusColor);
                if (getComponent() != editor) {
                    getPane().setBorder(focusBorder);
                }
            } else {
                getPane().setBackground(nonFocusColor);
                if (getComponent() != editor) {
                    getPane().setBorder(nonFocusBorder);
                }
            }
            // Flips the tree card panel to this component's tree and marks it as current.
            if (show) {
                ((CardLayout) editor.getComponentTreePanels().getLayout()).show(editor.getComponentTreePanels(), getId());              
                current = this;
                // call listeners only if tree has switched
                if (this != allComponentsByPane.get(editor.getMainPane())) {
                    fireComponentFocusEvent(getView().getElement());
                }
            }            
        }
        
        /** Prepares component to embedded. */
        public void prepareForEmbedded() {
            // Reverses prepareForDialog: the component's menus and tree go back to the host editor
            // and the live pane takes the place of the snapshot.
            getComponent().initComponentEmbedded();
            componentDialogButton.setVisible(true);            
            dialog = null;
            // Hides the editor's own menus again, because this component becomes the focused one.
            allComponentsByPane.get(editor.getMainPane()).show(false);
            setCurrent(this);
            add(allComponentsByPane.get(editor.getMainPane()), getId());
            view.simulate(false);
            getPane().setBorder(getFocusBorder());
        }
        
        /** Prepares component to dialog. */
        public void prepareForDialog() {
            // Must run while the pane is still laid out in the document, because simulate(true)
            // paints the pane's current size into an image.
            getComponent().initComponentDialog();
            componentDialogButton.setVisible(false);
            dialog = this;
            allComponentsByPane.get(editor.getMainPane()).show(true);
            // Adds the component's menus to its own frame under the id "main".
            add(this, "main");
            view.simulate(true);
            // Moves the real pane back into its own container for the dialog, so it leaves the
            // document view, which now shows the snapshot.
            if (getPane().getParent() != getMainPaneContainer()) {
                getMainPaneContainer().add(getPane());
            }
            getPane().setBorder(new EmptyBorder(0, 0, 0, 0));
        }

        /** Adds menu and toolbarButtons of this component to given componentUI. */
        protected void add(ComponentUI ui, String id) {
            for (JMenu menu : getMenus()) {                
                ui.getComponent().getMenuBar().add(menu);
            }
            for (Component toolbarButton : getToolbarButtons()) {
                ui.getComponent().getToolBar().add(toolbarButton);
            }
            // Re-adding a tree pane that is already a child of this container would put it into
            // the CardLayout a second time, so this is skipped.
            if (getTreePane().getParent() != ui.getTreePaneContainer()) {
                // add tree tool bar to the parent node's panel
                ui.getTreePaneContainer().add(getTreePane(), id);
            }
        }

        /** Address for this component. */
        protected String getId() {
            if (getComponent() == editor) {
                return "main";
            } else {
                // The hash code gives each ComponentUI its own CardLayout card name, which can
                // differ from "main".
                return "" + hashCode();
            }
        }

    }

    public ComponentKit(Editor editor) {
        this.editor = editor;
        // The editor has to be registered first, because each embedded ComponentUI looks up the
        // editor's UI by its main pane.
        current = addComponentEditor(editor);
    }

    /**
     * All component editors.
     * @return collection of component editors.
     */
    public Collection<ComponentEditor> getComponentEditors() {
        Collection<ComponentEditor> result = new ArrayList<ComponentEditor>();
        for (ComponentUI componentUI : allComponentsByPane.values()) {
                if (componentUI.getComponent() != editor) {
                    result.add(componentUI.getComponent());
                }
        }
        return result;
    }
    
    /**
     * Returns true if this element is component.
     * @return true, if the element is a div carrying a component id or path.
     */
    public boolean isComponent(Element e) {
        AttributeSet attrs = e.getAttributes();
        // True only for a DIV element that has an "n-component-id" or an "n-component-path"
        // attribute; when there are no attributes or no name, the result is false.
        return !(attrs == null || attrs.getAttribute(StyleConstants.NameAttribute) == null
                || !(attrs.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.DIV) || !(attrs.isDefined("n-component-id") || attrs.isDefined("n-component-path")));
    }

    /**
     * Returns the pane of the applet if element is component.
     * @param element component element.
     * @return pane of the applet if component is found, otherwise <code>null</code>.
     */
    public JComponent getComponentPane(Element element) {
        // Returns null for elements whose component has not been created yet, even when they are
        // components.
        if (!isComponent(element) || !documentComponentsByUUID.containsKey(element.getAttributes().getAttribute("n-component-id"))) {
            return null;
        } else {
            return documentComponentsByUUID.get(element.getAttributes().getAttribute("n-component-id")).getPane();
        }
    }
    
    @Override
    public View create(Element elem) {
        if (!isComponent(elem)) {
            return null;
        }
        ComponentUI componentUI;
        // component already activated?
        if (!documentComponentsByUUID.containsKey(elem.getAttributes().getAttribute("n-component-id"))) {
            ComponentEditor component = createAppletComponent(elem);
            // read only mode, so no component found for assigned uuid.
            if (component == null) {
                // When no ComponentEditor is available for the id, a read-only placeholder view is
                // returned and nothing is recorded in the map.
                return createReadOnlyView(elem);
            }
            JComponent pane = component.getMainPane();
            // Clearing the size limits lets the text view size the pane from its preferred size.
            pane.setPreferredSize(null);
            pane.setMinimumSize(null);
            pane.setMaximumSize(null);
            pane.setBackground(nonFocusColor);
            pane.setBorder(nonFocusBorder);
            
            // create componentUI
            componentUI = addComponentEditor(component);
            documentComponentsByUUID.put(elem.getAttributes().getAttribute("n-component-id"), componentUI);
        } else {
            // component is already launched, so just get it.
            componentUI = documentComponentsByUUID.get(elem.getAttributes().getAttribute("n-component-id"));
        }
        // decorate a pane
        decoratePane(elem, componentUI.getPane());
        // Each call makes a new PaneView, and the ComponentUI keeps only the newest one for
        // simulate and focus events.
        PaneView paneView = new PaneView(elem, componentUI.getPane());
        componentUI.setView(paneView);
        return paneView;
    }

    /** Add a component focus listener. */
    public void addComponentFocusListener(ComponentFocusListener listener) {
        componentFocusListeners.add(listener);
    }

    /**
     * Fires a component focus event.
     * @param element focusGained(element) is called for all listeners.
     */
    public void fireComponentFocusEvent(javax.swing.text.Element element) {
        for (ComponentFocusListener listener : componentFocusListeners) {
            listener.focusGained(element);
        }
    }

    /**
     * Add optional decoration to the pane before the Viewer is created.
     * @param element node element of the component
     * @param pane Pane to add some visible or invisible stuff
     */
    protected void decoratePane(Element element, JComponent pane) {
    }
    
    /**
     * Adds a new componentUI.
     * @param component to be added.
     * @return the componentUI.
     */
    protected ComponentUI addComponentEditor(ComponentEditor component) {
        ComponentUI result = createComponentUI(component);
        // Stored by main pane, because focus events give the pane as their source; this kit also
        // listens to every registered pane.
        allComponentsByPane.put(component.getMainPane(), result);
        component.getMainPane().addFocusListener(this);
        return result;        
    }
    
    /**
     * Returns the repository url.
     * @return repository
     */
    protected URL getRepository() throws MalformedURLException {
        String document = (String) editor.getProperties().get("documentUrl");
        String documentPath = (String) editor.getProperties().get("documentPath");
        // create context of component
        URL context = new URL(document);
        // repository
        String path = null;
        // cut documentPath from url
        if (documentPath != null && documentPath.length() > 0) {
            // Takes off documentPath and everything after it to get the repository root. For
            // example, the path /repo/site/page with documentPath /site/page gives /repo. If
            // documentPath is not in the path, indexOf returns -1 and substring throws.
            path = context.getPath().substring(0, context.getPath().indexOf(documentPath));
        } else {
            path = context.getPath();
        }
        // set repository dir
        context = new URL(context.getProtocol(), context.getHost(), context.getPort(), path);
        return context;
    }    

    protected ComponentEditor createAppletComponent(javax.swing.text.Element elem) {
        try {
            URL repository = getRepository();
            URL dialog = new URL((String) editor.getProperties().get("uploadTo"));
            String uuid = (String) elem.getAttributes().getAttribute("n-component-id");
            ComponentEditorEnvironment componentEditor = new ComponentEditorEnvironment(repository, dialog, uuid);
            componentEditor.init();
            // Returns null when the environment gives no component or a component that is not a
            // ComponentEditor; create() then falls back to a read-only view.
            if (componentEditor.getComponent() == null || !(componentEditor.getComponent() instanceof ComponentEditor)) {
                return null;
            }
            return (ComponentEditor) componentEditor.getComponent();
        } catch (MalformedURLException ex) {
            Logger.getLogger(ComponentKit.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }
    
    /**
     * Returns true if the page found by uuid is an editable page.
     * @param uuid of the page.
     * @return true for an editable page.
     */
    public boolean isEditablePage(String uuid) {
        try {
            URL repository = getRepository();
            URL dialog = new URL((String) editor.getProperties().get("uploadTo"));
            ComponentEditorEnvironment componentEditor = new ComponentEditorEnvironment(repository, dialog, uuid);
            return componentEditor.isEditablePage();
        } catch (MalformedURLException ex) {
            Logger.getLogger(ComponentKit.class.getName()).log(Level.SEVERE, null, ex);
            // A malformed repository or upload URL counts as not editable.
            return false;
        }
    }

    protected View createReadOnlyView(javax.swing.text.Element elem) {
        try {
            JEditorPane pane = new JEditorPane();
            pane.setEditable(false);
            // A placeholder: the component's page cannot be shown read-only yet.
            pane.setText("Not yet supported");
            return new PaneView(elem, pane);
        } catch (Exception ex) {
            Logger.getLogger(ComponentKit.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }        
    }

    protected ComponentEditor createTestComponent(Element elem) {
        Editor newEditor = new offset.nodes.client.editor.Editor();
        try {
            newEditor.init();
        } catch (Throwable e) {/*ignore*/}
        newEditor.start();
        try {
            newEditor.setMode(4);
            newEditor.open(new URL("file:/D:/component.html"));
        } catch (Exception ex) {
            Logger.getLogger(EditorKit.class.getName()).log(Level.SEVERE, null, ex);
        }
        return newEditor;
    }

    protected ComponentUI createComponentUI(ComponentEditor component) {
        return new ComponentUI(component);
    }
    
    class PaneView extends ComponentView {

        /** A component switcher. */
        class ComponentSwitcher extends Container {
            JComponent component;

            public ComponentSwitcher(JComponent component) {
                this.component = component;
                setLayout(null);
            }
            
            public void simulate(boolean simulate) {
                // Switch Pane and simulator
                JComponent child;
                if (simulate) {
                    // The snapshot is painted at the pane's current size; a pane with zero width
                    // or height gives no image, and the paint call then fails.
                    Dimension size = component.getSize();
                    // Create an image of the component
                    Image image = component.createImage(size.width, size.height);
                    component.paint(image.getGraphics());
                    JComponent simulator = new JLabel(new ImageIcon(image));
                    child = simulator;
                } else {
                    child = component;
                }
                if (getComponentCount() > 0) {
                    remove(getComponent(0));
                }
                add(child);
            }

            /**
             * These size methods assume a child is present; createComponent calls simulate(false)
             * first, so one always is.
             */
            public Dimension getPreferredSize() {
                return getComponent(0).getPreferredSize();
            }

            public Dimension getMinimumSize() {
                return getComponent(0).getMinimumSize();
            }
            public Dimension getMaximumSize() {
                return getComponent(0).getMaximumSize();
            }
            public float getAlignmentX() {
                return getComponent(0).getAlignmentX();
            }
            public float getAlignmentY() {
                return getComponent(0).getAlignmentY();
            }
            
            /**
             * Overriden to also resize the child.  This is used when we have
             * been simulated to make sure the simulator is set to the same size.
             */
            public void setBounds(int x, int y, int w, int h) {
                super.setBounds(x, y, w, h);
                // Keeps the only child at the container's size, because a null layout does no
                // sizing.
                if (getComponentCount() > 0) {
                    getComponent(0).setSize(w, h);
                }
            }
        }

        float previousSpan = -1f;
        Container pane;
        boolean simulated = false;
                
        public PaneView(Element elem, JComponent realPane) {
            super(elem);
            pane = new ComponentSwitcher(realPane);
        }

        public float getMaximumSpan(int axis) {
            if (axis == View.Y_AXIS) {
                float result = getPreferredSpan(axis);
                // When the preferred height changes between calls, a relayout is queued for later
                // on the event thread instead of being done during this layout pass. The first
                // call only records the height.
                if (previousSpan >= 0 && result != previousSpan) {
                    Runnable invalidate = new Runnable() {
                        public void run() {
                            Container container = getContainer();
                            if (container != null) {
                                PaneView.this.preferenceChanged(null, true, true);
                                container.repaint();
                            }
                        }
                    };
                    SwingUtilities.invokeLater(invalidate);                    
                }
                previousSpan = result;
                return result;
            }
            return super.getMaximumSpan(axis);
        }

        protected java.awt.Component createComponent() {
            simulate(false);
            return pane;
        }

        public void simulate(boolean simulate) {
            ((ComponentSwitcher) pane).simulate(simulate);
        }
    }

    protected String printObject(Object o) {
        if (o == null) {
            return "(null)";
        }
        return "" + o.hashCode();
    }    

    /**
     * This counter is not read or changed anywhere in this class.
     */
    int ignoreFocusEvents = 0;

    public void focusGained(FocusEvent e) {
        // ignore, if no component, no opposite component or the component shown as dialog.
        if (allComponentsByPane.get(e.getSource()) == null
                || e.getOppositeComponent() == null
                || (dialog != null && dialog == allComponentsByPane.get(e.getSource()))) {
            return;
        }
        
        if (current != null) {
            current.show(false);
        }
        
        if (allComponentsByPane.containsKey(e.getSource())) {
            allComponentsByPane.get(e.getSource()).show(true);
        }
    }

    public void focusLost(FocusEvent e) {
        // ignore, if no component or the opposite is no component.
        if (allComponentsByPane.get(e.getSource()) == null
                || e.getOppositeComponent() == null
                || allComponentsByPane.get(e.getOppositeComponent()) == null) {
            return;
        }
        
        if (current != null) {
            current.show(false);
        }
        
        if (allComponentsByPane.containsKey(e.getOppositeComponent())) {
            allComponentsByPane.get(e.getOppositeComponent()).show(true);
        }    
    }

    /** Color for pane if component has no focused. */
    public Color getNonFocusColor() {
        return nonFocusColor;
    }

    /** Color for pane if component has no focused. */
    public void setNonFocusColor(Color nonFocusColor) {
        this.nonFocusColor = nonFocusColor;
    }

    /** Color for pane if component has focused. */
    public Color getFocusColor() {
        return focusColor;
    }

    /** Color for pane if component has focused. */
    public void setFocusColor(Color focusColor) {
        this.focusColor = focusColor;
    }

    /** Border for pane if component has focused. */
    public Border getFocusBorder() {
        return focusBorder;
    }

    /** Border for pane if component has focused. */
    public void setFocusBorder(Border focusBorder) {
        this.focusBorder = focusBorder;
    }

    /** Border for pane if component has no focused. */
    public Border getNonFocusBorder() {
        return nonFocusBorder;
    }

    /** Border for pane if component has no focused. */
    public void setNonFocusBorder(Border nonFocusBorder) {
        this.nonFocusBorder = nonFocusBorder;
    }

    /** Editor this component kit belongs to. */
    public Editor getEditor() {
        return editor;
    }

    /** The focused componentUI. */
    public ComponentUI getCurrent() {
        return current;
    }

    /** The focused componentUI. */
    public void setCurrent(ComponentUI current) {
        this.current = current;
    }

    /** The editor componentUI. */
    public ComponentUI getEditorUI() {
        return editorUI;
    }

    /** The editor componentUI. */
    public void setEditorUI(ComponentUI editorUI) {
        this.editorUI = editorUI;
    }
}
