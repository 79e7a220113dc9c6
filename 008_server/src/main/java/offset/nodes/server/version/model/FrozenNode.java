/*
 * Wraps a node in version storage so that it can be read like the node it was frozen from. Reads
 * of jcr:primaryType and jcr:uuid are mapped to their frozen property names. Type checks and the
 * primary type are answered from the frozen primary type name. Children that are versioned-child
 * entries are resolved through VersionModel to a frozen node. The optional parent and name fields
 * let such a resolved child report its place in the versioned tree instead of its place in
 * storage. Most other Node methods forward to the wrapped node unchanged, and a few throw
 * UnsupportedOperationException.
 */
package offset.nodes.server.version.model;

import java.io.InputStream;
import java.util.Calendar;

import javax.jcr.AccessDeniedException;
import javax.jcr.InvalidItemStateException;
import javax.jcr.Item;
import javax.jcr.ItemExistsException;
import javax.jcr.ItemNotFoundException;
import javax.jcr.ItemVisitor;
import javax.jcr.MergeException;
import javax.jcr.NoSuchWorkspaceException;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.PathNotFoundException;
import javax.jcr.Property;
import javax.jcr.PropertyIterator;
import javax.jcr.ReferentialIntegrityException;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.UnsupportedRepositoryOperationException;
import javax.jcr.Value;
import javax.jcr.ValueFormatException;
import javax.jcr.lock.Lock;
import javax.jcr.lock.LockException;
import javax.jcr.nodetype.ConstraintViolationException;
import javax.jcr.nodetype.NoSuchNodeTypeException;
import javax.jcr.nodetype.NodeDefinition;
import javax.jcr.nodetype.NodeType;
import javax.jcr.nodetype.NodeTypeManager;
import javax.jcr.version.Version;
import javax.jcr.version.VersionException;
import javax.jcr.version.VersionHistory;

import org.apache.jackrabbit.core.SessionImpl;

public class FrozenNode implements Node {

    /**
     * The node in version storage that every read and forwarded call goes to.
     */
    Node frozenNode;
    /**
     * When set, getParent and getDefinition use this node in place of the wrapped node's storage
     * parent.
     */
    Node frozenParent = null;
    /**
     * When set, getName returns it in place of the storage name.
     */
    String name = null;
    /**
     * Used by getNode to resolve nt:versionedChild entries, working in the wrapped node's session.
     */
    VersionModel model;

    public FrozenNode(Node frozenNode) throws RepositoryException {
        // Leaves the parent and name unset, so getParent, getName and getDefinition go by the
        // wrapped node's own position.
        this.frozenNode = frozenNode;
        model = new VersionModel(frozenNode.getSession());
    }

    public FrozenNode(Node frozenNode, Node parent, String name) throws RepositoryException {
        this(frozenNode);
        this.frozenParent = parent;
        this.name = name;
    }

    // Write methods
    public void update(String srcWorkspaceName) throws NoSuchWorkspaceException, AccessDeniedException, LockException, InvalidItemStateException, RepositoryException {
        // Write and versioning calls such as this one reach the wrapped node directly, without any
        // of the frozen name or type mapping.
        frozenNode.update(srcWorkspaceName);
    }

    public void unlock() throws UnsupportedRepositoryOperationException, LockException, AccessDeniedException, InvalidItemStateException, RepositoryException {
        frozenNode.unlock();
    }

    // set property
    public Property setProperty(String name, Node value) throws ValueFormatException, VersionException, LockException, ConstraintViolationException, RepositoryException {
        // Property names are passed as given, unlike in hasProperty and getProperty, so
        // jcr:primaryType is not redirected here.
        return frozenNode.setProperty(name, value);
    }

    public Property setProperty(String name, Calendar value) throws ValueFormatException, VersionException, LockException, ConstraintViolationException, RepositoryException {
        return frozenNode.setProperty(name, value);
    }

    public Property setProperty(String name, long value) throws ValueFormatException, VersionException, LockException, ConstraintViolationException, RepositoryException {
        return frozenNode.setProperty(name, value);
    }

    public Property setProperty(String name, double value) throws ValueFormatException, VersionException, LockException, ConstraintViolationException, RepositoryException {
        return frozenNode.setProperty(name, value);
    }

    public Property setProperty(String name, boolean value) throws ValueFormatException, VersionException, LockException, ConstraintViolationException, RepositoryException {
        return frozenNode.setProperty(name, value);
    }

    public Property setProperty(String name, InputStream value) throws ValueFormatException, VersionException, LockException, ConstraintViolationException, RepositoryException {
        return frozenNode.setProperty(name, value);
    }

