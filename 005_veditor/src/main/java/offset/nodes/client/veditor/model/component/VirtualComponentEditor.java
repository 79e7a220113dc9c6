package offset.nodes.client.veditor.model.component;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.jcr.Node;
import javax.swing.WindowConstants;
import javax.swing.text.Element;
import javax.swing.tree.DefaultMutableTreeNode;

import offset.nodes.client.chooser.model.GetNodeByPath;
import offset.nodes.client.model.ServerModel;
import offset.nodes.client.model.component.ComponentEditorEnvironment;
import offset.nodes.client.veditor.model.DataModel;
import offset.nodes.client.veditor.model.ev.DataElementView;
import offset.nodes.client.veditor.view.ev.DataElementViewContext;
import offset.nodes.client.view.component.ComponentDialog;
import offset.nodes.client.view.component.ComponentDialogDialog;
import offset.nodes.client.virtual.model.jcr.NodeReader;

/**
 * Open a custom editor applet to edit binary data.
 *
 *
 */
public class VirtualComponentEditor implements DataElementView {

    /** Context to open editor from. */
    DataElementViewContext context;
    /** Dialog to open content editor. */
    ComponentDialogDialog dialog = null;

    /** Editor window height. */
    public static final int HEIGHT = 500;

    /** Editor window width. */
    public static final int WIDTH = 1000;

