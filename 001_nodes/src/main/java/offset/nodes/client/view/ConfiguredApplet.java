package offset.nodes.client.view;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Applet which reads configuration parameters.
 * <br/>
 * Common parameters:
 * <ul>
 * <li><em>configFiles</em> - comma-separated list of class path configuration files</li>
 * </ul>
 */
public class ConfiguredApplet extends BaseApplet {
	
	ClassPathXmlApplicationContext context;
	
	/**
	 * Overridden to initialize settings and client-side services.
	 */
	@Override
	protected void initialize() {
		// Configuration loads before look-and-feel, language and initUI(), so
		// getApplicationContext() is already usable in initUI().
		initConfig();
		super.initialize();
	}
	
	/**
	 * Loads services from configuration files.
	 *
	 */
	protected void initConfig() {
		String configFiles = getParameter(PAR_CONFIG_FILES);
		if( configFiles == null ) {
			return;
		}
		// Each entry is a class path resource, e.g. "a.xml,b.xml" gives two files. A loading
		// failure is not caught here and skips the rest of initialize().
		String[] files = configFiles.split(SEPARATOR_CONFIG_FILES);
		context = new ClassPathXmlApplicationContext(files);
	}
	
	/**
	 * Gets the configured context if one was created during init(), otherwise <em>null</em>.
	 */
	public ApplicationContext getApplicationContext() {
		return context;
	}
	
}
