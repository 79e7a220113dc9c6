/*
 * Pairs any user object with a display name. toString returns the name, so trees and lists that
 * render through toString show it.
 */
package offset.nodes.client.dialog.navigation.view;

public class ElementInfo {
    
    Object userObject;
    
    String name;
    
    public ElementInfo(Object userObject, String name) {
        this.userObject = userObject;
        this.name = name;
    }
    
    public String getName() {
        return name;
    }
    
    public Object getUserObject() {
        return userObject;
    }
    
    public String toString() {
        return getName();
    }
    
}
