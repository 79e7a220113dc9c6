/*
 * A dialog that runs a FindNodes query once, at construction, with an empty root, and lists the
 * resulting folder nodes in a QueryResultChooserPanel for the user to pick. OK starts disabled.
 * getPath and getUuid read the panel's selected node and return null when nothing is selected.
 */
package offset.nodes.client.chooser.view;

import java.awt.Frame;
import java.util.Collection;

import offset.nodes.client.chooser.model.FindNodes;
import offset.nodes.client.chooser.model.FolderNode;
import offset.nodes.client.model.Server;
import offset.nodes.client.view.SimpleDialog;

public class QueryResultChooserDialog extends SimpleDialog {
  
  
  SimpleDialog dialog = null;
  QueryResultChooserPanel panel = null;
  
  
  /** Creates new form QueryResultChooserDialog */
  public QueryResultChooserDialog(Frame parent, boolean modal, Server server, String query) throws Exception { 
    super(parent, modal);
    panel = new QueryResultChooserPanel(executeQuery(server, query));
    addContent(panel);
    panel.setContainer(this);
    
    enableOkButton(false);
    
    setSize(500, 350);
  }
  
  public String getPath() {
    if (panel.getSelectedNode() != null)
      return panel.getSelectedNode().getPath();
    else 
      return null;
    }
    
  public String getUuid() {
    if (panel.getSelectedNode() != null)
      return panel.getSelectedNode().getUuid();
    else 
      return null;
    }
  
  protected Collection<FolderNode> executeQuery(Server server, String query) throws Exception {
    FindNodes.Request request = new  FindNodes.Request();
    request.setFilter(query);
    request.setRoot("");

    FindNodes.Response response = (FindNodes.Response) server.sendRequest(request);
    return  response.getResultNodes();
    }


  }
