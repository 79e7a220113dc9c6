package offset.nodes.client.view;

import java.util.Locale;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;

/**
 * Base class for all Nodes applets. Defines common startup and behavior.
 * <br/>
 * Common sequence of actions on startup:
 * <ul>
 * <li>Manage look-and-feel settings.</li>
 * <li>Derive language from parameters.</li>
 * </ul>
 * <br/>
 * Common applet parameters:
 * <ul>
 * <li><em>locale</em> - language code for localization (e.g., en_US)</li>
 * </ul>
 */
public class BaseApplet extends JApplet {
	
	public static final String SHOW_SAME_WINDOW = "_self";
	public static final String SHOW_NEW_TAB = "_blank";
	public static final String PAR_LOCALE = "locale";
	public static final String PAR_CONFIG_FILES = "configFiles";
	public static final String SEPARATOR_LOCALE = "_";
	public static final String SEPARATOR_CONFIG_FILES = ",";

	/**
	 * Runs initialize() on the event dispatch thread. From any other thread, invokeAndWait blocks
	 * until initialize() returns, and any failure is printed, not rethrown.
	 */
	@Override
	public void init() {
		if( SwingUtilities.isEventDispatchThread() ) {
			initialize();
		} else {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
				   public void run() {
			           BaseApplet.this.initialize();
				   }
				});
				super.init();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}		
	}
	
	/**
	 * Initialization on AWT dispatch thread.
	 */
	protected void initialize() {
		// The look-and-feel is set before setLanguage() and initUI(). updateComponentTreeUI
		// restyles components already in the applet, so UI built in initUI() uses the chosen
		// look-and-feel.
		try {
			NodesLookAndFeelManager.setLookAndFeel();
			SwingUtilities.updateComponentTreeUI(this); 
			setLanguage();
			initUI();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Same thread handling as init(), calling startUI().
	 */
	@Override
	public void start() {
		if( SwingUtilities.isEventDispatchThread() ) {
			startUI();
		} else {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
				   public void run() {
			           BaseApplet.this.startUI();
				   }
				});
				super.start();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}		
	}
	
	/**
	 * The default implementation is an intentional no-op.
	 */
	@Override
	public void stop() {}
	
	/**
	 * The default implementation is an intentional no-op.
	 */
	@Override
	public void destroy() {}
	
	/**
	 * Sets the default locale based on parameters.
	 */
	protected void setLanguage() {
		// Without a locale parameter, the default locale is left unchanged.
		String locale = getParameter(PAR_LOCALE);
		if( locale == null ) {
			return;
		}
		String language = "";
		String country = "";
		// Only a value with exactly one separator, e.g. "de_CH", yields language "de" and country
		// "CH".
		if( locale.indexOf(SEPARATOR_LOCALE) >= 0 ) {
			String[] locales = locale.split(SEPARATOR_LOCALE);
			if( locales.length == 2 ) {
				language = locales[0];
				country = locales[1];
			}
		}
		// A restricted environment may refuse a new default, and the existing default then stays.
		try {
			Locale.setDefault(new Locale(language, country));
		} catch( SecurityException se ) {
		}	
	}
	
	/**
	 * Called within the context of the AWT dispatch thread from within the init() method.
	 */
	protected void initUI() {}
	
	/**
	 * Called within the context of the AWT dispatch thread from within the start() method.
	 */
	protected void startUI() {}
}
