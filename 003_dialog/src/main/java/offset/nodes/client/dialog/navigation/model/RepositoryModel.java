/*
 * Connects the repository tree card to the page hosting the applet. When a node is selected in the
 * panel, the location of the parent page's content frame is set to the repository prefix followed
 * by the node's path. updatePage reads the path that the current page publishes in the element
 * with id ID_PATH and shows it in the tree. The server may be set before or after initPanel;
 * whichever call comes second passes it to the panel.
 */
package offset.nodes.client.dialog.navigation.model;

import java.applet.Applet;

import netscape.javascript.JSObject;

import offset.nodes.client.dialog.navigation.view.AbstractCardPanel;
import offset.nodes.client.dialog.navigation.view.RepositoryPanel;
import offset.nodes.client.model.Server;

public class RepositoryModel extends NavigationModel implements NodeSelectionListener, ServiceClient, RepositoryAware {
    
    public static final String ID_PATH = "navigation:repository:path";
    
    Applet applet;
    
    RepositoryPanel panel;
    
    Server server;
    
    String repository;
    
    public RepositoryModel() {
    }

    public void initPanel() throws Exception {
        panel = new RepositoryPanel();
        panel.setNodeSelectionListener(this);
        if (server != null) {
            panel.setServer(server);
        }
    }

    public AbstractCardPanel getPanel() {
        return panel;
    }

    public void setApplet(Applet applet) {
        this.applet = applet;
    }

    public void setServer(Server server) {
        this.server = server;
        if (panel != null) {
            panel.setServer(server);
        }
    }

    public void setRepository(String repository) {
        this.repository = repository;
    }

    /**
     * The frame URL is plain concatenation: a repository of "/repo" and a path of "/a/b" give
     * "/repo/a/b".
     */
    public void nodeSelected(String path) {
        System.out.println(applet);
        JSNode window = new JSNode(JSObject.getWindow(applet));
        JSNode contentFrame = window.getNode("parent.contentFrame");
        contentFrame.getObject().setMember("location", repository + path);
    }
    
    /**
     * initPanel must have run first, since panel is used without a null check. A page without the
     * path element leaves the tree unchanged.
     */
    public void updatePage() throws Exception {
        String path = getPath();
        if (path != null) {
            panel.addPath(path);
        }
    }
    
    protected String getPath() {
        JSNode window = new JSNode(JSObject.getWindow(applet));
        JSDocument document = new JSDocument(window.getNode("parent.contentFrame.document"));
        JSNode pathNode = document.getElementById(ID_PATH);
        if (pathNode == null) {
            return null;
        }
        return (String)pathNode.getAttributes().getAttribute("value");        
    }
    
}