    public Property setProperty(String name, String value, int type) throws ValueFormatException, VersionException, LockException, ConstraintViolationException, RepositoryException {
        return frozenNode.setProperty(name, value, type);
    }

    public Property setProperty(String name, String value) throws ValueFormatException, VersionException, LockException, ConstraintViolationException, RepositoryException {
        return frozenNode.setProperty(name, value);
    }

    public Property setProperty(String name, String[] values, int type) throws ValueFormatException, VersionException, LockException, ConstraintViolationException, RepositoryException {
        return frozenNode.setProperty(name, values, type);
    }

    public Property setProperty(String name, String[] values) throws ValueFormatException, VersionException, LockException, ConstraintViolationException, RepositoryException {
        return frozenNode.setProperty(name, values);
    }

    public Property setProperty(String name, Value[] values, int type) throws ValueFormatException, VersionException, LockException, ConstraintViolationException, RepositoryException {
        return frozenNode.setProperty(name, values, type);
    }

    public Property setProperty(String name, Value[] values) throws ValueFormatException, VersionException, LockException, ConstraintViolationException, RepositoryException {
        return frozenNode.setProperty(name, values);
    }

    public Property setProperty(String name, Value value, int type) throws ValueFormatException, VersionException, LockException, ConstraintViolationException, RepositoryException {
        return frozenNode.setProperty(name, value, type);
    }

    public Property setProperty(String name, Value value) throws ValueFormatException, VersionException, LockException, ConstraintViolationException, RepositoryException {
        return frozenNode.setProperty(name, value);
    }

    // restore
    public void restoreByLabel(String versionLabel, boolean removeExisting) throws VersionException, ItemExistsException, UnsupportedRepositoryOperationException, LockException, InvalidItemStateException, RepositoryException {
        frozenNode.restoreByLabel(versionLabel, removeExisting);
    }

    public void restore(Version version, String relPath, boolean removeExisting) throws PathNotFoundException, ItemExistsException, VersionException, ConstraintViolationException, UnsupportedRepositoryOperationException, LockException, InvalidItemStateException, RepositoryException {
        frozenNode.restore(version, relPath, removeExisting);
    }

    public void restore(Version version, boolean removeExisting) throws VersionException, ItemExistsException, UnsupportedRepositoryOperationException, LockException, RepositoryException {
        frozenNode.restore(version, removeExisting);
    }

    public void restore(String versionName, boolean removeExisting) throws VersionException, ItemExistsException, UnsupportedRepositoryOperationException, LockException, InvalidItemStateException, RepositoryException {
        frozenNode.restore(versionName, removeExisting);
    }

    // Mixin
    public void removeMixin(String mixinName) throws NoSuchNodeTypeException, VersionException, ConstraintViolationException, LockException, RepositoryException {
        frozenNode.removeMixin(mixinName);
    }

    public void orderBefore(String srcChildRelPath, String destChildRelPath) throws UnsupportedRepositoryOperationException, VersionException, ConstraintViolationException, ItemNotFoundException, LockException, RepositoryException {
        frozenNode.orderBefore(srcChildRelPath, destChildRelPath);
    }

    public NodeIterator merge(String srcWorkspace, boolean bestEffort) throws NoSuchWorkspaceException, AccessDeniedException, MergeException, LockException, InvalidItemStateException, RepositoryException {
        return frozenNode.merge(srcWorkspace, bestEffort);
    }

    public Lock lock(boolean isDeep, boolean isSessionScoped) throws UnsupportedRepositoryOperationException, LockException, AccessDeniedException, InvalidItemStateException, RepositoryException {
        return frozenNode.lock(isDeep, isSessionScoped);
    }

    public boolean isNodeType(String nodeTypeName) throws RepositoryException {
        // Checks the name against the frozen primary type and the supertypes the session's type
        // manager lists for it. Mixins are not considered. A frozen nodes:document, for example,
        // answers true for nodes:document and for each of its supertypes.
        String primaryNodeType = frozenNode.getProperty("jcr:frozenPrimaryType").getString();
        if (primaryNodeType.equals(nodeTypeName)) {
            return true;
        }
        NodeTypeManager nodeTypeManager = ((SessionImpl) frozenNode.getSession()).getNodeTypeManager();
        NodeType nodeType = nodeTypeManager.getNodeType(primaryNodeType);
        for (NodeType superType: nodeType.getSupertypes()) {
            if (superType.getName().equals(nodeTypeName)) {
                return true;
            }
        }
        return false;
    }

    public boolean isLocked() throws RepositoryException {
        return frozenNode.isLocked();
    }