    /** 
     * {@inheritDoc} 
     */
    public void setContext(DataElementViewContext context) {
        // The dialog is cached in the virtual block's view registry under the data path, so the
        // same path reuses its dialog. Only dialogs whose applet is a ComponentDialog are cached.
        this.context = context;

        dialog = (ComponentDialogDialog) context.getVirtualBlock().getViewRegistry().get(getPath());
        if (dialog == null) {
            dialog = initDialog();
            if (dialog == null) {
                return;
            }

            if (dialog.getApplet() instanceof ComponentDialog) {
                context.getVirtualBlock().getViewRegistry().put(getPath(), dialog);
            }
        }
        dialog.showDialog();
        String html;

        // The content is read after the dialog has been shown. Any other component type takes its
        // content from the server instead.
        if (dialog.getApplet() instanceof ComponentDialog) {
            html = ((ComponentDialog) dialog.getApplet()).getHtml();
        } else {
            html = getBinaryContent();
        }

        try {
            // On failure the exception is only printed and the element keeps its content.
            substituteContent(context.getElement(), html);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Create the component dialog.
     * @return Dialog used to edit binary.
     */
    public ComponentDialogDialog initDialog() {
        // Returns null when the UUID, document base or relative path is missing, or on any
        // exception. The caller then leaves the element untouched.
        try {
            String id = getUuid();
            if (id == null) {
                return null;
            }

            String documentBase = getDocumentBase();
            if (documentBase == null) {
                return null;
            }

            String relativePath = getRelativePath();
            if (relativePath == null) {
                return null;
            }

            // The same "uploadTo" property also serves as the request URL in send.
            String dialogUrl = (String) context.getVirtualBlock().getModel().getProperties().get("uploadTo");
            ComponentEditorEnvironment componentEditor =
                    new ComponentEditorEnvironment(new URL(documentBase), new URL(dialogUrl), id, relativePath);

            // Init editor environment
            componentEditor.init();

            ComponentDialogDialog result = new ComponentDialogDialog((ComponentDialog) componentEditor.getComponent(),
                    true);
            // Hidden rather than disposed on close, so the cached dialog can be shown again.
            result.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
            result.setLocationByPlatform(true);
            result.setSize(WIDTH, HEIGHT);
            componentEditor.getComponent().init();
            componentEditor.getComponent().start();

            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Replace blanks in the given string by plus signs.
     * @param value Value to encode.
     * @return Encoded value.
     */
    protected String urlEncode(String value) {
        // Only blanks are replaced: "a b" gives "a+b". The escaped replacement yields a literal
        // plus sign.
        return value.replaceAll(" ", "\\+");
    }

    /**
     * Get UUID of component node.
     * @return UUID of component node.
     */
    protected String getUuid() {
        Element root = context.getVirtualBlock().getModel().findTemplate(
                (Element) ((DefaultMutableTreeNode) context.getVirtualBlock().getEditor().getStructureTree().getModel().
                getRoot()).getUserObject());
        if (root == null) {
            return null;
        }

        // The UUID is the "n-id" attribute of the template found from the structure tree's root
        // element.
        return (String) root.getAttributes().getAttribute("n-id");
    }

    /**
     * Get the base URL of the document requesting the component editor, built from
     * the first two path segments, with blanks encoded.
     * @return Base URL of the document requesting the component editor.
     */
    protected String getDocumentBase() throws UnsupportedEncodingException {
        try {
            String document = (String) context.getVirtualBlock().getModel().getProperties().get("documentUrl");

            if (document == null) {
                return null;
            }

            URL documentURL = new URL(document);

            String path = urlEncode(documentURL.getPath());
            String[] dirs = path.split("/");
            path = "/" + dirs[1] + "/" + dirs[2];

            URL documentBaseURL =
                    new URL(documentURL.getProtocol(), documentURL.getHost(), documentURL.getPort(),
                    path);

            return documentBaseURL.toString();
        } catch (MalformedURLException ex) {
            return null;
        }
    }

    /**
     * Return the path of the selected data element without its
     * first path segment.
     */
    protected String getRelativePath() {
        String path = getPath();

        int index = path.indexOf("/");

        if ((index < 0) || (path.length() < index + 1)) {
            return null;
        }

        // "a/b[2]/c" gives "b[2]/c".
        return urlEncode(path.substring(index + 1));
    }

    /**
     * Return the data path of the nearest ancestor of the selected element
     * that is a data element.<br/>
     * Every ancestor in the path that <b>occurs multiple</b> is
     * adjusted with an index.
     */
    protected String getPath() {
        DataModel model = context.getVirtualBlock().getModel();
        Element element = context.getElement();

        // The search starts at the parent, so the selected element's own data is never used.
        if (element.getParentElement() == null) {
            return null;
        } else {
            element = element.getParentElement();
        }

        // Find nearest ancestor that is a data element.
        while (!model.isData(element) && (element.getParentElement() != null)) {
            element = element.getParentElement();
        }

        String path = model.getData(element);
        String[] dirs = path.split("/");
        // Runs from the last segment down to index 1, so each prefix looked up still has no index
        // appended. Segment 0 is never indexed. With "root/items/item", where item occurs multiple
        // times and this is the second one, the result is "root/items/item[2]".
        for (int i = dirs.length - 1; i > 0; i--) {
            String currentPath = createPath(dirs, i);

            if (context.getVirtualBlock().getTemplateByElementPath(currentPath).occursMultiple()) {
                Element currentElement = findElement(element, currentPath);
                int siblings = countSameDataIndex(currentElement);

                dirs[i] = dirs[i] + "[" + siblings + "]";
            }
        }

        return createPath(dirs, dirs.length - 1);
    }

    /**
     * Count the siblings with the same data, <b>including itself</b>, up to the given element.
     * @param e Element to count siblings for.
     * @return Siblings up to given element with same data.
     */
    protected int countSameDataIndex(Element e) {
        DataModel model = context.getVirtualBlock().getModel();

        if (!model.hasData(e)) {
            return 0;
        }

        String data = model.getData(e);

        Element parent = e.getParentElement();

        int count = 0;

        for (int i = 0; i < parent.getElementCount(); i++) {
            Element child = parent.getElement(i);

            if (model.hasData(child) && model.getData(child).equals(data)) {
                count++;
            }

            if (child == e) {
                break;
            }
        }

        return count;
    }

    /**
     * Find nearest ancestor of <code>e</code> or <code>e</code> itself having data <code>dataPath</code>.
     * @param e Element to start searching from.
     * @param dataPath Data path to find element for.
     * @return Nearest element with data <code>dataPath</code>.
     */
    protected Element findElement(Element e, String dataPath) {
        DataModel model = context.getVirtualBlock().getModel();

        while (e != null) {
            if (model.hasData(e) && model.getData(e).equals(dataPath)) {
                return e;
            } else {
                e = e.getParentElement();
            }
        }

        return null;
    }

    /**
     * Create a path from the given element names.
     * @param dirs Elements to create path from.
     * @param length Up to which index.
     * @return Path from given elements.
     */
    protected String createPath(String[] dirs, int length) {
        // The length is the last index included: ["a","b","c"] with 1 gives "a/b".
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i <= length; i++) {
            buf.append(dirs[i]);

            if (i + 1 <= length) {
                buf.append("/");
            }
        }

        return buf.toString();
    }

    /**
     * Send request to the upload server.
     * @param request Request to send.
     * @return Server response.
     * @throws java.lang.Exception Any exception that occurs.
     */
    protected Serializable send(Serializable request) throws Exception {
        String serverUrl = (String) context.getVirtualBlock().getModel().getProperties().get("uploadTo");
        ServerModel serverModel = new ServerModel(new URL(serverUrl));
        return serverModel.sendRequest(request);
    }

    /**
     * Get parameters to send to servlet.
     * @return Parameters to send to servlet.
     */
    protected String getParameters() {
        String parameters = "?edit=true";
        // Authentication parameters are appended only when the server model has some.
        if (ServerModel.getAuthenticationParameters() != null) {
            parameters += "&" + ServerModel.getAuthenticationParameters();
        }
        return parameters;
    }

    /**
     * Retrieve the binary property content from the server.
     * @return Content of the binary property.
     */
    protected String getBinaryContent() {
        try {
            String binaryPath = getRelativePath();
            String relativePath = getRelativePath();
            String propertyName;
            if (relativePath.indexOf("/") >= 0) {
                int index = relativePath.indexOf("/");
                binaryPath += "/" + relativePath.substring(0, index);
                propertyName = relativePath.substring(index + 1);
            } else {
                propertyName = relativePath;
            }
            GetNodeByPath.Request request = new GetNodeByPath.Request();
            request.setPath(binaryPath);
            GetNodeByPath.Response response = (GetNodeByPath.Response) send(request);

            // The node is deserialized from the response bytes, and the property after the first
            // path segment is read as a string. Any failure yields an empty string.
            NodeReader reader = new NodeReader();
            Node node = reader.read(new ByteArrayInputStream(response.getNode().getBytes()));
            return node.getProperty(propertyName).getString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "";
    }

    /**
     * Replace the content of the given element with the given html.
     * @param e Element to <b>replace</b> the content for.
     * @param html Content to set.
     */
    protected void substituteContent(Element e, String html) throws Exception {
        StringBuffer buf = new StringBuffer();
        DataModel model = context.getVirtualBlock().getModel();

        // The element's own start and end tags wrap the new content, so only its content changes
        // while the element itself stays.
        buf.append(model.getStartTag(e));
        buf.append(html);
        buf.append(model.getEndTag(e));

        model.setOuterHTML(e, buf.toString());
    }
}
