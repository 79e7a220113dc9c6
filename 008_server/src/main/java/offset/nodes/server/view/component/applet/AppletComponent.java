/*
 * Writes script elements that load or substitute a Java applet in the page. encodeBegin emits
 * deployJava.js when a jre attribute is set, then applet.js, then an inline script built by
 * encodeText. encodeText picks one of four script forms from the component attributes. Each form
 * embeds the argument list from encodeCommonParameters, which joins the code, codebase and size
 * attributes, UIParameter children, the request locale and JAR cache parameters looked up in
 * NodesConfig.
 */
package offset.nodes.server.view.component.applet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.faces.component.UIComponent;
import javax.faces.component.UIComponentBase;
import javax.faces.component.UIParameter;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.servlet.http.HttpServletRequest;

import offset.nodes.server.config.NodesConfig;

/**
 * JSF Component which displays a dialog for applet loading.
 */
public class AppletComponent extends UIComponentBase
{
    /** URL of script which allows updates of applet dialog. */
    public static final String APPLET_SCRIPT_PATH = "/common/applet.js";

    /** URL of script which allows installation of JRE when loading applet for first time. */
    public static final String DEPLOY_JAVA_SCRIPT_PATH = "/common/deployJava.js";

    /** JSF attributes names */
    public static final String PAR_ELEMENT_ID = "elementId";
    /**
     * Attribute keys read through getAttributes(). Every value is cast to String, so a non-String
     * value fails with ClassCastException.
     */
    public static final String PAR_FUNCTION = "function";
    public static final String PAR_GENERATE_CODE = "generateCode";
    public static final String PAR_APPLET_ID = "appletId";
    public static final String PAR_CODE = "code";
    public static final String PAR_CODEBASE = "codebase";
    public static final String PAR_JAR = "jar";
    public static final String PAR_WIDTH = "width";
    public static final String PAR_HEIGHT = "height";
    public static final String PAR_VERSION = "jre";

    /**
     * Generates HTML.
     */
    @Override
    public void encodeBegin(FacesContext context) throws IOException
    {
        // When the component is not rendered nothing is written, not even the script includes.
        if (!isRendered()) {
            return;
        }
        ResponseWriter writer = context.getResponseWriter();
        String version = (String) getAttributes().get(PAR_VERSION);
        // The include must come before the inline script, because the inline code calls
        // deployJava.verifyJRE as soon as it executes and script elements run in document order.
        if (version != null) {
            writer.startElement("script", this);
            writer.writeAttribute("type", "text/javascript", null);
            writer.writeAttribute("src", getURLPath(DEPLOY_JAVA_SCRIPT_PATH), null);
            writer.endElement("script");
            writer.write("\n");
        }
        writer.startElement("script", this);
        writer.writeAttribute("type", "text/javascript", null);
        writer.writeAttribute("src", getURLPath(APPLET_SCRIPT_PATH), null);
        writer.endElement("script");
        writer.write("\n");

        writer.startElement("script", this);
        writer.writeAttribute("type", "text/javascript", null);
        writer.writeText(encodeText(), null);
        writer.endElement("script");
        writer.write("\n");
    }

    /**
     * Constructs the contents of the script element.
     * @return java script as string
     */
    protected String encodeText()
    {
        StringBuffer buf = new StringBuffer();
        String version = (String) getAttributes().get(PAR_VERSION);
        if (version != null) {
            buf.append("\ndeployJava.verifyJRE('"+version+"');\n");
        }
        String elementId = (String) getAttributes().get(PAR_ELEMENT_ID);
        String function = (String) getAttributes().get(PAR_FUNCTION);
        String generateCode = (String) getAttributes().get(PAR_GENERATE_CODE);

        // Branch precedence is elementId, then function, then generateCode, otherwise an immediate
        // n_addApplet call. Example: elementId editor with no function and client id form1:applet
        // gives function editor() calling n_substituteApplet with 'elementId', 'form1:editor'.
        if (elementId != null) {
            buf.append("function ");
            if (function == null) {
                function = elementId;
            }
            buf.append(function+"() {\n");
            buf.append("n_substituteApplet(\n");
            buf.append("'elementId', '"+determineClientId(elementId)+"',\n");
            buf.append(encodeCommonParameters());
            buf.append("\n);\n");
            buf.append("}");
        } else if (function != null) {
            buf.append("function ");
            buf.append(function+"() {\n");
            buf.append("n_substituteApplet(\n");
            // Without an elementId the target is the fixed id appletDialog, which gets no client
            // id prefix.
            buf.append("'elementId', 'appletDialog',\n");
            buf.append(encodeCommonParameters());
            buf.append("\n);\n");
            buf.append("}");
        } else if (generateCode != null) {
            buf.append("function ");
            buf.append(generateCode+"() {\n");
            // This form only returns the name/value list as an array; it does not call any applet
            // function.
            buf.append("return new Array(\n");
            buf.append(encodeCommonParameters());
            buf.append(");\n");
            buf.append("}");
        } else {
            // No target and no function name are given, so the applet call runs as soon as the
            // script is parsed.
            buf.append("n_addApplet(\n");
            String id = (String) getAttributes().get(PAR_APPLET_ID);
            if (id != null) {
                buf.append("'id', '"+id+"',\n");
            }
            buf.append(encodeCommonParameters());
            buf.append("\n);");
        }
        return buf.toString();
    }

