package offset.nodes.client.model.component;

import java.io.IOException;
import java.util.HashMap;

public class ComponentDialogParser
{
	String parameterString;
	
	/**
	 * Separator used to split the one line parameter values.
	 */
	public final static String  PARAMETER_SEPARATOR = ";";
	
	/**
	 * Constructor.
	 * @param parameterString parameter string containing parameter names and values, separated by semicolon.
	 * 		  The code parameter must be included. The other parameters are optional.
	 */
	public ComponentDialogParser(String parameterString)
	{
		this.parameterString = parameterString;
	}
	
	/**
	 * Returns an applet info object which contains the main class name and the parameter list.
	 * 
	 * @return applet info or null of no main class can be found.
	 * @throws IOException
	 */
	public AppletInfo getAppletInfo() throws IOException
	{
		HashMap<String, String> parameters = getParameters();
		String name = parameters.get("code");
		if(name == null)
		{
			return null;
		}
		// Removing "code" leaves only the applet's own parameters in the map.
		parameters.remove("code");
		return new AppletInfo(name, parameters);
	}
	

	/**
	 * Returns the map of parameter names and values.
	 *  
	 * @return map of parameter names and values.
	 * @throws IOException
	 */
	protected HashMap<String, String> getParameters() throws IOException
	{
		HashMap<String, String> parameterMap = new HashMap<String, String>();
		// Names and values alternate. For example, "code;example.A;width;100" gives code→example.A
		// and width→100. An odd count leaves the last name without a value and throws
		// ArrayIndexOutOfBoundsException.
		String parameters[] = parameterString.split(PARAMETER_SEPARATOR);
		for(int i=0 ; i<parameters.length ; i++)
		{
			String key = parameters[i];
			// The index also advances here, so each pass consumes one name and value pair.
			String value = parameters[++i];
			parameterMap.put(key, value);
		}
		return parameterMap;
	}
	

}
