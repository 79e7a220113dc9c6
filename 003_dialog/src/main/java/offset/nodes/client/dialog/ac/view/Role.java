/*
 * A User subtype whose only difference shown here is the role icon.
 */
package offset.nodes.client.dialog.ac.view;

public class Role 
	extends User
{
    public Role(String name, String reference)
    {
    	super( name, reference );
    	setImagePath( "/offset/nodes/client/dialog/view/resources/sc_role.png" );
    }
}
