/*
 * Holds a node tree in memory behind the JCR Node interface, built by hand through addNode and
 * setProperty or copied from a repository node by the recursive constructor. Each child points
 * back through parent, which addNode sets, and getPath derives paths from that chain unless a path
 * was set or copied. Properties are kept by name and children sit in a list searched by name. Type
 * checks compare the stored primary type name and the copied inherited type names; the versioning,
 * locking, session and mixin members throw UnsupportedOperationException.
 */
package offset.nodes.client.virtual.model.jcr;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

import javax.jcr.Item;
import javax.jcr.ItemVisitor;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.PathNotFoundException;
import javax.jcr.Property;
import javax.jcr.PropertyIterator;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.Value;
import javax.jcr.lock.Lock;
import javax.jcr.nodetype.NodeDefinition;
import javax.jcr.nodetype.NodeType;
import javax.jcr.nodetype.PropertyDefinition;
import javax.jcr.version.Version;
import javax.jcr.version.VersionHistory;

import offset.nodes.Constants;
import offset.nodes.client.model.StringArrayConverter;

/**
 * An in-memory node: a name, a primary type, string properties in the order they were first set
 * and children in the order they were added (same names allowed). Unlike a repository node,
 * getProperty returns null for a missing property, getParent returns null for the top node, and
 * the common accessors throw no checked exceptions. Setting the property jcr:primaryType also sets
 * the type.
 */
public class SimpleNode implements Node {

    /**
     * May be null or, for a top node, an absolute path; getPath handles both.
     */
    String name;
    /**
     * When set, it wins over the parent chain, so a copied node keeps its repository path even
     * after addNode places it under another parent.
     */
    String path;
    /**
     * Assigned by addNode for SimpleNode children; a null parent marks the top node.
     */
    Node parent;
    /**
     * Null stands for nt:unstructured through getPrimaryTypeName.
     */
    String nodeType;
    /**
     * Supertypes and mixin types copied from a repository node, for isNodeType.
     */
    List<String> inheritedTypes = new ArrayList<String>();
    /**
     * Setting a name again replaces the property but keeps its first position, because a
     * LinkedHashMap keeps insertion order on a repeated put.
     */
    LinkedHashMap<String, Property> properties = new LinkedHashMap<String, Property>();
    /**
     * A list rather than a map, so siblings may share a name; lookups by name return the first.
     */
    List<Node> children = new ArrayList<Node>();
    /**
     * Null by default, in which case addNode(String, String) always creates SimpleNodes.
     */
    NodePerTypeFactory factory;

    public SimpleNode(String name) {
        this(name, null);
    }

    public SimpleNode(String name, Node parent) {
        this.name = name;
        this.parent = parent;
    }

    /**
     * Copies the node and its whole subtree.
     */
    public SimpleNode(Node node) throws RepositoryException {
        // With depth 0 and Integer.MAX_VALUE as the limit, the depth check never stops the copy.
        this(node, 0, Integer.MAX_VALUE);
    }

    /**
     * Copies name, path, primary type (with the names of its supertypes and of the mixin types) and
     * properties. Children are copied while depth is below maxDepth, each one level deeper, so
     * (node, 2, 2) copies no children. Multiple values are stored joined by StringArrayConverter.
     */
    public SimpleNode(Node node, int depth, int maxDepth) throws RepositoryException {
        // Leaves parent null; when this is a copied child, the caller's addNode sets it
        // afterwards.
        this(node.getName());
        path = node.getPath();
        NodeType primary = node.getPrimaryNodeType();
        nodeType = primary.getName();
        // Supertype names are stored so isNodeType answers true for them as a repository node
        // would; a name shared by several types may appear twice, which contains does not mind.
        addTypeNames(primary.getSupertypes());
        NodeType[] mixins = node.getMixinNodeTypes();
        addTypeNames(mixins);
        // Supertypes of mixins count as well, so a node whose mixin extends another mixin matches
        // both.
        for (int i = 0; i < mixins.length; i++) {
            addTypeNames(mixins[i].getSupertypes());
        }
        for (PropertyIterator pi = node.getProperties(); pi.hasNext();) {
            Property property = pi.nextProperty();
            // Multi-valued properties must be read with getValues, since getString throws
            // ValueFormatException for them under JCR.
            if (property.getDefinition().isMultiple()) {
                setProperty(property.getName(), new StringArrayConverter(property.getValues()).toArray());
            } else {
                // Goes through setProperty(String, String), so a copied jcr:primaryType property
                // sets nodeType again, to the same name as above.
                setProperty(property.getName(), property.getString());
            }
        }
        // Example: with depth 0 and maxDepth 1 the children are copied at depth 1, and they copy
        // none of their own because 1 < 1 fails.
        if (depth < maxDepth) {
            for (NodeIterator ni = node.getNodes(); ni.hasNext();) {
                // addNode makes this copy the child's parent, while the child keeps its copied
                // path.
                addNode(new SimpleNode(ni.nextNode(), depth + 1, maxDepth));
            }
        }
    }

