/*
 * Applet front end for the new-node wizard. initUI builds the setup model from the service, base
 * and path parameters. startUI shows the modal setup dialog, runs the chosen object type's
 * processor on confirmation, and sends the browser to the URL it returns, or to base/path
 * otherwise.
 */
package offset.nodes.client.dialog.newnode.view;

import java.net.URL;

import offset.nodes.client.dialog.newnode.model.NewNodeConfiguration;
import offset.nodes.client.dialog.newnode.model.ObjectType;
import offset.nodes.client.dialog.newnode.model.Processor;
import offset.nodes.client.dialog.newnode.model.SetupModel;
import offset.nodes.client.dialog.setup.view.SetupDialog;
import offset.nodes.client.view.ConfiguredApplet;

public class NewNodeApplet extends ConfiguredApplet {

    SetupModel model = null;

    public void initUI() {
        URL service = null;
        URL repository = null;
        // If either parameter does not form a valid URL, the stack trace is printed and model
        // stays null.
        try {
            service = new URL(getParameter("service"));
            repository = new URL(getParameter("base"));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        NewNodeConfiguration config = new NewNodeConfiguration(getParameter("path"), repository, service);
        model = config.getModel();
    }

    public void startUI() {
        SetupDialog dialog = new SetupDialog(new javax.swing.JFrame(), true, model);
        
        dialog.setLocation(100, 100);
        dialog.setSize(980, 600);
        dialog.setVisible(true);
        int returnStatus = dialog.getReturnStatus();
        URL url = null;
        // A status of 1 runs the processor of the object type currently selected in the model. Any
        // other status leaves url null, so the fallback below applies.
        if (returnStatus == 1) {
            ObjectType type = model.getObjectTypes()[model.getCurrentObjectType()];
            Processor proc = type.getProcessor();
            url = proc.process();

            
        }

        // fall back to the page the applet was started from
        try {
            // Also taken when the processor returns null; for example, base B and path p give B/p.
            if (url == null) {
                url = new URL(getParameter("base") + "/" + getParameter("path"));
            }
        } catch (Exception e) {
           e.printStackTrace();
        }

        System.out.println(url);
        getAppletContext().showDocument(url);

    }

}
