/*
 * Reads the whole source iterator in the constructor and copies the kept nodes into a list. Every
 * later NodeIterator call is then answered by a NodeIteratorAdapter over that list. Nodes keep the
 * order in which they first appeared, and getSize counts the nodes left after duplicates are
 * dropped.
 */
package offset.nodes.server.search.model;

import java.util.HashSet;
import java.util.LinkedList;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;

import org.apache.jackrabbit.commons.iterator.NodeIteratorAdapter;

/**
 * Iterates over the given nodes, skipping referenceable nodes whose UUID
 * has already been seen.
 */
public class DistinctNodeIterator implements NodeIterator {

    NodeIterator distinctNodeIterator;

    public DistinctNodeIterator(NodeIterator ni) throws RepositoryException {

        LinkedList<Node> result = new LinkedList<Node>();
        HashSet<String> checker = new HashSet<String>();

        while (ni.hasNext()) {

            Node node = ni.nextNode();

            // Only referenceable nodes are checked for duplicates. The others are always kept,
            // e.g. A(u1), B, A(u1), B yields A, B, B.
            if (node.isNodeType("mix:referenceable")) {
                if (checker.contains(node.getUUID())) {
                    continue;
                }
                checker.add(node.getUUID());
            }
            result.add(node);
        }

        // The source iterator has been used up by this point and cannot be read again.
        distinctNodeIterator = new NodeIteratorAdapter(result);
    }

    public void remove() {
        distinctNodeIterator.remove();
    }

    public Object next() {
        return distinctNodeIterator.next();
    }

    public boolean hasNext() {
        return distinctNodeIterator.hasNext();
    }

    public void skip(long skipNum) {
        distinctNodeIterator.skip(skipNum);
    }

    public long getSize() {
        return distinctNodeIterator.getSize();
    }

    public long getPosition() {
        return distinctNodeIterator.getPosition();
    }

    public Node nextNode() {
        return distinctNodeIterator.nextNode();
    }
}