    /**
     * Converts a local path to an URL path.
     * @param filePath Path in webapp root
     * @return URL which can be inserted in Web sites
     */
    protected String getURLPath(String filePath)
    {
        ExternalContext context = FacesContext.getCurrentInstance().getExternalContext();
        // Prefixes the webapp context path: with context path /nodes, /common/applet.js becomes
        // /nodes/common/applet.js.
        return context.getRequestContextPath() + filePath;
    }

    /**
     * Computes the clientId for an element identifier defined relative to the component.
     * Heuristic solution which only works with components embedded in f:view and a form.
     *
     * @param id
     * @return client id
     */
    protected String determineClientId(String id)
    {
        String clientId = getClientId(FacesContext.getCurrentInstance());
        // Replaces the last segment of this component's client id, so form1:applet with id editor
        // gives form1:editor. A client id without ':' makes substring throw
        // StringIndexOutOfBoundsException.
        String prefix = clientId.substring(0, clientId.lastIndexOf(":"));
        return prefix+":"+id;
    }

    /**
     * Adds some commonly used parameters to applet parameters.
     * @return string with applet parameter definitions
     */
    protected String encodeCommonParameters()
    {
        StringBuffer buf = new StringBuffer();
        String code = (String) getAttributes().get(PAR_CODE);
        // code and codebase are always written; a missing attribute appears as the text null
        // inside the quotes.
        buf.append("'code', '"+code+"',\n");;
        String codebase = (String) getAttributes().get(PAR_CODEBASE);
        buf.append("'codebase', '"+codebase+"',\n");;
        String width = (String) getAttributes().get(PAR_WIDTH);
        if (width != null)
            buf.append("'width', '"+width+"',\n");
        String height = (String) getAttributes().get(PAR_HEIGHT);
        if (height != null)
            buf.append("'height', '"+height+"',\n");
        // Every entry up to here ends with ",\n". The JAR parameters come last and omit the comma
        // after their final pair, so the argument list has no trailing comma.
        Parameter[] parameters = getParameters();
        for (int i = 0; i < parameters.length; i++) {
            buf.append("'"+parameters[i].getName()+"','"+parameters[i].getValue()+"',\n");
        }
        // Language and country are joined with an underscore, for example en_US; a locale without
        // a country gives en_.
        Locale userLocale = ((HttpServletRequest)FacesContext.getCurrentInstance().getExternalContext().getRequest()).getLocale();
        buf.append("'locale','"+userLocale.getLanguage()+"_"+ userLocale.getCountry()+"',\n");
        parameters = getJarDependencyParameters();
        for (int i = 0; i < parameters.length; i++) {
            // getJarDependencyParameters always returns three entries, so this loop always closes
            // the list.
            buf.append("'"+parameters[i].getName()+"','"+parameters[i].getValue()+"'");
            if (i < parameters.length-1) {
                buf.append(",\n");
            }
        }
        return buf.toString();
    }

    /**
     * Denotes a parameter value.
     */
    class Parameter
    {
        String name;
        String value;

        public Parameter(String name, String value)
        {
            this.name = name;
            this.value = value;
        }

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public String getValue()
        {
            return value;
        }

        public void setValue(String value)
        {
            this.value = value;
        }

    }

    /**
     * Gets parameters defined by UIParameter child components.
     * @return array of parameters
     */
    protected Parameter[] getParameters()
    {
        // Only UIParameter children count, in child order. A null value stays null, which is later
        // written as null; other values go through toString.
        if (getChildCount() > 0) {
            ArrayList<Parameter> parameterList = new ArrayList<Parameter>();
            for (UIComponent kid: getChildren()) {
                if (kid instanceof UIParameter) {
                    UIParameter uiParam = (UIParameter) kid;
                    Object value = uiParam.getValue();
                    Parameter param = new Parameter(uiParam.getName(), (value == null) ? null : value.toString());
                    parameterList.add(param);
                }
            }
            return parameterList.toArray(new Parameter[parameterList.size()]);
        }
        return new Parameter[0];
    }

    /**
     * Creates parameters for JAR dependency declarations.
     * @return cache parameters to be inserted in applet tag
     */
    protected Parameter[] getJarDependencyParameters()
    {
        String jar = (String) getAttributes().get(PAR_JAR);
        AppletJarConfigElement element = NodesConfig.getInstance().getAppletJarConfig().getAppletJarConfigElement(jar);
        // archives and versions grow in step, so the nth version belongs to the nth archive.
        // Example: base a.jar 1.0 with dependency b.jar 2.0 gives cache_archive a.jar,b.jar and
        // cache_version 1.0,2.0.
        StringBuffer archives = new StringBuffer(element.getName());
        StringBuffer versions = new StringBuffer(element.getVersion());
        List<AppletJarConfigElement> dependencies = element.getDependencies();
        if (dependencies != null) {
            Iterator<AppletJarConfigElement> i = dependencies.iterator();
            while (i.hasNext()) {
                AppletJarConfigElement dependency = i.next();
                archives.append(","+dependency.getName());
                versions.append(","+dependency.getVersion());
            }
        }
        // These are the Java Plug-in applet caching parameters, passed on like the other
        // name/value pairs.
        Parameter[] parameters = new Parameter[] {
            new Parameter("cache_option", "Plugin"),
            new Parameter("cache_archive", archives.toString()),
            new Parameter("cache_version", versions.toString())
        };
        return parameters;
    }

    /**
     * Returns the component family.
     */
    public String getFamily()
    {
        return "appletFamily";
    }
}
