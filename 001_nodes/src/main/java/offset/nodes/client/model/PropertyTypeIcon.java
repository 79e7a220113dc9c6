/*
 * Serializable pair of a property type code and its icon bytes; the array is stored and returned
 * without copying.
 */
package offset.nodes.client.model;

import java.io.Serializable;

public class PropertyTypeIcon implements Serializable
{
  
  int propertyType;
  byte [] icon;
  
  public PropertyTypeIcon(int propertyType, byte [] icon) 
  {
    this.propertyType = propertyType;
    this.icon = icon;
  }
  
  public int getPropertyType() {return propertyType;}
  public byte [] getIcon() {return icon;}
}
