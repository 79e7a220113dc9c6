/*
 * Opens the access-control editor for one repository path. initUI reads the service URL, base URL
 * and path from applet parameters and sets the edit dialog context. startUI then builds the model,
 * shows the panel in a modal dialog and saves the principals when the result is 0. After that it
 * shows the node's data view.
 */
package offset.nodes.client.dialog.ac.view;

import java.net.URL;

import javax.swing.JFrame;

import offset.nodes.client.dialog.ac.model.AccessControlModel;
import offset.nodes.client.model.DialogContext;
import offset.nodes.client.model.ServerModel;
import offset.nodes.client.view.BaseApplet;
import offset.nodes.client.view.SimpleDialog;

@SuppressWarnings("serial")
public class EditAccessControlApplet 
	extends BaseApplet 
{
	URL service = null;
	URL repository = null;
	String path = null;
	
	public String getPath() 
	{
		return path;
	} 

	public URL getService() 
	{
		return service;
	}

	public void initUI() 
	{
		try {
			service = new URL( getParameter( "service"));
			repository = new URL( getParameter( "base"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		path = getParameter( "path");
		
		DialogContext.setInstance( DialogContext.EDIT );
	}

	String getParent( String path )
    {
    	// Returns everything before the last slash, e.g. "/a/b" gives "/a"; a path without a slash
    	// comes back unchanged.
    	int index = path.lastIndexOf( "/");
    	if ( index < 0 )
    	{
    		return path;
    	}
    	return path.substring( 0, index );
    }
	
	public void startUI() 
	{
		AccessControlModel model = null;
		try {
			model = new AccessControlModel( new ServerModel( getService()));
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
		AccessControlPanel panel = new AccessControlPanel( model, getPath());
		panel.init();
		SimpleDialog dialog = new SimpleDialog( new JFrame(), true, panel );
		dialog.setLocation( 100, 100 );
		dialog.setSize( 435, 480 );
		dialog.setVisible( true );
		// The dialog is modal, so this runs only after it closes. A result of 0 saves; any result,
		// saved or not, then goes on to show the node.
		int result = dialog.getResult();
		dialog.dispose();
		try {
			if ( result == 0 )
			{
				try {
					model.setNodeAccessControl( getPath(), panel.getPrincipals());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			URL document = new URL( repository.toString() + path + "?contentType=data");
			getAppletContext().showDocument( document );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
