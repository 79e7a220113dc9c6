package offset.nodes.server.data.view;

import javax.jcr.Node;
import javax.jcr.NodeIterator;

import offset.nodes.server.view.list.ObjectWrapper;

/**
 * Lets an IteratorList accept a NodeIterator as its container and hand out each Node unchanged.
 */
public class NodesWrapper implements ObjectWrapper {

   public int getTotalSize(Object objectContainer) {
      // getSize returns a long, and it is -1 when the iterator cannot tell its size. The cast
      // keeps that value.
      return (int)((NodeIterator)objectContainer).getSize();
   }

   public boolean isWrappedObject(Object object) {
      return (object instanceof Node);
   }

   public boolean isWrappedObjectContainer(Object objectContainer) {
      return (objectContainer instanceof NodeIterator);
   }

   public Object wrapObject(Object object) {
      return object;
   }
   
}
