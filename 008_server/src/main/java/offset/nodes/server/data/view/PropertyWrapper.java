package offset.nodes.server.data.view;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jcr.Property;
import javax.jcr.PropertyType;
import javax.jcr.RepositoryException;
import javax.jcr.Value;

import offset.nodes.server.view.list.IteratorList;

public class PropertyWrapper {
   /**
    * Indexed by the JCR PropertyType constants, from UNDEFINED at 0 to REFERENCE at 9.
    */
   static String[] propertyTypeNames = new String[] {"undefined","string","binary","long","double","date","boolean","name","path","reference"};
   Property property;
   
   public PropertyWrapper(Property property) {
      this.property=property;
   }
   
   public boolean isReferenceType() {
      try {
         return property.getType() == PropertyType.REFERENCE;
      }
      catch (RepositoryException ex) {
         Logger.getLogger(PropertyWrapper.class.getName()).log(Level.SEVERE,null,ex);
         return false;
      }
   }
   
   /**
    * A single-valued reference becomes a query string holding the referenced identifier. Every
    * other property, including a multi-valued reference, falls back to getString.
    */
   public String getReference()
   {
      try {
         return (property.getType() == PropertyType.REFERENCE && !property.getDefinition().isMultiple())?"?reference="+property.getString():getString();
      }
      catch (RepositoryException ex) {
         Logger.getLogger(PropertyWrapper.class.getName()).log(Level.SEVERE,null,ex);
         return "";
      }
   }

   public String getString() {
      try {
         // A multi-valued property is joined by formatValues, so "a" and "b" give "a + b". An
         // empty array gives "". A repository error gives null.
         if (property.getDefinition().isMultiple()) 
         {
            return property.getValues().length>0?formatValues(property.getValues()):"";
         }
         else {
            return property.getString();
         }
      } catch (RepositoryException ex) {
         Logger.getLogger(IteratorList.class.getName()).log(Level.SEVERE, null, ex);
         return null;
      }
   }

   public int getPropertyType() {
      try
      {
         // This is the type required by the definition, not the type of the stored value, so it
         // can be 0 (undefined). isReferenceType uses the stored type instead.
         return property.getDefinition().getRequiredType();
         
      }
      catch (RepositoryException ex) {
         Logger.getLogger(PropertyWrapper.class.getName()).log(Level.SEVERE,null,ex);
         return -1;
      }

   }

   public String getPropertyTypeName() {
      try
      {
         // A type outside 0 to 9 throws an index exception. The broad catch turns it into "".
         return propertyTypeNames[property.getDefinition().getRequiredType()];
         
      }
      catch (Exception ex) {
         Logger.getLogger(PropertyWrapper.class.getName()).log(Level.SEVERE,null,ex);
      }
      return "";
   }
   protected String formatValues(Value[] values) throws RepositoryException {
      StringBuffer buf=new StringBuffer();
      for (int i=0;i<values.length;++i) {
         if (i>0) buf.append(" + ");
         buf.append(values[i].getString());
      }
      return buf.toString();
   }

   public String getName() {
      try {
         return property.getName();
      } catch (RepositoryException ex) {
         Logger.getLogger(IteratorList.class.getName()).log(Level.SEVERE, null, ex);
         return null;
      }
   }
   
}
