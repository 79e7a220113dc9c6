/*
 * Runs a JApplet outside a browser. The constructor loads the class named by the AppletInfo,
 * creates an instance and installs this object as its stub, so the applet's parameter lookups read
 * the info's parameters. The context side does almost nothing: it reports no other applets, images
 * or audio, and ignores document and status requests. A separate map holds input streams that
 * callers register by key.
 */
package offset.nodes.client.model.component;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JApplet;

public class AppletEnvironment implements AppletStub ,AppletContext
{
	AppletInfo info;
	JApplet applet = null;
	
	public AppletEnvironment(AppletInfo info) throws Exception
	{
		this.info = info;
		// Runs after info is assigned because init reads the applet class name from it.
		init();		
	}
	
	public JApplet getApplet()
	{
		return applet;
	}
	
	protected void init() throws Exception
	{
		applet = loadApplet(info.getName());
		if(applet == null)
		{
			return;			
		}
		applet.setStub(this);		
	}
	
	JApplet loadApplet(String appletName) throws ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		// Passing false defers static initialization. asSubclass throws ClassCastException if the
		// class is not a JApplet, and newInstance needs an accessible no-argument constructor.
		Class<? extends JApplet> appletClass = Class.forName(appletName, false, AppletEnvironment.class.getClassLoader()).asSubclass(JApplet.class);
		return appletClass.newInstance();
	}

	// Applet stub methods

	public void appletResize(int w, int h)
	{		
	}

	public AppletContext getAppletContext()
	{
		return this;
	}

	public URL getCodeBase()
	{
		return getClass().getResource(".");
	}

	public URL getDocumentBase()
	{
		return getClass().getResource(".");
	}

	public String getParameter(String name)
	{
		return (String)info.getParameters().get(name);
	}

	public boolean isActive()
	{
		return true;
	}

	// AppletContext methods
	
	public Applet getApplet(String an)
	{
		return null;
	}

	public Enumeration getApplets()
	{
		class AppletLister implements Enumeration
		{
			public boolean hasMoreElements()
			{
				return false;
			}

			public Object nextElement()
			{
				return null;
			}
		}
		return new AppletLister();
	}

	public AudioClip getAudioClip(URL u)
	{
		return null;
	}

	public Image getImage(URL u)
	{
		return null;
	}

	public void showDocument(URL u)
	{		
	}

	public void showDocument(URL u, String frame)
	{		
	}

	public void showStatus(String msg)
	{		
	}

	/**
	 * Streams are kept as given. A repeated key replaces the earlier stream, and getStream returns
	 * null for an unknown key.
	 */
	Map streamMap = new HashMap();
	
	public void setStream(String key, InputStream stream) throws IOException
	{
		streamMap.put(key , stream);
	}

	public InputStream getStream(String key)
	{
		return (InputStream)streamMap.get(key);
	}

	public Iterator getStreamKeys()
	{
		return streamMap.keySet().iterator();
	}

}
