/*
 * A Principal built from a name and a reference, shown with the user icon.
 */
package offset.nodes.client.dialog.ac.view;

public class User 
	extends Principal
{
    public User(String name, String reference)
    {
    	super( name, reference );
  	    setImagePath( "/offset/nodes/client/dialog/view/resources/sc_user.png" );
    }

}
