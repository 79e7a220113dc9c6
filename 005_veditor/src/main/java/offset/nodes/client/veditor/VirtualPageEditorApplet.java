/*
 * Builds a virtual page editor applet from server data. initUI reads the service URL, the
 * repository base URL and the instance path from applet parameters, and it must run before
 * startUI. startUI asks the service for the page's editor information, switches to virtual page
 * mode, and loads the returned sample HTML against the repository base. It then stores the
 * template path, the query maps, the node types and the paths in the editor properties. Failures
 * are printed, not rethrown, so a failed call leaves the remaining steps undone.
 */
package offset.nodes.client.veditor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import offset.nodes.client.editor.model.EditorDocument;
import offset.nodes.client.editor.model.messages.GetVirtualPageEditorInformation;
import offset.nodes.client.model.NodeTypes;
import offset.nodes.client.model.Server;
import offset.nodes.client.model.ServerModel;
import offset.nodes.client.virtual.model.GetSchemas;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeDefinition;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeReader;

/**
 *
 * Applet for virtual page editing
 *
 */
public class VirtualPageEditorApplet extends VirtualEditor
{

    /**
     * Name of property with information on sample html code
     */
    public static final String PROP_SAMPLE_HTML = "sampleHtml";

    /**
     * service url
     */
    URL service;

    /**
     * repository url
     */
    URL repository;

    /**
     * instance path of this virtual page
     */
    String instancePath;

    /**
     * Initialize UI from the applet parameters.
     */
    public void initUI()
    {
        try
        {
            // new URL(null) throws MalformedURLException. If the service URL fails, repository and
            // instancePath also stay unassigned.
            service = new URL(getParameter("service"));
            repository = new URL(getParameter("base"));
            instancePath = getParameter("instancePath");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * @return Returns the instancePath.
     */
    public String getInstancePath()
    {
        return this.instancePath;
    }

    /**
     * @return Returns the service.
     */
    public URL getService()
    {
        return service;
    }

    /**
     * @return Returns the repository.
     */
    public URL getRepository()
    {
        return repository;
    }

    /**
     * @see offset.nodes.client.veditor.VirtualEditor#startUI()
     */
    public void startUI()
    {
        try
        {
            super.startUI();
            //set up base document
            GetVirtualPageEditorInformation.Request request = new GetVirtualPageEditorInformation.Request();
            request.setInstancePath(getInstancePath());
            Server server = new ServerModel(getService());
            GetVirtualPageEditorInformation.Response response = (GetVirtualPageEditorInformation.Response)server.sendRequest(request);

            // The mode is set before the text, because setMode installs the new kit and its
            // document. The cast assumes that document is an EditorDocument.
            setMode(VirtualEditor.MODE_VIRTUAL_PAGE_EDITOR);
            ((EditorDocument)getBrowserPane().getDocument()).setBase(getRepository());
            getBrowserPane().setText(response.getSampleHtml());
            setupPane();
            getProperties().put(PROP_SAMPLE_HTML,response.getSampleHtml());
            getProperties().put("templatePath",response.getTemplateNodePath());
            getProperties().put("documentUrl",repository.toString());
            // An empty map is stored when the server returns no queries, so readers of these
            // properties always get a map.
            if (response.getSecondaryQueries() != null)
                getProperties().put("secondaryQueries",createSecondaryQueryMap(response.getSecondaryQueries()));
            else
                getProperties().put("secondaryQueries",new HashMap<String, String>());

            if (response.getSelectQueries() != null)
                getProperties().put("selectQueries",createSecondaryQueryMap(response.getSelectQueries()));
            else
                getProperties().put("selectQueries",new HashMap<String, String>());

            // getNodeTypes returns null on failure, and that null is stored as the property value.
            getProperties().put("nodeTypes",getNodeTypes(server));
            getProperties().put("uploadTo",getService().toString());
            getProperties().put("instancePath", getInstancePath());
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Returns node types
     */
    protected NodeTypes getNodeTypes(Server server)
    {
        GetSchemas.Request request = new GetSchemas.Request();
        GetSchemas.Response response = null;
        try
        {
            response = (GetSchemas.Response) server.sendRequest(request);
            // getBytes() uses the platform default charset to turn the schema XML back into bytes.
            InputStream in = new ByteArrayInputStream(response.getSchemaXml().getBytes());
            NodeTypeDefinition[] definitions = NodeTypeReader.read(in);
            return new NodeTypes(definitions);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Convert an array of 'name=value' entries to a Map.
     */
    protected HashMap<String, String> createSecondaryQueryMap(String[] queries)
    {
        HashMap<String, String> result = new HashMap<String, String>();
        if (queries != null)
        {
            for (int i = 0; i < queries.length; i++)
            {
                if (queries[i] != null && queries[i].length() != 0)
                {
                    // The split is made at the first '=' only: "a=b=c" gives key "a" and value
                    // "b=c", "x" maps to "", and "=v" gives key "" and value "v". Null and empty
                    // entries are skipped, and a repeated key keeps its last value.
                    int start = queries[i].indexOf("=");
                    if (start < 0)
                    {
                        result.put(queries[i], "");
                    }
                    else
                    {
                        result.put(queries[i].substring(0, start), queries[i].substring(start + 1));
                    }
                }
            }
        }
        return result;
    }
}
