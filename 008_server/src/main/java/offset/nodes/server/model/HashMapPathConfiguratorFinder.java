/*
 * Keeps the configurator nodes of one node type, indexed by the depth of each node's parent and by
 * the parent's path. It answers which configurators apply to a path: those whose parent is the
 * path itself or one of its ancestors. Registering in init with NodeTypeStartupExtension replays
 * every existing node of the type through nodeAdded. After that, nodeAdded and nodeRemoved keep
 * the index current. The configurators list stays sorted by ascending depth, and both
 * findPathConfigurators and nodeRemoved rely on that order to stop early.
 */
package offset.nodes.server.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

public class HashMapPathConfiguratorFinder implements PathConfiguratorFinder, NodeTypeObserver {

    /**
     * Splits a slash-separated absolute path so that a component's index equals its JCR depth:
     * "/a/b" gives the components "", "a" and "b", and depth 2.
     */
    class Path {

        String[] components;
        String path;

        public Path(String path) {
            components = path.split("/");
            this.path=path;
        }

        public String getPath() {
            return path;
        }

        public int getDepth() {
            return components.length - 1;
        }

        /**
         * Returns the ancestor path at the given depth, or the whole path once depth reaches its
         * own depth. For "/a/b", depth 0 gives "/", depth 1 gives "/a", and depth 2 or more gives
         * "/a/b".
         */
        public String getSubpath(int depth) {
            if (depth >= (components.length - 1)) {
                return path;
            }
            return createSubpath(depth);
        }

        /**
         * Returns "" when depth lies past the last component, so short paths raise no exception.
         */
        public String getComponent(int depth) {
            if (depth > components.length - 1) {
                return "";
            } else {
                return components[depth];
            }
        }

        protected String createSubpath(int depth) {
            StringBuilder buf = new StringBuilder();
            for (int i = 0;i <= depth; i++) {
                if (i > 0) {
                    buf.append("/");
                }
                buf.append(components[i]);
            }
            // Depth 0 needs its own case because joining only the empty leading component would
            // give "" instead of "/".
            return depth == 0 ? "/" : buf.toString();
        }

    }

    /**
     * Holds the configurators whose parent node lies at one depth, keyed by the parent's path.
     */
    class DepthConfigurators {

        int depth;
        HashMap<String, List<Node>> configurators = new HashMap<String, List<Node>>();

        public DepthConfigurators(int depth) {
            this.depth = depth;
        }

        /**
         * Ignores a node whose parent is at another depth. Otherwise it appends the node to the
         * list for its parent's path, creating that list on first use.
         */
        public void addConfigurator(Node configurator) throws RepositoryException {
            // only configurators whose parent is at this depth
            if ((configurator.getDepth() - 1) != getDepth()) {
                return;
            }
            List<Node> pathConfigurators = configurators.get(configurator.getParent().getPath());
            if (pathConfigurators == null) {
                pathConfigurators = new ArrayList<Node>();
            }
            pathConfigurators.add(configurator);
            configurators.put(configurator.getParent().getPath(), pathConfigurators);
        }

        public int size() {
            return configurators.size();
        }

        /**
         * Looks up the list under the ancestor of path at this depth; for depth 1 and "/a/b" the
         * key is "/a". Returns null when this depth is below the path or when nothing is filed
         * under that ancestor.
         */
        public List<Node> getConfigurators(Path path) {
            if (this.depth > path.getDepth()) {
                return null;
            }
            List<Node> pathConfigurators = configurators.get(path.getSubpath(this.depth));
            if (pathConfigurators == null) {
                return null;
            }
            return pathConfigurators;
        }

        public int getDepth() {
            return depth;
        }
    }

    class UnconditionalMatcher implements NodeMatcher {

        @Override
        public boolean matches(Node node) {
            return true;
        }
    }

    /**
     * Sorted by ascending depth, with at most one entry per depth, as kept by addConfigurator.
     */
    List<DepthConfigurators> configurators = new ArrayList<DepthConfigurators>();
    String nodeType;
    NodeMatcher matcher;

    public HashMapPathConfiguratorFinder(String nodeType) throws RepositoryException {
        init(nodeType, new UnconditionalMatcher());
    }

