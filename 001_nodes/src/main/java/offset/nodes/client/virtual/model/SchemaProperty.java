/*
 * A schema tree entry for a property, pairing a name with a PropertyDefinition. newProperty makes
 * a blank one with an empty local name and a fresh definition.
 */
package offset.nodes.client.virtual.model;

import offset.nodes.client.model.TreeNodeUserObject;
import offset.nodes.client.virtual.model.jcr.QName;
import offset.nodes.client.virtual.model.jcr.nodetype.PropertyDefinition;

public class SchemaProperty extends SchemaItem implements TreeNodeUserObject {
    
    private QName name;
    private PropertyDefinition property;

    /**
     * Unlike SchemaNode, neither the name nor the definition is copied; both are shared with the
     * caller.
     */
    public SchemaProperty(QName name, PropertyDefinition property) {
        super(name);
        setProperty(property);
    }
    public PropertyDefinition getProperty() {
        return property;
    }

    public void setProperty(PropertyDefinition property) {
        this.property = property;
    }

    /**
     * Uses the same namespace that SchemaNode uses for its blank entries.
     */
    public static SchemaProperty newProperty() {
        QName name=new QName("http://offset.nodes.com/data/1.0","");
        PropertyDefinition property=new PropertyDefinition();
        SchemaProperty definition=new SchemaProperty(name, property);
        return definition;
    }
    
       public String getType() {
        return TYPE_PROPERTY;
    }

  

}
