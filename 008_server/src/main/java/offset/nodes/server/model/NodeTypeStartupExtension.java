/*
 * Relays node additions and removals in the repository to observers registered per node type.
 * onStartup must run first: it keeps the system session and subscribes to NODE_ADDED and
 * NODE_REMOVED events for the whole tree. addNodeTypeObserver then replays the existing nodes of
 * the type to the new observer, using an XPath query on that session. Added nodes go only to
 * observers whose type the node has. Removals go to every observer, since the type of a removed
 * node can no longer be checked.
 */
package offset.nodes.server.model;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.observation.Event;
import javax.jcr.observation.EventIterator;
import javax.jcr.observation.EventListener;

/**
 * Lazily created singleton. Several observers may register for one node type; each is told of the
 * nodes of its type.
 */
public class NodeTypeStartupExtension implements RepositoryStartupExtension, EventListener {
    static NodeTypeStartupExtension instance;
    // observedNodeTypes.get(i) is the node type of observers.get(i); a type may have several.
    List<NodeTypeObserver> observers = new ArrayList<NodeTypeObserver>();
    List<String> observedNodeTypes = new ArrayList<String>();
    Session systemSession;

    public static synchronized NodeTypeStartupExtension getInstance() {
        if (instance == null) {
            instance = new NodeTypeStartupExtension();
        }
        return instance;
    }

    /**
     * Both lists are appended in the same order so that their indexes stay paired.
     */
    public void addNodeTypeObserver(String nodeType, NodeTypeObserver observer) throws RepositoryException {
        observers.add(observer);
        observedNodeTypes.add(nodeType);
        initObserver(nodeType, observer);
    }

    protected void initObserver(String nodeType, NodeTypeObserver observer) throws RepositoryException {
        //initialize observer with existing configurations
        XPathQuery query = new XPathQuery(systemSession);
        // Matches every node of the given type anywhere below the root.
        String queryString = "/jcr:root//element(*, " + nodeType + ")";
        NodeIterator ni = query.executeQuery(queryString);
        Node[] result = new Node[(int) ni.getSize()];
        int i = 0;
        while (ni.hasNext()) {
            observer.nodeAdded(ni.nextNode());
            i++;
        }
    }

    @Override
    public void onStartup(Session systemSession) {
        try {
            this.systemSession = systemSession;
            // Listens deeply from "/" with no uuid or node type filter. noLocal is true, so
            // changes made through this same session raise no events here.
            systemSession.getWorkspace().getObservationManager().addEventListener(this, Event.NODE_ADDED | Event.NODE_REMOVED, "/", true, null, null, true);
        } catch (RepositoryException ex) {
            Logger.getLogger(NodeTypeStartupExtension.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void onEvent(EventIterator events) {
        try {
            Node root = systemSession.getRootNode();
            while (events.hasNext()) {
                Event event = events.nextEvent();
                String path = event.getPath();
                // The leading slash is stripped because hasNode and getNode on the root take a
                // relative path.
                path = path.substring(1);
                if (event.getType() == Event.NODE_REMOVED) {
                    // Passes the original absolute path, not the stripped one.
                    notifyNodeRemoved(event.getPath());
                    continue;
                }

                // The node may already be gone by the time its added event is handled.
                if (!root.hasNode(path)) {
                    continue;
                }
                Node node = root.getNode(path);
                notifyNodeAdded(node);
            }
        } catch (Throwable ex) {
            // Any failure, including a Throwable raised by an observer, ends processing of the
            // rest of this batch.
            Logger.getLogger(NodeTypeStartupExtension.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    protected void notifyNodeAdded(Node node) throws RepositoryException {
        for (int i = 0; i < observers.size(); i++) {
            if (node.isNodeType(observedNodeTypes.get(i))) {
                observers.get(i).nodeAdded(node);
            }
        }
    }

    protected void notifyNodeRemoved(String path) throws RepositoryException {
        for (NodeTypeObserver observer : observers) {
            observer.nodeRemoved(path);
        }
    }
}
