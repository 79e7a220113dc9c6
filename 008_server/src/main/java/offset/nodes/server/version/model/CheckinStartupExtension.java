/*
 * At repository startup, registers an observer on the system session that versions nodes of type
 * nodes:versionable after each save that touches them. For each such node that is checked out, the
 * observer checks it in and at once checks it out again. Property events are mapped to their
 * owning node, and a per-batch set of paths makes sure each node gets at most one version per
 * batch. The inner class also holds helpers that build a short id from three parts: a base id
 * declared as a value constraint, an optional qualifier from demarcator nodes, and a per-name
 * counter kept under jcr:system/nodes/shortIds and incremented under a lock. All of these methods
 * read and save through the systemSession field, which onStartup sets before it registers the
 * listener.
 */
package offset.nodes.server.version.model;

import java.util.HashSet;
import java.util.Random;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jcr.Node;
import javax.jcr.PropertyType;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.UnsupportedRepositoryOperationException;
import javax.jcr.lock.LockException;
import javax.jcr.nodetype.NodeType;
import javax.jcr.nodetype.PropertyDefinition;
import javax.jcr.observation.Event;
import javax.jcr.observation.EventIterator;
import javax.jcr.observation.EventListener;

import offset.nodes.server.model.RepositoryModel;
import offset.nodes.server.model.RepositoryStartupExtension;

public class CheckinStartupExtension implements RepositoryStartupExtension {

    /**
     * Set by onStartup before the listener exists; the observer and every helper use this one
     * session for reads, checkins, locks and saves.
     */
    Session systemSession;