    public boolean isCheckedOut() throws RepositoryException {
        return frozenNode.isCheckedOut();
    }

    public boolean holdsLock() throws RepositoryException {
        return frozenNode.holdsLock();
    }

    public boolean hasProperty(String relPath) throws RepositoryException {
        // jcr:primaryType and jcr:uuid are looked up under their frozen names through
        // convertPropertyName.
        return frozenNode.hasProperty(convertPropertyName(relPath));
    }

    public boolean hasProperties() throws RepositoryException {
        // Two is subtracted from the number of stored properties, so 5 stored properties count as
        // 3, and the result is true only when more than two are stored.
        return frozenNode.getProperties().getSize()-2 > 0;
    }

    public boolean hasNodes() throws RepositoryException {
        return frozenNode.hasNodes();
    }

    public boolean hasNode(String relPath) throws RepositoryException {
        return frozenNode.hasNode(relPath);
    }

    public VersionHistory getVersionHistory() throws UnsupportedRepositoryOperationException, RepositoryException {
        return frozenNode.getVersionHistory();
    }

    public String getUUID() throws UnsupportedRepositoryOperationException, RepositoryException {
        return frozenNode.getUUID();
    }

    public PropertyIterator getReferences() throws RepositoryException {
        return frozenNode.getReferences();
    }

    public Property getProperty(String relPath) throws PathNotFoundException, RepositoryException {
        return frozenNode.getProperty(convertPropertyName(relPath));
    }

    public PropertyIterator getProperties(String namePattern) throws RepositoryException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public PropertyIterator getProperties() throws RepositoryException {
        // Iteration runs over the frozen node's own properties, wrapped in
        // FrozenNodePropertyIterator.
        return new FrozenNodePropertyIterator( frozenNode.getProperties());
    }

    public NodeType getPrimaryNodeType() throws RepositoryException {
        NodeTypeManager nodeTypeManager = getNodeTypeManager(frozenNode);
        // Resolves the type named by jcr:frozenPrimaryType instead of the storage type, so callers
        // see the frozen type's definitions.
        return nodeTypeManager.getNodeType( frozenNode.getProperty("jcr:frozenPrimaryType").getString());
    }

    public Item getPrimaryItem() throws ItemNotFoundException, RepositoryException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public NodeIterator getNodes(String namePattern) throws RepositoryException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public NodeIterator getNodes() throws RepositoryException {
        // Iteration runs over the storage children, wrapped in FrozenNodeNodeIterator.
        return new FrozenNodeNodeIterator(frozenNode.getNodes());
    }

    public Node getNode(String relPath) throws PathNotFoundException, RepositoryException {
        // A missing child throws PathNotFoundException from the wrapped node. A child of any type
        // other than the two handled below gives null instead of an exception.
        Node child = frozenNode.getNode(relPath);
        if (child.isNodeType("nt:frozenNode")) {
            return new FrozenNode(child);
        }
        if (child.isNodeType("nt:versionedChild")) {
            // The wrapper is built with the versioned child's parent and name, so getParent
            // and getName on the result follow the versioned tree.
            return new FrozenNode(model.getFrozenNode(child), child.getParent(), child.getName());
        }
        return null;
    }

    public NodeType[] getMixinNodeTypes() throws RepositoryException {
        // An empty array is reported whatever mixins the frozen node recorded.
        return new NodeType[0];
    }

    public Lock getLock() throws UnsupportedRepositoryOperationException, LockException, AccessDeniedException, RepositoryException {
        return frozenNode.getLock();
    }

    public int getIndex() throws RepositoryException {
        return frozenNode.getIndex();
    }

    /**
     * The cast requires the node's session to be a Jackrabbit SessionImpl; any other session fails
     * with ClassCastException here and in isNodeType.
     */
    protected NodeTypeManager getNodeTypeManager(Node node) throws RepositoryException {
        return ((SessionImpl) node.getSession()).getNodeTypeManager();
    }

    public NodeDefinition getDefinition() throws RepositoryException {
        // A parent given at construction overrides the storage parent.
        Node parent = frozenNode.getParent();
        if (frozenParent != null) {
            parent = frozenParent;
        }
        // With a frozen parent, the parent's frozen primary type is searched. The first child
        // definition whose default primary type this node matches is returned, and through
        // isNodeType a subtype also matches. If the parent is not frozen, or nothing matches, the
        // wrapped node's storage definition is returned.
        if (parent.isNodeType("nt:frozenNode")) {
            NodeType primaryType = getNodeTypeManager(frozenNode).getNodeType(parent.getProperty("jcr:frozenPrimaryType").getString());
            for (NodeDefinition childDefinition: primaryType.getChildNodeDefinitions()) {
                if (childDefinition.getDefaultPrimaryType() != null && isNodeType(childDefinition.getDefaultPrimaryType().getName())) {
                    return childDefinition;
                }
            }
        }
        return frozenNode.getDefinition();
    }

