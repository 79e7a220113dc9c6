/*
 * Root node of a template instance tree, fixed to the nodes:templateInstance type and labelled in
 * the tree by its node name.
 */
package offset.nodes.client.vdialog.model.instance;

import offset.nodes.client.model.TreeNodeUserObject;
import offset.nodes.client.virtual.model.jcr.SimpleNode;

public class TemplateInstance extends SimpleNode implements TreeNodeUserObject {

    String type = "nodes:templateInstance";

    public TemplateInstance(String name) {

        super(name, null);

    }

    public String getType() {

        return type;

    }

    public String toString() {

        return getName();

    }

}
