/*
 * Defines the wizard entry for editing node types: one step that hosts a tree panel driven by
 * SchemaConfiguration, plus a processor that sends the edits to the server. When process runs, it
 * takes the NodeTypeModifications from that panel's tree model and writes the added, modified and
 * removed types with NodeTypeDefWriter. It then sends all three in a single SetSchemas request.
 */
package offset.nodes.client.dialog.schema.model;

import java.net.URL;

import offset.nodes.client.dialog.newnode.model.AbstractNewNodeConfigurator;
import offset.nodes.client.dialog.newnode.model.NewNodeConfigurator;
import offset.nodes.client.dialog.newnode.model.NodeTypeDefWriter;
import offset.nodes.client.dialog.newnode.model.ObjectType;
import offset.nodes.client.dialog.newnode.model.ServiceProcessor;
import offset.nodes.client.dialog.newnode.model.Step;
import offset.nodes.client.dialog.remove.model.SetSchemas;
import offset.nodes.client.model.NodeTypeModifications;
import offset.nodes.client.model.ServerModel;
import offset.nodes.client.tree.view.DetailPanelTreeConfiguratorPanel;

public class NodeTypeNewNodeConfigurator extends AbstractNewNodeConfigurator implements NewNodeConfigurator {

  public NodeTypeNewNodeConfigurator() {
    
  }

  /**
   * The schema panel is used to edit the node types. The processor
   * sends the added, modified and removed types to the server.
   */
  public ObjectType getObjectType() {

    return new ObjectType(getBundle(), 
                          "nodeType.name",
                          "nodeType.description",
                          new Step[] {
                            new Step(getBundle(),
                                     "nodeType.step1.name",
                                     new DetailPanelTreeConfiguratorPanel(
                                       new SchemaConfiguration(
                                         new ServerModel(getService())))),
                          },
                          new ServiceProcessor(getService(), getPath()) {

      public URL process() {

        try {

          SetSchemas.Request setRequest = new SetSchemas.Request();

          // The wizard's type-choice step is at index 0, so this type's own steps start at 1.
          DetailPanelTreeConfiguratorPanel schemas =
          (DetailPanelTreeConfiguratorPanel)getObjectType().getSteps()[1].getPanel();

          // The cast holds because SchemaConfiguration.getResult returns types.getModifications().
          NodeTypeModifications m = (NodeTypeModifications)schemas.getTreeModel().getResult();

          // write the added types

          NodeTypeDefWriter writerAdded = new NodeTypeDefWriter(m.getAdded());
          // Each of the three sets is written and sent separately, even when it is empty.
          setRequest.setAdded(writerAdded.toString());

          // write the modified types

          NodeTypeDefWriter writerModified = new NodeTypeDefWriter(m.getModified());
          setRequest.setModified(writerModified.toString());

          // write the removed types

          NodeTypeDefWriter writerRemoved = new NodeTypeDefWriter(m.getRemoved());
          setRequest.setRemoved(writerRemoved.toString());

          ServerModel model = new ServerModel(getService());
          // The response is ignored, and any exception up to here is only printed.
          model.sendRequest(setRequest);
        } catch (Exception e) {
          e.printStackTrace();
        }
        // Null is returned after both success and failure, so the return value does not show
        // whether the request worked.
        return null;
      }
    });
  }
}
