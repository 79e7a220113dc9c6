/*
 * Ties an AccessControlModel to an AccessControlPanel; the constructor receives both and keeps a
 * reference to neither.
 */
package offset.nodes.client.dialog.ac.controller;

import offset.nodes.client.dialog.ac.model.AccessControlModel;
import offset.nodes.client.dialog.ac.view.AccessControlPanel;

public class AccessControlController
{
    /**
        Constructor
    */
    public AccessControlController(AccessControlModel modelr, AccessControlPanel panel)
    {
    }

}
