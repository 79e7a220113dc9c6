/*
 * Builds the editing components embedded in the virtual editor's HTML view, along with the borders
 * and toolbars around them. Ordinary components go to the base kit. An id carrying the
 * "{@jcr:uuid}" placeholder instead gets a ComponentEditorEnvironment built from three derived
 * values: the id of the outermost data element, a base URL cut from "documentUrl", and the
 * element's data path relative to that outermost element. Each helper builds a fresh DataModel
 * from the editor's pane and properties, so no document state is cached between calls.
 */
package offset.nodes.client.veditor.controller;

import java.awt.Color;
import java.awt.Component;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.border.BevelBorder;
import javax.swing.text.Element;
import javax.swing.text.html.CSS;

import offset.nodes.client.editor.Editor;
import offset.nodes.client.editor.controller.component.ComponentKit;
import offset.nodes.client.editor.model.DocumentContext;
import offset.nodes.client.model.component.ComponentEditorEnvironment;
import offset.nodes.client.veditor.VirtualEditor;
import offset.nodes.client.veditor.model.DataModel;
import offset.nodes.client.view.component.ComponentEditor;

/**
 * Component kit for virtual editor.
 */
public class VirtualComponentKit extends ComponentKit {
    
    /**
     * Create a new component kit for the specified editor.
     * @param editor An editor
     */
    public VirtualComponentKit(Editor editor) {
        
        super(editor);
        
        // Focused panes get a lowered bevel in lighter and darker grays, and unfocused panes get
        // an empty border. The non-focus color equals the focus color, so only the border tells
        // the two states apart.
        Color c = Color.GRAY;
        setFocusBorder(new BevelBorder(BevelBorder.LOWERED, c.brighter(), c.darker()));
        setNonFocusColor(getFocusColor());
        setNonFocusBorder(BorderFactory.createEmptyBorder());
        
    }
    
    
    /**
     * Decorates the specified component associated to an element.
     * @param element Element
     * @param pane Component
     * @see #setFocusColor
     */
    protected void decoratePane(Element element, JComponent pane) {
        
        // The bevel appears whenever the element defines any CSS border-style value.
        if (element.getAttributes().isDefined(CSS.Attribute.BORDER_STYLE)) {
            pane.setBorder(getFocusBorder());
        } else {
            pane.setBorder(getNonFocusBorder());
        }
        
    }
    
    
    @Override
    protected ComponentEditor createAppletComponent(Element element) {
        
        try {
            String uuid = (String)element.getAttributes().getAttribute("n-component-id");
            // Past this check, every derived value must be non-null, or no component is created.
            if (uuid == null || uuid.indexOf("{@jcr:uuid}") < 0) {
                return super.createAppletComponent(element);
            }
            String id = getRootUuid(element);
            if (id == null) {
                return null;
            }
            String documentBase = getDocumentBase();
            if (documentBase == null) {
                return null;
            }
            String relativePath = getRelativePath(element);
            if (relativePath == null) {
                return null;
            }
            // A missing "uploadTo" makes the URL constructor throw, and the catch below turns that
            // into null.
            String dialogUrl = (String)getEditor().getProperties().get("uploadTo");
            
            ComponentEditorEnvironment componentEditor = 
                new ComponentEditorEnvironment(new URL(documentBase), new URL(dialogUrl), 
                                               id, relativePath);
            componentEditor.init();
            
            // Only a component that implements ComponentEditor is returned. Anything else yields
            // null.
            if (componentEditor.getComponent() == null || 
                !((Object)componentEditor.getComponent() instanceof ComponentEditor)) {
                return null;
            } else {
                return (ComponentEditor)(Object)componentEditor.getComponent();
            }
            
        } catch(Exception ex) {
            // Any failure is logged and yields null, so the caller simply gets no component.
            Logger.getLogger(ComponentKit.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
        
    }
    
    
    protected String getRootUuid(Element element) {
        
        DataModel model = getModel();
        return model.getId(getRootElement(element));
        
    }
    
    
    protected Element getRootElement(Element e) {
        
        DataModel model = getModel();
        // Climbs to the top and keeps the last ancestor with data, so the outermost one wins. If
        // no element has data, e itself is returned.
        Element root = e;
        while (e != null) {
            if (model.hasData(e)) {
                root = e;
            }
            e = e.getParentElement();
        }
        
        return root;
    }
    
    
    protected String getDocumentBase() throws UnsupportedEncodingException {
        
        try {
            
            String document = (String)getEditor().getProperties().get("documentUrl");
            if (document == null) {
                return null;
            }
            URL documentURL = new URL(document);
            String path = urlEncode(documentURL.getPath());
            // dirs[0] is the empty string before the leading slash. A path with fewer than two
            // segments throws ArrayIndexOutOfBoundsException, which the caller's catch absorbs.
            String[] dirs = path.split("/");               // "/cms/j_003/j_002/j_001"
            path = "/" + dirs[1] + "/" + dirs[2];    // "/cms/j_003"
            URL documentBaseURL = new URL(documentURL.getProtocol(), 
                                          documentURL.getHost(), 
                                          documentURL.getPort(), 
                                          path);
            return documentBaseURL.toString();
        } catch(MalformedURLException ex) {
            return null;
        }
        
    }
    
    
    protected String getRelativePath(Element element) {
        
        DataModel model = getModel();
        String path = model.getData(element);              // /cms/j_001/j_002/j_003
        // A null path makes createAppletComponent give up, while an empty one lets it continue.
        if (path == null || path.length() == 0) {
            return path;
        }
        
        String rootPath = model.getData(getRootElement(element));
        
        // Drops the root's path and the slash after it: root "/cms/j_001" turns
        // "/cms/j_001/j_002/j_003" into "j_002/j_003". The element's path must start with the
        // root's path and be longer than it.
        return urlEncode(path.substring(rootPath.length()+1));      // j_002/j_003
        
    }
    
    
    protected String getPath(Element element) {
        
        DataModel model = getModel();
        
        if (element.getParentElement() == null) {
            return null;
        }
        
        // Searches from the parent upward for the nearest element that isData, stopping at the top
        // element if none is found.
        element = element.getParentElement();
        while(!model.isData(element) && element.getParentElement() != null) {
            element = element.getParentElement();
        }
        String path = model.getData(element);              // /cms/j_001/j_002/j_003
        
        String[] dirs = path.split("/");
        
        for(int i=dirs.length-1; i>0; i--) {
            createPath(dirs, i);
        }
        
        // Rejoins every segment, so the data path comes back whole, with its leading slash; split
        // drops any trailing slash.
        return createPath(dirs, dirs.length-1);
        
    }
    
    
    protected String createPath(String[] dirs, int length) {
        
        StringBuilder buf = new StringBuilder();
        // Joins dirs[0] through dirs[length] inclusive: {"", "cms", "j_001"} with length 1 gives
        // "/cms".
        for(int i=0; i<=length; i++) {
            buf.append(dirs[i]);
            if (i+1<=length) {
                buf.append("/");
            }
        }
        return buf.toString();
        
    }
    
    
    protected String urlEncode(String value) {
        
        // Only spaces change, each to '+'.
        return value.replaceAll(" ", "\\+");
        
    }
    
    
    protected DataModel getModel() {
        
        return new DataModel(new DocumentContext(getEditor().getBrowserPane()), getEditor().getProperties());
        
    }
    
    
    protected ComponentKit.ComponentUI createComponentUI(ComponentEditor componentEditor) {
        return new VirtualComponentUI(componentEditor);
    }
    
    
    /**
     * Component UI for an applet component.
     */
    class VirtualComponentUI extends ComponentKit.ComponentUI {
        
        /**
         * Create a new component UI for the specified component editor.
         * @param component Component editor
         */
        public VirtualComponentUI(ComponentEditor component) {
            
            super(component);
        }
        
        
        /**
         * Adds hidden toolbar buttons for data navigation and the file menu actions
         * of the editor.
         */
        @Override
        protected void addComponentActions() {
            
            // The editor's own component gets no extra buttons at all, not even the base kit's.
            if (getComponent() == VirtualComponentKit.this.getEditor()) {
                return;
            }
            
            // The back-tab and tab buttons go before the base actions, hidden and with their text
            // cleared.
            JButton backTab = new JButton();
            backTab.setAction(new DataActions.BackTabAction((VirtualEditor)VirtualComponentKit.this.getEditor()));
            backTab.setText("");
            getToolbarButtons().add(backTab);
            backTab.setVisible(false);
            
            JButton tab = new JButton();
            tab.setAction(new DataActions.TabAction((VirtualEditor)VirtualComponentKit.this.getEditor()));
            tab.setText("");
            getToolbarButtons().add(tab);
            tab.setVisible(false);
            
            super.addComponentActions();
            
            // Each file-menu item is mirrored by a hidden button sharing its Action, and each menu
            // separator by a hidden separator. Other menu components are skipped.
            for(Component component : VirtualComponentKit.this.getEditor().getFileMenu().getMenuComponents()) {
                if (component instanceof JMenuItem) {
                    JMenuItem editorMenuItem = (JMenuItem)component;
                    JButton menuButton = new JButton();
                    menuButton.setAction(editorMenuItem.getAction());
                    menuButton.setText("");
                    menuButton.setVisible(false);
                    getToolbarButtons().add(menuButton);
                } else if (component instanceof JSeparator) {
                    JSeparator separator = new JSeparator();
                    separator.setVisible(false);
                    getToolbarButtons().add(separator);
                }
            }
            
            JSeparator separator = new JToolBar.Separator();
            separator.setVisible(false);
            getToolbarButtons().add(separator);
            
        }
    }
}
