/*
 * Lets the user pick one result of a named server query as a bound element's content. setContext
 * first looks in the virtual block's view registry for options stored under the element's data
 * path. On a miss, it sends a GetQueryResults request built from the model properties and the
 * element's query name, then stores the results there. It shows a modal SelectQueryPanel with the
 * options and the current text, and on OK substituteContent writes the choice back. Exceptions are
 * logged, not rethrown.
 */
package offset.nodes.client.veditor.view.ev;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.text.Element;

import offset.nodes.client.editor.model.messages.GetQueryResults;
import offset.nodes.client.editor.view.SelectQueryPanel;
import offset.nodes.client.model.HttpUtils;
import offset.nodes.client.model.ServerModel;
import offset.nodes.client.veditor.model.DataModel;
import offset.nodes.client.veditor.model.ev.DataElementView;
import offset.nodes.client.view.SimpleDialog;

public class SelectQueryChooser implements DataElementView {
    DataElementViewContext context = null;
    

    @Override
    public void setContext(DataElementViewContext context) {
        try {
            this.context = context;
            // The current text is read without the element's last character (length is end minus
            // start minus one), as in the other choosers.
            String value = context.getVirtualBlock().getModel().getDocument().getText(context.getElement().getStartOffset(), context.getElement().getEndOffset()-context.getElement().getStartOffset()-1);
            String dataPath = context.getVirtualBlock().getModel().getData(context.getElement());
            // Options are cached per data path. Elements sharing a path share one result array,
            // and the server is asked only while no array is stored. A null result is stored as
            // null, so the next call asks again.
            String[] options = (String[])context.getVirtualBlock().getViewRegistry().get( dataPath );
            if (options==null) {
                Map properties = context.getVirtualBlock().getModel().getProperties();
                String serverUrl = (String)properties.get("uploadTo");
                ServerModel server = new ServerModel(new URL(serverUrl));
                GetQueryResults.Request request = new GetQueryResults.Request();
                request.setInstancePath((String)properties.get("instancePath"));
                request.setQueryName(context.getVirtualBlock().getModel().getQueryName(context.getElement()));
                String documentPath = (String)properties.get("documentPath");
                // The reference document is given by "documentPath" when that is non-empty.
                // Otherwise its UUID is taken from the "ref" parameter of "documentUrl".
                if (documentPath==null || documentPath.length()==0) {
                    String url = (String)properties.get("documentUrl");
                    request.setReferenceUuid(this.getDocumentUuid(url));
                } else {
                    request.setReferencePath(documentPath);
                }
                GetQueryResults.Response response = (GetQueryResults.Response)server.sendRequest(request);
                options = response.getResults();
                context.getVirtualBlock().getViewRegistry().put(dataPath, options);
            }

            String title = ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle").getString("selectQuery.title");

            // The panel receives the query results and the element's current text.
            SelectQueryPanel panel = new SelectQueryPanel(options, value);

            SimpleDialog dialog = new SimpleDialog(null, true, panel);
            panel.setContainer(dialog);

            dialog.setSize(420, 230);
            dialog.setLocation(100, 100);
            dialog.setTitle(title);
            dialog.setVisible(true);
            // The dialog is modal, so this check runs after it closes. Cancel or close leaves the
            // element unchanged.
            if (dialog.getReturnStatus()==SimpleDialog.RET_OK) {
                // atualiza conteúdo
                String selected = panel.getSelectedValue();
                substituteContent(context.getElement(), selected);
            }
        } catch (Exception ex) {
            Logger.getLogger(SelectQueryChooser.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /** Get document UUID from a URL */
    protected String getDocumentUuid(String documentUrlString ) throws MalformedURLException {
        // Returns the value that HttpUtils.getParameters maps to "ref" for the URL, or null when
        // the map has no such key.
        HashMap<String,String> parameters = HttpUtils.getParameters(documentUrlString);
        return parameters.get("ref");
    }

    /**
     * Puts the selected value between the element's own start and end tags and replaces the whole
     * element.
     */
    protected void substituteContent(Element e, String value) throws Exception {
        StringBuffer buf = new StringBuffer();
        DataModel model = context.getVirtualBlock().getModel();
        buf.append(model.getStartTag(e));
        buf.append(value);
        buf.append(model.getEndTag(e));
        model.setOuterHTML(e, buf.toString());
    }
}
