/*
 * Runs the editor as a desktop program in its own window. The frame installs a stub that answers
 * parameter lookups from a map holding only the default locale. It then initialises and starts the
 * editor in mode 4 and shows it. After that, main may change the mode, add properties, set the
 * base directory or open a URL named on the command line.
 */
package offset.nodes.client.editor;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * Frame for starting the editor.
 */
public class EditorFrame extends JFrame {

    /**
     * Trivial implementation of applet stub allowing to set parameters using {@link #setParameter(java.lang.String, java.lang.String)}
     */
    class FrameAppletStub implements AppletStub {

	/**
	 * Only parameter lookup and storage work; every other stub method throws
	 * UnsupportedOperationException.
	 */
	HashMap<String,String> parameters = new HashMap<String, String>();

	public boolean isActive() {
	    throw new UnsupportedOperationException("Not supported yet.");
	}

	public URL getDocumentBase() {
	    throw new UnsupportedOperationException("Not supported yet.");
	}

	public URL getCodeBase() {
	    throw new UnsupportedOperationException("Not supported yet.");
	}

	public String getParameter(String name) {
	    return parameters.get(name);
	}

	public AppletContext getAppletContext() {
	    throw new UnsupportedOperationException("Not supported yet.");
	}

	public void appletResize(int width, int height) {
	    throw new UnsupportedOperationException("Not supported yet.");
	}

	public void setParameter(String name, String value) {
	    parameters.put(name, value);
	}

    }

    Editor editor = new Editor();

    /**
     * @return the editor
     */
    public Editor getEditor() {
        return editor;
    }

    public EditorFrame()  throws URISyntaxException {
	// The stub is set before init and start so that parameter lookups made by the editor reach it.
	initFrameEditor();
	editor.init();
	editor.start();
	editor.setContainer(this);
	// Mode 4 is the frame's default; a -mode argument in main replaces it after the window is
	// already shown.
	editor.setMode(4);
	add(editor);
	setDefaultCloseOperation(EXIT_ON_CLOSE);
	setTitle("nodes");
	setIconImage(new ImageIcon(getClass().getResource("/offset/nodes/client/editor/view/resources/editor.png")).getImage());
	setLocationByPlatform(true);
	pack();
	setVisible(true);
    }

    /**
     * The editor's exit and save close its window (Editor.close hides it); the hidden frame is
     * disposed, so the program ends as when the window is closed.
     */
    @Override
    public void setVisible(boolean visible) {
	super.setVisible(visible);
	if (!visible)
	    dispose();
    }

    protected void initFrameEditor() {
	FrameAppletStub stub = new FrameAppletStub();
	stub.setParameter("locale", Locale.getDefault().toString());
	editor.setStub(stub);
    }

    public static void main(String[] arguments) throws MalformedURLException, IOException, URISyntaxException {
	EditorFrame frame = new EditorFrame();
	// Each flag consumes the arguments after it, for example -mode 2 -property k v
	// file:/tmp/p.html. A flag missing its value throws ArrayIndexOutOfBoundsException.
	for (int i = 0; i < arguments.length; i++) {
	    if (arguments[i].equals("-mode")){
		frame.getEditor().setMode(Integer.parseInt(arguments[++i]));
	    }
	    else if (arguments[i].equals("-property")){
		String key = arguments[++i];
		String value = arguments[++i];
		frame.getEditor().getProperties().put(key, value);
	    }
	    else if (arguments[i].equals("-dir")){
		// The -dir value must be a URI such as file:/home/u/docs/, because new File(URI) needs an
		// absolute file URI.
		frame.getEditor().setBase(arguments[++i]);
		// setMode(4) has already built the chooser from the old base.
		frame.getEditor().getChooser().setCurrentDirectory(new File(new URI(arguments[i])));
	    }
	    else{
		// Any argument that is not a flag opens the last command-line argument as a URL.
		frame.getEditor().open(new URL(arguments[arguments.length - 1]));
	    }
	}
    }

}
