/*
 * Chooses and installs the Swing look and feel: Nimbus when the nodes.laf system property is
 * "nimbus" or the OS name is in a Unix list, otherwise the system look and feel, then the
 * cross-platform one. After installing Nimbus it adjusts tree defaults and writes fields of the
 * tree painters by reflection. The static setLookAndFeel delegates to one shared instance, and
 * every checked exception passes to the caller, which in BaseApplet.initialize is caught and
 * printed.
 */
package offset.nodes.client.view;

import java.awt.Color;
import java.awt.Font;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Handles various kinds of aspects of look-and-feel settings for different types of OS.
 */
public class NodesLookAndFeelManager {

	public static final String LF_NIMBUS = "Nimbus";
	static NodesLookAndFeelManager instance = new NodesLookAndFeelManager();
	
	public static void setLookAndFeel() throws ClassNotFoundException, InstantiationException, IllegalAccessException, UnsupportedLookAndFeelException, NoSuchFieldException {
		instance.internalSetLookAndFeel();
	}
	
	protected void internalSetLookAndFeel() throws ClassNotFoundException, InstantiationException, IllegalAccessException, UnsupportedLookAndFeelException, NoSuchFieldException {
		String lookAndFeel = null; 
		boolean isNimbus = false;
		
		// Determine look-and-feel.
		if( useNimbus() ) {
			lookAndFeel = getNimbus();
			isNimbus = true;
		}
		if( lookAndFeel == null ) {
			lookAndFeel = UIManager.getSystemLookAndFeelClassName();
		}
		if( lookAndFeel == null ) {
			lookAndFeel = UIManager.getCrossPlatformLookAndFeelClassName();
		}
		// Installing before configureNimbus matters: the painters and Tree.font it reads come from
		// the defaults of the installed look and feel.
		UIManager.setLookAndFeel(lookAndFeel);
		
		// Do general Nimbus. 
		if( isNimbus ) {
			configureNimbus();
		}		
	}

	/**
	 * Returns the class name of the installed look and feel named exactly Nimbus, or null when
	 * none is installed.
	 */
	protected String getNimbus() {
		for( UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels() ) {
			if( LF_NIMBUS.equals(info.getName()) ) {
				return info.getClassName();
			}
		}
		return null;
	}
	
	/**
	 * Do all Nimbus-specific initialization and adjustments here.
	 * @throws NoSuchFieldException 
	 * @throws IllegalAccessException 
	 * @throws IllegalArgumentException 
	 */
	protected void configureNimbus() throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
		Color nimbusSelectionBackground = new Color(51, 90, 157);
    	UIManager.put("nimbusSelectionBackground", nimbusSelectionBackground);
    	UIManager.put("Tree.rendererFillBackground", new Boolean(true));
		
    	// Do proper configuration of the tree component.
    	Object backgroundPainter = UIManager.get("Tree:TreeCell[Focused+Selected].backgroundPainter");
    	// Writes the painter's own declared fields color2 and color1 to white; getDeclaredField
    	// throws NoSuchFieldException if the painter class lacks them, and setAccessible lets the
    	// write proceed whatever the field's access modifier.
    	Field selectedBackgroundColorField = backgroundPainter.getClass().getDeclaredField("color2");    	
    	selectedBackgroundColorField.setAccessible(true);
    	selectedBackgroundColorField.set(backgroundPainter, Color.WHITE);
    	Field focusedBackgroundColorField = backgroundPainter.getClass().getDeclaredField("color1");    	
    	focusedBackgroundColorField.setAccessible(true);
    	focusedBackgroundColorField.set(backgroundPainter, Color.WHITE);

    	// Same two writes for the painter of a selected cell without focus.
    	backgroundPainter = UIManager.get("Tree:TreeCell[Enabled+Selected].backgroundPainter");
    	selectedBackgroundColorField = backgroundPainter.getClass().getDeclaredField("color2");    	
    	selectedBackgroundColorField.setAccessible(true);
    	selectedBackgroundColorField.set(backgroundPainter, Color.WHITE);
    	focusedBackgroundColorField = backgroundPainter.getClass().getDeclaredField("color1");    	
    	focusedBackgroundColorField.setAccessible(true);
    	focusedBackgroundColorField.set(backgroundPainter, Color.WHITE);

    	// Copies the painter's color26 value into its color4 field; the expanded icon painter
    	// below gets the same copy.
    	Object iconPainter = UIManager.get("Tree[Enabled+Selected].collapsedIconPainter");
    	Field enabledColorField = iconPainter.getClass().getDeclaredField("color26");
    	enabledColorField.setAccessible(true);
    	Color enabledColor = (Color)enabledColorField.get(iconPainter);
    	Field selectedColorField = iconPainter.getClass().getDeclaredField("color4");
    	selectedColorField.setAccessible(true);
    	selectedColorField.set(iconPainter, enabledColor);

    	iconPainter = UIManager.get("Tree[Enabled+Selected].expandedIconPainter");
    	enabledColorField = iconPainter.getClass().getDeclaredField("color26");
    	enabledColorField.setAccessible(true);
    	enabledColor = (Color)enabledColorField.get(iconPainter);
    	selectedColorField = iconPainter.getClass().getDeclaredField("color4");
    	selectedColorField.setAccessible(true);
    	selectedColorField.set(iconPainter, enabledColor);
    	
    	Font treeFont = (Font) UIManager.get("Tree.font");
    	// Shrinks the tree font by one point, e.g. 12 to 11, and stores it in the look-and-feel
    	// defaults table.
    	treeFont = treeFont.deriveFont((float)(treeFont.getSize() - 1));
    	UIManager.getLookAndFeelDefaults().put("Tree.font", treeFont);
	}
	
	/**
	 * Checks for UNIX(ish) system.
	 */
	protected boolean isUnix() {
		HashSet<String> unixOs = new HashSet<String>(Arrays.asList(new String[]{"linux", "solaris", "hp-ux", "aix", "freebsd", "irix", "digitalunix", "osf1"}));
		// Lower-cases os.name and needs an exact set match: Linux becomes linux and matches, while
		// Windows 10 does not.
		if( unixOs.contains(System.getProperty( "os.name" ).toLowerCase()) ) {
			return true;
		}
		return false;
	}
	
	/**
	 * Determines if Nimbus would be used given the current configuration and the surrounding
	 * platform. Nimbus is used either when explicitly configured or if on UNIX.
	 */
	protected boolean useNimbus() {
		// equals is case-sensitive, so only -Dnodes.laf=nimbus forces Nimbus; Nimbus in other case
		// falls through to the Unix check.
		if( "nimbus".equals(System.getProperty("nodes.laf")) ) {
			return true;
		}
		if( isUnix() ) {
			return true;
		}
		return false;
	}
}