    public String getCorrespondingNodePath(String workspaceName) throws ItemNotFoundException, NoSuchWorkspaceException, AccessDeniedException, RepositoryException {
        return frozenNode.getCorrespondingNodePath(workspaceName);
    }

    public Version getBaseVersion() throws UnsupportedRepositoryOperationException, RepositoryException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void doneMerge(Version version) throws VersionException, InvalidItemStateException, UnsupportedRepositoryOperationException, RepositoryException {
        frozenNode.doneMerge(version);
    }

    public void checkout() throws UnsupportedRepositoryOperationException, LockException, RepositoryException {
        frozenNode.checkout();
    }

    public Version checkin() throws VersionException, UnsupportedRepositoryOperationException, InvalidItemStateException, LockException, RepositoryException {
        return frozenNode.checkin();
    }

    public void cancelMerge(Version version) throws VersionException, InvalidItemStateException, UnsupportedRepositoryOperationException, RepositoryException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean canAddMixin(String mixinName) throws NoSuchNodeTypeException, RepositoryException {
        return frozenNode.canAddMixin(mixinName);
    }

    public Node addNode(String relPath, String primaryNodeTypeName) throws ItemExistsException, PathNotFoundException, NoSuchNodeTypeException, LockException, VersionException, ConstraintViolationException, RepositoryException {
        return frozenNode.addNode(relPath, primaryNodeTypeName);
    }

    public Node addNode(String relPath) throws ItemExistsException, PathNotFoundException, VersionException, ConstraintViolationException, LockException, RepositoryException {
        return frozenNode.addNode(relPath);
    }

    public void addMixin(String mixinName) throws NoSuchNodeTypeException, VersionException, ConstraintViolationException, LockException, RepositoryException {
        frozenNode.addMixin(mixinName);
    }

    public String getPath() throws RepositoryException {
        // Gives the path in version storage, even when a parent and name are set.
        return frozenNode.getPath();
    }

    public String getName() throws RepositoryException {
        if (name != null) {
            return name;
        }
        return frozenNode.getName();
    }

    public Item getAncestor(int depth) throws ItemNotFoundException, AccessDeniedException, RepositoryException {
        return frozenNode.getAncestor(depth);
    }

    /**
     * Returns the given parent first, then a frozen storage parent, each wrapped. Any other
     * storage parent, such as the nt:version node above a top frozen node, is returned as is.
     */
    public Node getParent() throws ItemNotFoundException, AccessDeniedException, RepositoryException {
        if (frozenParent != null) {
            // The new wrapper has no parent or name of its own, so walking further up goes by
            // version storage.
            return new FrozenNode(frozenParent);
        }
        if (frozenNode.getParent().isNodeType("nt:frozenNode")) {
            return new FrozenNode(frozenNode.getParent());
        }
        return frozenNode.getParent();
    }

    public int getDepth() throws RepositoryException {
        return frozenNode.getDepth();
    }

    public Session getSession() throws RepositoryException {
        return frozenNode.getSession();
    }

    public boolean isNode() {
        return true;
    }

    public boolean isNew() {
        // A frozen node is reported as neither new nor modified, whatever the wrapped node's
        // state.
        return false;
    }

    public boolean isModified() {
        return false;
    }

    public boolean isSame(Item otherItem) throws RepositoryException {
        return frozenNode.isSame(otherItem);
    }

    public void accept(ItemVisitor visitor) throws RepositoryException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void save() throws AccessDeniedException, ItemExistsException, ConstraintViolationException, InvalidItemStateException, ReferentialIntegrityException, VersionException, LockException, NoSuchNodeTypeException, RepositoryException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void refresh(boolean keepChanges) throws InvalidItemStateException, RepositoryException {
        frozenNode.refresh(keepChanges);
    }

    public void remove() throws VersionException, LockException, ConstraintViolationException, RepositoryException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    protected String convertPropertyName(String propertyName) {
        // Only these two standard names are redirected to their frozen counterparts; every other
        // name, including jcr:mixinTypes, is passed through unchanged.
        if (propertyName.equals("jcr:primaryType")) {
            return "jcr:frozenPrimaryType";
        }
        if (propertyName.equals("jcr:uuid")) {
            return "jcr:frozenUuid";
        }
        return propertyName;
    }
}
