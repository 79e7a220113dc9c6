/*
 * Gives the new-node dialog an access control object type for the node at getPath(). It builds an
 * AccessControlModel on the configured service and an AccessControlPanel over it, shows that panel
 * as the only step, and supplies a processor. When the dialog completes, the processor writes the
 * principals edited in the panel back as the node's access control configuration through the same
 * model.
 */
package offset.nodes.client.dialog.ac.model;

import java.net.URL;
import java.util.ResourceBundle;

import offset.nodes.client.dialog.ac.view.AccessControlPanel;
import offset.nodes.client.dialog.newnode.model.AbstractNewNodeConfigurator;
import offset.nodes.client.dialog.newnode.model.ContentType;
import offset.nodes.client.dialog.newnode.model.NewNodeConfigurator;
import offset.nodes.client.dialog.newnode.model.ObjectType;
import offset.nodes.client.dialog.newnode.model.ServiceProcessor;
import offset.nodes.client.dialog.newnode.model.Step;
import offset.nodes.client.model.ServerModel;

public class AccessControlNewNodeConfigurator extends AbstractNewNodeConfigurator implements NewNodeConfigurator
{
    /**
        {@inheritDoc}
    */
    @Override
    public ObjectType getObjectType()
    {
        ResourceBundle bundle = ResourceBundle.getBundle("offset.nodes.client.dialog.view.DialogBundle");
        ResourceBundle defaultBundle = ResourceBundle.getBundle("offset/nodes/client/dialog/view/DialogBundle");

        ContentType[] folderContentTypes = {
            new ContentType("", "none", "application/octet-stream", defaultBundle),
            new ContentType("binary", "binary", "application/octet-stream", defaultBundle),
            new ContentType("css", "css", "text/css", defaultBundle),
            new ContentType("html", "html", "text/html", defaultBundle)
        };

        ContentType[] fileContentTypes = {
            new ContentType("", "none", "application/octet-stream", defaultBundle),
            new ContentType("binary", "binary", "application/octet-stream", defaultBundle),
            new ContentType("css", "css", "text/css", defaultBundle),
            new ContentType("html", "html", "text/html", defaultBundle),
            new ContentType("png", "png", "image/png", defaultBundle),
            new ContentType("gif", "gif", "image/gif", defaultBundle),
            new ContentType("tif", "tiff", "image/tiff", defaultBundle),
            new ContentType("jpg", "jpeg", "image/jpeg", defaultBundle)
        };

        AccessControlModel accessControlModel;
        try
        {
            // If the model cannot be created, the stack trace is printed and null is returned, so
            // no object type is offered.
            accessControlModel = new AccessControlModel(new ServerModel(getService()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        // One panel instance is shared by the step that displays it and by the processor that
        // reads from it.
        final AccessControlPanel accessControlPanel = new AccessControlPanel(accessControlModel, getPath());

        // Name, description and step title are keys looked up in the dialog bundle.
        return new ObjectType(
            bundle,
            "accessControl.name",
            "accessControl.description",
            new Step[]
            {
                new Step(bundle, "accessControl.step1.name", accessControlPanel)
            },
            new ServiceProcessor(getService(), getPath())
            {

                @Override
                public URL process()
                {
                    try
                    {
                        // The panel's model keeps the response it was initialised with, so an
                        // existing access control node is updated through its jcr:uuid.
                        AccessControlModel model = accessControlModel;
                        // The panel of the single step holds the edited principals
                        AccessControlPanel panel = accessControlPanel;
                        // setNodeAccessControl drops inherited principals itself, so the panel's
                        // whole list can be passed unchanged.
                        model.setNodeAccessControl(getPath(), panel.getPrincipals());
                    }
                    catch (Exception e)
                    {
                        // Save errors are only printed; the dialog is not told that the save
                        // failed.
                        e.printStackTrace();
                    }

                    // No URL is returned after saving, whether or not it succeeded.
                    return null;
                }
            }
        );
    }

}
