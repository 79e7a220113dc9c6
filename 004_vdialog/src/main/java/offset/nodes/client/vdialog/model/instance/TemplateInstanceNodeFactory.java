/*
 * Tells NodeReader which node class to build for each primary type in a template instance
 * configuration: a TemplateInstance, VirtualFolderInstance or VirtualPageInstance, each preset
 * with its jcr:primaryType and the mix:versionable mixin.
 */
package offset.nodes.client.vdialog.model.instance;

import javax.jcr.Node;

import offset.nodes.client.virtual.model.jcr.HashNodeFactory;
import offset.nodes.client.virtual.model.jcr.NodeFactory;
import offset.nodes.client.virtual.model.jcr.SimpleNode;

public class TemplateInstanceNodeFactory extends HashNodeFactory {

    public TemplateInstanceNodeFactory() {

        super();

        // The keys must equal the getName values of the node types in
        // NewTemplateInstanceConfiguration, which pick detail panels by type name.
        add("nodes:templateInstance", new NodeFactory() {

            public Node newNode() {

                // Created with a null name.
                SimpleNode node = new TemplateInstance(null);
                node.setProperty("jcr:primaryType","nodes:templateInstance");
                node.setProperty("jcr:mixinTypes","mix:versionable");
                return node;

            }

        });

        add("nodes:virtualFolderInstance", new NodeFactory() {

            public Node newNode() {

                SimpleNode node = new  VirtualFolderInstance();
                node.setProperty("jcr:primaryType","nodes:virtualFolderInstance");
                node.setProperty("jcr:mixinTypes","mix:versionable");
                return node;

            }

        });

        add("nodes:virtualPageInstance", new NodeFactory() {

            public Node newNode() {

                SimpleNode node = new VirtualPageInstance();
                node.setProperty("jcr:primaryType","nodes:virtualPageInstance");
                node.setProperty("jcr:mixinTypes","mix:versionable");
                return node;

            }

        });

    }

}
