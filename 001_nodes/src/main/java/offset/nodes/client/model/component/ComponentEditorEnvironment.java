package offset.nodes.client.model.component;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JApplet;

import offset.nodes.client.model.ServerModel;

/**
 * Wrapper class used to load and initialize a component in an editor dialog.
 */
public class ComponentEditorEnvironment
{
	URL repository;
	URL dialog;
	String path;
	JApplet component;
	
	/**
	 * Constructor.
	 * 
	 * 
	 * @param repository base URL of the repository.
	 * @param dialog URL used to resolve a path for a node UUID.
	 * @param uuid uuid of the node for which environment must be built.
	 */
	public ComponentEditorEnvironment(URL repository, URL dialog, String uuid)
	{
		this.repository = repository;
		this.dialog = dialog;
		// The path is null when uuid is null or the lookup fails. In that case isEditablePage
		// returns false and init does nothing.
		path = getNodePath(uuid);
	}
	
	/**
	 * Constructor.
	 * Combines path of the node specified by the UUID and some addition path.
	 * 
	 * @param repository base URL of the repository.
	 * @param dialog URL used to resolve a path for a node UUID.
	 * @param uuid uuid of the node for which environment must be built.
	 * @param relativePath path of component starting from the node path of uuid.
	 */
	public ComponentEditorEnvironment(URL repository, URL dialog, String uuid, String relativePath)
	{
		this.repository = repository;
		this.dialog = dialog;
		path = getNodePath(uuid) + "/" + relativePath;
	}

	/**
	 * Returns true if the page is editable.
	 * 
	 * @return true if the page contains applet information
	 */
	public boolean isEditablePage()
	{
		try
		{
			if(getPath() == null)
			{
				return false;
			}
			
			// The page is fetched and parsed on every call. Any failure is logged and reported as
			// not editable.
			String appletPage = getAppletPage(repository , getPath());
			ComponentEditorParser appletParser = new ComponentEditorParser(appletPage);
			AppletInfo info = appletParser.getAppletInfo();
			if(info == null)
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		catch (Exception ex)
		{
			Logger.getLogger(ComponentEditorEnvironment.class.getName()).log(Level.SEVERE, null, ex);
			return false;
		}
	}
	
	/**
	 * Initializes the component.
	 */
	public void init()
	{
		try
		{
			if(getPath() == null)
			{
				return;
			}
			
			String appletPage = getAppletPage(repository , getPath());
			ComponentEditorParser appletParser = new ComponentEditorParser(appletPage);
			AppletInfo info = appletParser.getAppletInfo();
			if(info == null)
			{
				return;
			}
			
			// If loading or starting the applet throws, the trace is printed and component stays
			// unset.
			AppletEnvironment appletEnvironment = new AppletEnvironment(info);
			component = appletEnvironment.getApplet();
			component.init();
			component.start();			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns the repository URL.
	 * 
	 * @return repository
	 */
	public URL getRepository()
	{
		return repository;
	}
	
	/**
	 * Returns the dialog URL.
	 * 
	 * @return dialog
	 */
	public URL getDialog()
	{
		return dialog;
	}
	
	/**
	 * Returns the path of the component.
	 * 
	 * @return path
	 */
	public String getPath()
	{
		return path;
	}
	
	/**
	 * Returns the component (an applet).
	 * 
	 * @return component
	 */
	public JApplet getComponent()
	{
		return component;
	}
	
	protected String urlEncode(String value)
	{
		// Only spaces are encoded. For example, "my page" becomes "my+page". The replacement is
		// written "\\+" because the replacement string is parsed as well.
		return value.replaceAll(" ", "\\+");
	}
	
	
	protected String getAppletPage(URL base , String path) throws MalformedURLException, IOException
	{
		// Keeps protocol, host and port, and replaces the base's query. For example, base path
		// "/repo" with node path "/a/b" requests "/repo/a/b/?edit=true".
		URL componentNode = new URL(base.getProtocol() , base.getHost() , base.getPort(), base.getPath() + path + "/" + getParameters());
		URLConnection connection = componentNode.openConnection();
		connection.connect();
		
		InputStream in = connection.getInputStream(); 
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte buf[] = new byte[4096];
		int read;
		while((read = in.read(buf)) >= 0)
		{
			out.write(buf, 0, read);
		}
		in.close();
		// Bytes are decoded with the platform default charset.
		String response = new String(out.toByteArray());
		
		return response;
	}
	
	protected String getNodePath(String uuid)
	{
		if(uuid == null)
		{
			return null;
		}
		
		offset.nodes.client.chooser.model.GetPathFromUuid.Request request = new offset.nodes.client.chooser.model.GetPathFromUuid.Request();
		request.setUuid(uuid);
		offset.nodes.client.chooser.model.GetPathFromUuid.Response response = null;
		try
		{
			// Any failure in the request makes the path null.
			response = (offset.nodes.client.chooser.model.GetPathFromUuid.Response)send(dialog, request);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
		return urlEncode(response.getPath());
	}
	
	
	protected Serializable send(URL server , Serializable request) throws Exception
	{
		// A new ServerModel is created for each request.
		ServerModel serverModel = new ServerModel(server);
		return serverModel.sendRequest(request);
	}
	
	/**
	 * Returns the parameters necessary to load the applet page.
	 * 
	 * @return parameters starting with ?
	 */
	protected String getParameters()
	{
		// "edit=true" always comes first, so the string starts with '?'. Authentication parameters
		// follow after '&' when present.
		String parameters = "?edit=true";
		if(ServerModel.getAuthenticationParameters() != null)
		{
			parameters += "&" + ServerModel.getAuthenticationParameters();
		}
		return parameters;
	}
}
