package offset.nodes.client.model.component;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

public class ComponentEditorParser
{
	String html;
	
	/**
	 * Name of the parameter for the main class.
	 */
	public final static String PAR_CODE = "code"; 

	protected static final String PARAMETER_START =  "n_addApplet(";
	protected static final String PARAMETER_END =  ");";
	
	/**
	 * Constructor.
	 * 
	 * @param html content of the HTML page.
	 */
	public ComponentEditorParser(String html)
	{
		this.html = html;
	}
	
	/**
	 * Returns the applet info from the HTML page containing applet informations.
	 * The parameters follow the line containing <code>n_addApplet(</code>, one
	 * name and value pair per line, up to the line containing <code>);</code>:
	 * 
	 * <pre>
	 * n_addApplet(
	 *     'code', 'example.EditorApplet',
	 *     'parameter', 'value'
	 * );
	 * </pre>
	 * 
	 * @return applet info.
	 * @throws IOException
	 */
	public AppletInfo getAppletInfo() throws IOException
	{
		if(!isEditorPage())
		{
			return null;
		}
		HashMap<String, String> parameters = getParameters();
		String name = parameters.get(PAR_CODE);
		if(name == null)
		{
			return null;
		}
		parameters.remove(PAR_CODE);
		return new AppletInfo(name, parameters);
	}
	
	/**
	 * Returns true if the string html is a valid editor page.
	 * If there is more than one applet to edit the page is invalid.
	 * 
	 * @return true if html is a valid editor page.
	 */
	protected boolean isEditorPage()
	{
		// Exactly one marker is required. With none or several, getAppletInfo returns null.
		if(html.indexOf(PARAMETER_START) < 0 ||
				html.indexOf(PARAMETER_START) != html.lastIndexOf(PARAMETER_START))
		{
			return false;
		}
		return true;
	}

	/**
	 * Returns the map of parameter names and values.
	 *  
	 * @return map of parameter names and values
	 * @throws IOException
	 */
	protected HashMap<String, String> getParameters() throws IOException
	{
		BufferedReader reader = new BufferedReader(new StringReader(html));
		String line = null;
		HashMap<String, String> parameters = new HashMap<String, String>();
		boolean parsingParameters = false;
		while((line = reader.readLine())!= null)
		{
			// The marker line itself is skipped, so pairs written on that line are ignored.
			if(!parsingParameters && line.indexOf(PARAMETER_START) >= 0)
			{
				parsingParameters = true;
				continue;
			}
			if(!parsingParameters)
			{
				continue;
			}
			// The end-marker line stops parsing, and pairs on it are not read.
			if(line.indexOf(PARAMETER_END) >= 0)
			{
				break;
			}
					
			// Every line in between must hold a pair. A blank line or one without a comma throws
			// ArrayIndexOutOfBoundsException.
			addParameter(parameters , line);
		}
		return parameters;
	}
	

	/**
	 * Adds a new parameter to the parameters map.
	 * Line has the following format: <code>'name', 'value',</code>
	 * 
	 * @param parameters map of parameters
	 * @param line containing the parsed parameter
	 */
	protected void addParameter(HashMap<String, String> parameters , String line)
	{
		// The name ends at the first comma; the value runs to the end of the line, less the comma
		// that separates it from the next pair, so a value may hold commas (e.g. the list of
		// "configFiles"). For example, " 'code', 'example.EditorApplet'," gives
		// code→example.EditorApplet.
		String[] parameter = line.split(",", 2);
		String value = parameter[1].trim();
		if(value.endsWith(","))
		{
			value = value.substring(0, value.length() - 1);
		}
		parameters.put(extractValue(parameter[0]) , extractValue(value));
	}
	
	/**
	 * Trims the token and removes all apostrophes.
	 * 
	 * @param input line which is trimmed and where quotes are removed
	 * @return parameter without surrounding whitespace and quotes
	 */
	protected String extractValue(String input)
	{
		// Removes every apostrophe, including ones inside the value. For example, "'it's'" becomes
		// "its".
		return input.trim().replaceAll("'", "");
	}
	
}
