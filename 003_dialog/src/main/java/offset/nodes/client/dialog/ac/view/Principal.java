package offset.nodes.client.dialog.ac.view;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * A user or role named in the access control of a node, with its privileges. Subclasses choose
 * the icon through setImagePath.
 */
public abstract class Principal
{
    String name;
    String reference;
    /**
     * Stays null until setImagePath is called.
     */
    Icon image = null;
    boolean inherited = false;
    /**
     * Handed out as is by getPrivileges, so edits by callers change this principal.
     */
    List<Privilege> privileges = new ArrayList<Privilege>();

    /**
     * @param name the name shown in the list
     * @param reference the uuid of the user or role node
     */
    public Principal(String name, String reference)
    {
        this.name = name;
        this.reference = reference;
    }

    public String getName()
    {
        return name;
    }

    public String getReference()
    {
        return reference;
    }

    /**
     * Loads the icon from the class path, e.g. "/offset/nodes/client/dialog/view/resources/sc_user.png".
     */
    public void setImagePath(String path)
    {
        // The path is resolved against the class path; a leading slash makes it absolute. A
        // missing resource makes getResource return null, so no icon can be built.
        image = new ImageIcon(Principal.class.getResource(path));
    }

    public Icon getImage()
    {
        return image;
    }

    /**
     * True if the entry comes from an ancestor node and is only shown, not edited.
     */
    public boolean isInherited()
    {
        return inherited;
    }

    public void setInherited(boolean inherited)
    {
        this.inherited = inherited;
    }

    /**
     * The list itself, so callers change the privileges by editing it.
     */
    public List<Privilege> getPrivileges()
    {
        return privileges;
    }

    /**
     * Returns the name, so lists that render principals with toString show the name.
     */
    public String toString()
    {
        return name;
    }
}
