/*
 * Process-wide cache of icons, keyed by node type name and by property type number. The single
 * instance is created on first use by the synchronized getInstance. Lookups fall back to a default
 * entry.
 */
package offset.nodes.client.chooser.model;

import java.util.HashMap;

import javax.swing.ImageIcon;

public class TypeIconProvider {

  private static TypeIconProvider instance = null;

  private HashMap<String, ImageIcon> nodeTypeIcons = new HashMap<String, ImageIcon>();

  private HashMap<Integer, ImageIcon> propertyTypeIcons = new HashMap<Integer, ImageIcon>();

  //
  // singleton
  //

  public static synchronized TypeIconProvider getInstance() {
    if (instance == null) {
      System.out.println("TypeIconProvider: new instance");
      instance = new TypeIconProvider();
    }
    return instance;
  }

  public void addNodeTypeIcon(String nodeType, ImageIcon icon) {
    nodeTypeIcons.put(nodeType, icon);
  }

  public void addPropertyTypeIcon(int propertyType, ImageIcon icon) {
    propertyTypeIcons.put(new Integer(propertyType), icon);
  }

  public ImageIcon getNodeTypeIcon(String nodeType) {
    ImageIcon result = nodeTypeIcons.get(nodeType);
    // A missing node type falls back to the "defaultNodeType" entry; null is returned if that
    // entry is missing too.
    if (result == null) {
      result = nodeTypeIcons.get("defaultNodeType");
    }
    return result;
  }

  public ImageIcon getPropertyTypeIcon(int propertyType) {
    ImageIcon result = propertyTypeIcons.get(new Integer(propertyType));
    if (result == null) {
      // A missing property type falls back to key -1; null is returned if that key is missing too.
      result = propertyTypeIcons.get(new Integer(-1));
    }
    return result;
  }

  public int getNodeTypeSize() {
    return nodeTypeIcons.size();
  }
}