    /**
     * Appends in array order without removing duplicates.
     */
    protected void addTypeNames(NodeType[] types) {
        for (int i = 0; i < types.length; i++) {
            inheritedTypes.add(types[i].getName());
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The path set or copied, otherwise the parent's path and the name. A node without parent
     * lies directly below the root ("/name"), unless its name is already an absolute path.
     */
    public String getPath() {
        // An explicit or copied path wins even when the node has a parent.
        if (path != null) {
            return path;
        }
        if (parent == null) {
            // Examples: a top node named "/a/b" gives "/a/b", one named "x" gives "/x", and one
            // with a null name gives "/".
            if (name != null && name.startsWith("/")) {
                return name;
            }
            return "/" + (name == null ? "" : name);
        }
        String parentPath;
        try {
            // Recurses up the parent chain; getPath here declares no checked exception, so a
            // failure from another Node implementation is rethrown unchecked.
            parentPath = parent.getPath();
        } catch (RepositoryException e) {
            throw new IllegalStateException(e);
        }
        // Avoids a double slash under the root: parent "/" with name "a" gives "/a", parent "/x"
        // gives "/x/a".
        if (parentPath.endsWith("/")) {
            return parentPath + name;
        }
        return parentPath + "/" + name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Null for the top node.
     */
    public Node getParent() {
        return parent;
    }

    /**
     * The number of path segments, 0 for "/".
     */
    public int getDepth() {
        // Counts slashes, so "/a/b" gives 2.
        String path = getPath();
        int depth = 0;
        for (int i = 0; i < path.length(); i++) {
            if (path.charAt(i) == '/') {
                depth++;
            }
        }
        // "/" contains one slash but has no segments, hence the special case.
        return path.equals("/") ? 0 : depth;
    }

    /**
     * The stored type name, possibly null; getPrimaryNodeType applies the default.
     */
    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    /**
     * Used by addNode(String, String) to create children of a type.
     */
    public void setNodePerTypeFactory(NodePerTypeFactory factory) {
        this.factory = factory;
    }

    protected String getPrimaryTypeName() {
        // the field, not getNodeType(), which subclasses override with another meaning
        return nodeType == null ? Constants.JCR_NT_UNSTRUCTURED : nodeType;
    }

    /**
     * A node type of which only the name is known, "nt:unstructured" if none is set.
     */
    public NodeType getPrimaryNodeType() {
        return new SimpleNodeType(getPrimaryTypeName());
    }

    /**
     * True for the primary type and for the supertypes and mixin types copied from a repository
     * node.
     */
    public boolean isNodeType(String nodeTypeName) {
        // A node built by hand has no inherited types, so only its primary name matches; a null
        // argument matches nothing.
        return getPrimaryTypeName().equals(nodeTypeName) || inheritedTypes.contains(nodeTypeName);
    }

    // properties

    public boolean hasProperty(String relPath) {
        // The argument is a literal key: a relative path such as "a/b" is not walked through the
        // children.
        return properties.containsKey(relPath);
    }

    public boolean hasProperties() {
        return !properties.isEmpty();
    }

    /**
     * Null if the property is not set.
     */
    public Property getProperty(String relPath) {
        return properties.get(relPath);
    }

    public PropertyIterator getProperties() {
        // Iterates in the order names were first set.
        return new SimplePropertyIterator(properties.values());
    }

    /**
     * Stores the given property under the name, replacing an earlier one.
     */
    public Property setProperty(String name, Property property) {
        // Only a SimpleProperty gets this node as its parent; other Property implementations are
        // stored as given.
        if (property instanceof SimpleProperty) {
            ((SimpleProperty) property).parent = this;
        }
        properties.put(name, property);
        return property;
    }

    public Property setProperty(String name, String value) {
        // The reverse does not hold: setNodeType leaves any jcr:primaryType property as it was.
        if (Constants.JCR_PRIMARY_TYPE.equals(name)) {
            nodeType = value;
        }
        return setProperty(name, new SimpleProperty(name, value));
    }

    /**
     * Stored as one string joined by StringArrayConverter.
     */
    public Property setProperty(String name, String[] values) {
        return setProperty(name, new SimpleProperty(name, values));
    }

    public Property setProperty(String name, Value value) throws RepositoryException {
        // Keeps only the string form of the value; a conversion failure from Value.getString
        // propagates.
        return setProperty(name, value.getString());
    }

    public Property setProperty(String name, Value[] values) throws RepositoryException {
        // The values become a String[] first, then take the same path as setProperty(String,
        // String[]).
        return setProperty(name, new StringArrayConverter(values).toArray());
    }

    public Property setProperty(String name, boolean value) {
        // Stored as the string "true" or "false".
        return setProperty(name, String.valueOf(value));
    }

    // children

    public boolean hasNodes() {
        return !children.isEmpty();
    }

    public boolean hasNode(String relPath) {
        // Matches direct children by name only, like getNode.
        return findNode(relPath) != null;
    }

    /**
     * The first child of that name.
     */
    public Node getNode(String relPath) throws PathNotFoundException {
        // Unlike getProperty, a missing child throws rather than returning null.
        Node result = findNode(relPath);
        if (result == null) {
            throw new PathNotFoundException(relPath);
        }
        return result;
    }

    protected Node findNode(String name) {
        for (Node child : children) {
            // Each child is cast before its name is compared, so every child must be a SimpleNode
            // for a lookup to work.
            if (name.equals(((SimpleNode) child).getName())) {
                return child;
            }
        }
        return null;
    }

    public NodeIterator getNodes() {
        // Iterates in the order the children were added.
        return new SimpleNodeIterator(children);
    }

    /**
     * Appends the node as the last child and makes this node its parent.
     */
    public void addNode(Node child) {
        // A child of another Node class is appended with its own parent left as it is.
        if (child instanceof SimpleNode) {
            ((SimpleNode) child).parent = this;
        }
        children.add(child);
    }

    public Node addNode(String relPath) {
        // With no type the child's nodeType stays null, so it reports nt:unstructured.
        return addNode(relPath, null);
    }

    /**
     * The child comes from the factory set with setNodePerTypeFactory; without a factory, or if it
     * has nothing for the type, it is a SimpleNode of that type. Its name is set afterwards.
     */
    public Node addNode(String relPath, String primaryNodeTypeName) {
        Node child = null;
        if (factory != null) {
            // A null from the factory falls through to a plain SimpleNode below.
            child = factory.newNode(primaryNodeTypeName);
        }
        if (child == null) {
            SimpleNode node = new SimpleNode(relPath);
            node.setNodeType(primaryNodeTypeName);
            child = node;
        }
        // The name is set even on a node from the factory, replacing any name it already had.
        if (child instanceof SimpleNode) {
            ((SimpleNode) child).setName(relPath);
        }
        addNode(child);
        return child;
    }

    public boolean isNode() {
        return true;
    }

    // not supported

    public Property setProperty(String name, Value value, int type) {
        // From here to the last member of SimpleNode, each operation throws
        // UnsupportedOperationException, so callers must stay with the members above.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Property setProperty(String name, Value[] values, int type) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Property setProperty(String name, String[] values, int type) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Property setProperty(String name, String value, int type) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Property setProperty(String name, InputStream value) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Property setProperty(String name, double value) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Property setProperty(String name, long value) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Property setProperty(String name, Calendar value) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Property setProperty(String name, Node value) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void orderBefore(String srcChildRelPath, String destChildRelPath) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public NodeIterator getNodes(String namePattern) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public PropertyIterator getProperties(String namePattern) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Item getPrimaryItem() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * A copied referenceable node still carries its jcr:uuid property, copied with the others,
     * even though isNodeType reports mix:referenceable and this call throws.
     */
    public String getUUID() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public int getIndex() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public PropertyIterator getReferences() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public NodeType[] getMixinNodeTypes() {
        // Mixin names copied from a repository node are reachable only through isNodeType.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void addMixin(String mixinName) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void removeMixin(String mixinName) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean canAddMixin(String mixinName) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public NodeDefinition getDefinition() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Version checkin() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void checkout() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void doneMerge(Version version) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void cancelMerge(Version version) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void update(String srcWorkspaceName) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public NodeIterator merge(String srcWorkspace, boolean bestEffort) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getCorrespondingNodePath(String workspaceName) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean isCheckedOut() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void restore(String versionName, boolean removeExisting) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void restore(Version version, boolean removeExisting) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void restore(Version version, String relPath, boolean removeExisting) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void restoreByLabel(String versionLabel, boolean removeExisting) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public VersionHistory getVersionHistory() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Version getBaseVersion() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Lock lock(boolean isDeep, boolean isSessionScoped) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Lock getLock() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void unlock() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean holdsLock() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean isLocked() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Item getAncestor(int depth) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Session getSession() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean isNew() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean isModified() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean isSame(Item otherItem) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void accept(ItemVisitor visitor) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void save() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void refresh(boolean keepChanges) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void remove() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * A node type of which only the name is known.
     */
    static class SimpleNodeType implements NodeType {

        String name;

        /**
         * Nothing in SimpleNode passes null here, as getPrimaryTypeName substitutes a default.
         */
        SimpleNodeType(String name) {
            this.name = name;
        }

        /**
         * The only working member; type checks go through SimpleNode.isNodeType, since isNodeType
         * here throws.
         */
        public String getName() {
            return name;
        }

        public boolean isMixin() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public boolean hasOrderableChildNodes() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public String getPrimaryItemName() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public NodeType[] getSupertypes() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public NodeType[] getDeclaredSupertypes() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public boolean isNodeType(String nodeTypeName) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public PropertyDefinition[] getPropertyDefinitions() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public PropertyDefinition[] getDeclaredPropertyDefinitions() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public NodeDefinition[] getChildNodeDefinitions() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public NodeDefinition[] getDeclaredChildNodeDefinitions() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public boolean canSetProperty(String propertyName, Value value) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public boolean canSetProperty(String propertyName, Value[] values) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public boolean canAddChildNode(String childNodeName) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public boolean canAddChildNode(String childNodeName, String nodeTypeName) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public boolean canRemoveItem(String itemName) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
