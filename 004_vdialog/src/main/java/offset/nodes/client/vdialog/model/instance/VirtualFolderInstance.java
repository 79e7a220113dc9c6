/*
 * Folder node of a template instance, tagged with the virtual folder type name.
 */
package offset.nodes.client.vdialog.model.instance;

public class VirtualFolderInstance extends AbstractTemplateNodeInstance {

    public VirtualFolderInstance() {

        super("nodes:virtualFolderInstance");

    }

}