    public void onStartup(Session systemSession) {
        try {
            this.systemSession = systemSession;
            // Events are matched against any node type here; the observer itself filters by
            // node type, since a new node's type may not match the filter at registration. One
            // listener sees the node and property events of a save together, so a new node gets
            // one version. The last argument skips events caused by this session, so the checkin
            // done by the observer does not trigger it again.
            systemSession.getWorkspace().getObservationManager().addEventListener(new AddedNodeObserver("nodes:versionable"), Event.NODE_ADDED | Event.NODE_REMOVED | Event.PROPERTY_ADDED | Event.PROPERTY_REMOVED | Event.PROPERTY_CHANGED, "/", true, null, null, true);
        } catch (RepositoryException ex) {
            // A failed registration is only logged, so startup goes on without automatic
            // versioning.
            Logger.getLogger(CheckinStartupExtension.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Listener that turns each batch of node and property events into at most one checkin and
     * checkout per matching node.
     */
    class AddedNodeObserver implements EventListener {

        /**
         * When null, every node reached by an event is versioned; otherwise only nodes whose type
         * is this one or a subtype of it, as JCR isNodeType counts supertypes.
         */
        String nodeType = null;

        public AddedNodeObserver(String nodeType) {
            this.nodeType = nodeType;
        }

        public void onEvent(EventIterator events) {
            // Holds the paths versioned in this batch. Several events for one node, such as a node
            // add followed by its property adds, then yield a single version.
            HashSet<String> processedPathes = new HashSet<String>();
            try {
                Node root = systemSession.getRootNode();
                while (events.hasNext()) {
                    Event event = events.nextEvent();
                    // Strips the leading slash so the absolute event path can be resolved relative
                    // to the root node. A property event names the property, so its node is taken.
                    String path = event.getPath().substring(1);
                    if (event.getType() == Event.PROPERTY_ADDED || event.getType() == Event.PROPERTY_CHANGED || event.getType() == Event.PROPERTY_REMOVED) {
                        // the root node, whose properties leave no "/", is not versionable
                        if (path.indexOf("/") < 0) {
                            continue;
                        }
                        // A property event at /a/b/title gives the path a/b/title here, and this
                        // step cuts it to a/b, the owning node.
                        path = path.substring(0, path.lastIndexOf("/"));
                    }
                    if (processedPathes.contains(path)) {
                        continue;
                    }
                    // Removed nodes are skipped here.
                    if (!root.hasNode(path)) {
                        continue;
                    }
                    Node node = root.getNode(path);

                    if (nodeType != null && !node.isNodeType(nodeType)) {
                        continue;
                    }
                    // Only checked-out nodes are versioned; a node left checked in is skipped
                    // rather than checked in again.
                    if (!node.isCheckedOut()) {
                        continue;
                    }
                    // Checkin stores the node's current state as a new version. The checkout right
                    // after it leaves the node editable, so the next change can be saved and
                    // versioned in turn.
                    node.checkin();
                    node.checkout();
                    processedPathes.add(path);
                }
                // One save for the whole batch persists whatever the checkins and checkouts left
                // pending in the system session.
                systemSession.save();
            } catch (Throwable ex) {
                // Throwable is caught so that a failure is only logged and never reaches the
                // observation manager. Events after the failing one in the same batch are not
                // handled.
                Logger.getLogger(CheckinStartupExtension.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        /**
         * Builds an id shaped as qualifier-baseId-sequence; for example, qualifier A-B, base id
         * DOC and sequence 7 give A-B-DOC-7. It returns null in five cases: the primary type
         * defines no nodes:baseId, that definition has other than one value constraint, the
         * constraint is empty, the node's nodes:id already starts with the prefix, or locking is
         * unsupported.
         */
        protected String createShortId(Node node) throws RepositoryException, InterruptedException {
            PropertyDefinition[] propertyDefinitions = node.getPrimaryNodeType().getPropertyDefinitions();
            PropertyDefinition idPropertyDefinition = null;
            for (PropertyDefinition definition : propertyDefinitions) {
                if (definition.getName().equals("nodes:baseId")) {
                    idPropertyDefinition = definition;
                    break;
                }
            }
            if (idPropertyDefinition == null) {
                return null;
            }
            String[] constraints = idPropertyDefinition.getValueConstraints();
            if (constraints.length != 1) {
                return null;
            }
            String baseId = constraints[0];
            if (baseId.length() == 0) {
                return null;
            }
            String shortId = baseId;
            // The path qualifier takes precedence. The reference qualifier is tried only when no
            // ancestor demarcator carries a nodes:demarcatorId.
            String qualifier = getPathQualifier(node);
            if (qualifier == null) {
                qualifier = getReferenceQualifier(node);
            }
            if (qualifier != null) {
                shortId = qualifier + "-" + baseId;
            }
            if (node.hasProperty("nodes:id") && node.getProperty("nodes:id").getString().startsWith(shortId)) {
                return null;
            }
            long sequenceNumber = getSequenceNumber(shortId);
            if (sequenceNumber < 0) {
                return null;
            }
            shortId = shortId + "-" + sequenceNumber;
            return shortId;
        }

        /**
         * Walks from the parent up to, but not including, the root, pushing the nodes:demarcatorId
         * of each demarcator it meets. Popping then yields the ids from the topmost ancestor down,
         * joined with a dash. For example, demarcators /P with id P and /P/Q with id Q give P-Q.
         * The node itself is never included, and null means that none were found.
         */
        protected String getPathQualifier(Node node) throws RepositoryException {
            Node root = systemSession.getRootNode();
            Stack<String> qualifiers = new Stack<String>();
            for (node = node.getParent(); !node.getPath().equals(root.getPath()); node = node.getParent()) {
                if (node.isNodeType("nodes:shortIdDemarcator") && node.hasProperty("nodes:demarcatorId")) {
                    qualifiers.push(node.getProperty("nodes:demarcatorId").getString());
                }
                
            }
            if (qualifiers.size() == 0) {
                return null;
            }
            StringBuffer qualifier = new StringBuffer();
            while (qualifiers.size() > 0) {
                String qualifierComponent = qualifiers.pop();
                if (qualifiers.size() > 0) {
                    qualifier.append(qualifierComponent + "-");
                } else {
                    qualifier.append(qualifierComponent);
                }
            }
            return qualifier.toString();
        }

        /**
         * Only the first supertype that declares exactly one property, a REFERENCE constrained to
         * nodes:shortIdDemarcator, is used. If the node lacks that property the result is null;
         * otherwise it is the referenced node's nodes:demarcatorId.
         */
        protected String getReferenceQualifier(Node node) throws RepositoryException {
            NodeType[] supertypes = node.getPrimaryNodeType().getSupertypes();
            for (NodeType supertype : supertypes) {
                if (supertype.getDeclaredPropertyDefinitions().length == 1) {
                    PropertyDefinition propertyDefinition = supertype.getDeclaredPropertyDefinitions()[0];
                    if (propertyDefinition.getRequiredType() == PropertyType.REFERENCE) {
                        String[] valueConstraints = propertyDefinition.getValueConstraints();
                        if (valueConstraints.length == 1 && valueConstraints[0].equals("nodes:shortIdDemarcator")) {
                            if (!node.hasProperty(propertyDefinition.getName())) {
                                return null;
                            }
                            Node shortIdDemarcator = systemSession.getNodeByUUID(node.getProperty(propertyDefinition.getName()).getString());
                            return shortIdDemarcator.getProperty("nodes:demarcatorId").getString();
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Returns the counter's stored value, or 1 when it was never set, and stores that value
         * plus one. Successive calls for DOC therefore give 1, 2, 3. A missing counter node is
         * created and saved at once, so it exists before it is locked.
         */
        protected long getSequenceNumber(String sequenceName) throws RepositoryException, InterruptedException {
            Node root = systemSession.getRootNode();
            String baseIdPath = "jcr:system/nodes/shortIds/";
            RepositoryModel repositoryModel = new RepositoryModel(systemSession);
            Node sequenceParent = repositoryModel.getNode(root, baseIdPath);
            Node sequenceNode;
            if (sequenceParent.hasNode(sequenceName)) {
                sequenceNode = sequenceParent.getNode(sequenceName);
            } else {
                sequenceNode = sequenceParent.addNode(sequenceName, "nodes:sequence");
                systemSession.save();
            }
            long sequenceNumber = 1;
            boolean locked = false;
            try {
                while (!locked) {
                    try {
                        // Shallow, session-scoped lock. A LockException means another holder has
                        // it, and the loop then sleeps and retries with no limit on attempts.
                        sequenceNode.lock(false, true);
                        locked = true;
                    } catch (UnsupportedRepositoryOperationException ex) {
                        // A repository without locking returns -1, which makes createShortId
                        // return null.
                        return -1;
                    } catch (LockException ex) {
                        sleepRandom();
                    }
                }
                if (sequenceNode.hasProperty("nodes:sequenceNumber")) {
                    sequenceNumber = sequenceNode.getProperty("nodes:sequenceNumber").getLong();
                }
                sequenceNode.setProperty("nodes:sequenceNumber", sequenceNumber + 1);
                // The save comes before the unlock in the finally block, so the next holder of the
                // lock reads the incremented value.
                systemSession.save();
            } finally {
                // Unlocks only if this call took the lock, and also when reading or saving throws.
                if (locked) {
                    sequenceNode.unlock();
                }
            }
            return sequenceNumber;
        }

        protected void sleepRandom() throws InterruptedException {
            // A new generator seeded with the thread id is made on each call, so a given thread
            // waits the same 0 to 999 ms on each retry, while threads with other ids usually wait
            // for other times.
            Random generator = new Random(Thread.currentThread().getId());
            int millis = generator.nextInt(1000);
            Thread.sleep(millis);
        }
    }

    
}
