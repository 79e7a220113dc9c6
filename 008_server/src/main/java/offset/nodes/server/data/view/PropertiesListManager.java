package offset.nodes.server.data.view;

import javax.jcr.Node;
import javax.jcr.Property;
import javax.jcr.PropertyIterator;
import javax.jcr.RepositoryException;

import offset.nodes.server.view.list.IteratorList;
import offset.nodes.server.view.list.ObjectWrapper;

/**
 * Reuses the paging of the node list but shows the node's properties instead. Each Property is
 * wrapped in a PropertyWrapper for display.
 */
public class PropertiesListManager extends NodesListManager {

   @SuppressWarnings("unchecked")
   public PropertiesListManager(Node node) throws RepositoryException {
      // The superclass constructor first builds a list of child nodes. That list is then replaced
      // by the property list, so both iterators are fetched from the node.
      super(node);
      this.result=new IteratorList(node.getProperties(),new PropertiesWrapper());
   }

   class PropertiesWrapper implements ObjectWrapper {

      public int getTotalSize(Object objectContainer) {
         return (int) ((PropertyIterator) objectContainer).getSize();
      }

      public boolean isWrappedObject(Object object) {
         return (object instanceof Property);
      }

      public boolean isWrappedObjectContainer(Object objectContainer) {
         return (objectContainer instanceof PropertyIterator);
      }

      public Object wrapObject(Object object) {
         return new PropertyWrapper((Property) object);
      }

   }   
}
