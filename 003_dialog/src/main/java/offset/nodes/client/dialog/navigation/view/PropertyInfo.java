/*
 * Adds an integer property type to the named user object; toString still shows only the name.
 */
package offset.nodes.client.dialog.navigation.view;

public class PropertyInfo extends ElementInfo {
    
    int propertyType;
    
    public PropertyInfo(Object userObject, int propertyType, String name) {
        super(userObject, name);
        this.userObject = userObject;
        this.propertyType = propertyType;
    }
    
    public int getPropertyType() {
        return propertyType;
    }
    
    public String toString() {
        return getName();
    }

}
