/*
 * Describes the new-node wizard entry for an XPath search as an ObjectType with two steps: one
 * builds the query in an XPathPanel, and the other names the search in a QueryNamePanel. When the
 * wizard finishes, the ServiceProcessor reads both panels back from the object type's steps. It
 * then sends a NewXPathSearch request that creates the named search with that query under the
 * current path.
 */
package offset.nodes.client.dialog.xpath.model;

import java.net.URL;

import offset.nodes.client.dialog.newnode.model.AbstractNewNodeConfigurator;
import offset.nodes.client.dialog.newnode.model.NewNodeConfigurator;
import offset.nodes.client.dialog.newnode.model.ObjectType;
import offset.nodes.client.dialog.newnode.model.ServiceProcessor;
import offset.nodes.client.dialog.newnode.model.Step;
import offset.nodes.client.dialog.xpath.view.QueryNamePanel;
import offset.nodes.client.model.ServerModel;
import offset.nodes.client.xpath.view.XPathPanel;

public class XPathNewNodeConfigurator extends AbstractNewNodeConfigurator implements NewNodeConfigurator {

  @Override
  public ObjectType getObjectType() {
    return new ObjectType(
            getBundle(),
            "contentType.xpathSearch.name",
            "contentType.xpathSearch.description",
            new Step[]{
              new Step(getBundle(), "xpathSearch.step1.name", new XPathPanel(new ServerModel(getService()))),
              new Step(getBundle(), "xpathSearch.step2.name", new QueryNamePanel())},
            new ServiceProcessor(getService(), getPath()) {
              // Errors while reading the panels or sending the request are printed and swallowed,
              // and the method returns null in every case, so no page URL is ever passed back.
              public URL process() {
                try {
                  XPathPanel xpathPanel = (XPathPanel)getObjectType().getSteps()[1].getPanel();
                  QueryNamePanel nameQueryPanel = (QueryNamePanel)getObjectType().getSteps()[2].getPanel();
                  NewXPathSearch.Request newXpathSearchRequest = new NewXPathSearch.Request();
                  newXpathSearchRequest.setParent(getPath());
                  newXpathSearchRequest.setName(nameQueryPanel.getQueryName());
                  newXpathSearchRequest.setXpathQuery(xpathPanel.getXPathQuery());
                  // A fresh ServerModel on the same service URL sends the creation request.
                  ServerModel model = new ServerModel(getService());
                  model.sendRequest(newXpathSearchRequest);
                } catch (Exception e) {
                  e.printStackTrace();
                }
                return null;
              }
            });
  }

}