    public HashMapPathConfiguratorFinder(String nodeType, NodeMatcher matcher) throws RepositoryException {
        init(nodeType, matcher);
    }

    /**
     * The matcher must be set before registering, because registration at once feeds every
     * existing node of the type through nodeAdded, which consults it.
     */
    protected void init(String nodeType, NodeMatcher matcher) throws RepositoryException {
        this.nodeType = nodeType;
        this.matcher = matcher;
        NodeTypeStartupExtension.getInstance().addNodeTypeObserver(nodeType, this);
    }

    @Override
    public Node[] findPathConfigurators(String path) {
        LinkedList<Node> result = new LinkedList<Node>();
        Path searchPath = new Path(path);
        // Collects configurators from the shallowest ancestor to the deepest one. The early return
        // relies on the ascending depth order.
        for (DepthConfigurators depthConfigurators : configurators) {
            if (depthConfigurators.getDepth() > searchPath.getDepth()) {
                return result.toArray(new Node[result.size()]);
            }
            List<Node> pathConfigurators = depthConfigurators.getConfigurators(searchPath);
            if (pathConfigurators != null) {
                Iterator<Node> pc = pathConfigurators.iterator();
                while (pc.hasNext()) {
                    Node configurator = pc.next();
                    // A configurator whose getPath throws is removed from its list for good and
                    // left out of the result.
                    try {
                        configurator.getPath();
                    } catch (RepositoryException e) {
                        pc.remove();
                        continue;
                    }
                    result.add(configurator);
                }
            }
        }
        return result.toArray(new Node[result.size()]);
    }

    @Override
    public void nodeAdded(Node node) throws RepositoryException {
        // test if this is really a node matched to our configuration patterns
        if (!matcher.matches(node)) {
            return;
        }       
        addConfigurator(node);
    }

    @Override
    public void nodeRemoved(String path) throws RepositoryException {
        // A removed node at depth d was filed under its parent at depth d-1, so only that level is
        // searched. For "/a/b/c", the list keyed "/a/b" at depth 2 loses its entries named "c".
        // Entries filed under deeper parents are not touched here.
        Path searchPath = new Path(path);
        for (DepthConfigurators depthConfigurators : configurators) {
            if (depthConfigurators.getDepth() > searchPath.getDepth() - 1) {
                return;
            }
            if (depthConfigurators.getDepth() == searchPath.getDepth() - 1) {
                List<Node> pathConfigurators = depthConfigurators.getConfigurators(searchPath);
                if (pathConfigurators == null) {
                    return;
                }
                Iterator<Node> pc = pathConfigurators.iterator();
                while (pc.hasNext()) {
                    Node configurator = pc.next();
                    try {
                        // Every entry with that name under the parent is removed, and so is any
                        // entry whose name can no longer be read.
                        if (configurator.getName().equals(searchPath.getComponent(searchPath.getDepth()))) {
                            pc.remove();
                        }
                    } catch (RepositoryException e) {
                        pc.remove();
                    }
                }
            }
        }
    }

    public void addConfigurator(Node configurator) throws RepositoryException {
        //get parent
        Node parent = configurator.getParent();
        // Walks the sorted levels to place the node under its parent's depth. It adds to an
        // existing level, inserts a new level before the first deeper one, or appends at the end.
        // Example: with levels 0 and 3 and parent depth 2, the walk stops at level 3,
        // previousIndex is 1, and the levels become 0, 2, 3.
        ListIterator<DepthConfigurators> dc = configurators.listIterator();
        while (dc.hasNext()) {
            DepthConfigurators depthConfigurators = dc.next();
            if (depthConfigurators.getDepth() > parent.getDepth()) {
                DepthConfigurators newDepth = new DepthConfigurators(parent.getDepth());
                newDepth.addConfigurator(configurator);
                // The list is changed behind the iterator, so the method returns at once instead
                // of advancing it.
                configurators.add(dc.previousIndex(), newDepth);
                return;
            }
            if (depthConfigurators.getDepth() == parent.getDepth()) {
                depthConfigurators.addConfigurator(configurator);
                return;
            }
        }
        DepthConfigurators newDepth = new DepthConfigurators(parent.getDepth());
        newDepth.addConfigurator(configurator);
        configurators.add(newDepth);
    }
}
