package offset.nodes.client.dialog.navigation.model;

import java.applet.AppletContext;
import java.net.URL;

import javax.swing.JApplet;

import offset.nodes.client.model.component.AppletEnvironment;
import offset.nodes.client.model.component.AppletInfo;
import offset.nodes.client.model.component.ComponentDialogParser;

/**
 * Starts a dialog applet on behalf of a base applet that lives in the page, e.g. the navigation
 * applet. The dialog applet and its parameters come in one line, as read by
 * ComponentDialogParser: <code>code;&lt;applet class&gt;;name;value;...</code>. The dialog applet
 * gets the base applet's context and base URLs, so the documents it shows go to the browser.
 */
public class ComponentDialogEnvironment {

    JApplet base;

    String parameters;

    /**
     * Constructor.
     *
     * @param base the applet whose browser context the dialog applet uses
     * @param parameters the applet class and parameters, separated by semicolons
     */
    public ComponentDialogEnvironment(JApplet base, String parameters) {
        this.base = base;
        this.parameters = parameters;
    }

    /**
     * Loads, initializes and starts the dialog applet. Without a code parameter nothing is
     * started; any failure is printed.
     */
    public void init() {
        try {
            ComponentDialogParser parser = new ComponentDialogParser(parameters);
            AppletInfo info = parser.getAppletInfo();
            // The parser yields no applet info when the parameters have no code entry, and then no
            // dialog is started.
            if (info == null) {
                return;
            }

            AppletEnvironment appletEnvironment = new DialogAppletEnvironment(info);
            JApplet component = appletEnvironment.getApplet();
            // init before start, the order of the applet life cycle.
            component.init();
            component.start();
        } catch (Exception ex) {
            // Failures are only printed; the caller of init gets no sign that the dialog did not
            // start.
            ex.printStackTrace();
        }
    }

    /**
     * Serves the dialog applet's parameters, but hands out the base applet's context and URLs.
     */
    class DialogAppletEnvironment extends AppletEnvironment {

        public DialogAppletEnvironment(AppletInfo info) throws Exception {
            super(info);
        }

        /**
         * A non-static inner class, so these overrides can read the enclosing base applet.
         */
        public AppletContext getAppletContext() {
            return base.getAppletContext();
        }

        public URL getCodeBase() {
            return base.getCodeBase();
        }

        public URL getDocumentBase() {
            return base.getDocumentBase();
        }
    }

}
