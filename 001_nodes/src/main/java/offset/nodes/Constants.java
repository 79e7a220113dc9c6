/*
 * Collects the fixed strings the program shares: standard JCR item and node type names, the
 * program's own names in the nodes prefix, repository paths, URL query syntax, parameter names and
 * values, servlet mappings and content type keys. Most names in the program's own namespace are
 * built by joining NAMESPACE_NODES, NAMESPACE_DELIMITER and a local part, so TYPENAME_TASK reads
 * nodes:task. Every field is a public static final String set from a constant expression, so Java
 * copies the value into each class that reads it, and a changed value only takes effect in classes
 * that are recompiled. Several fields hold equal strings under different names, so code that
 * compares by value cannot tell them apart.
 */
package offset.nodes;

/**
 * Every member is static and there are no methods, so fields are read through the class name and
 * no instance is needed.
 */
public class Constants {

    // delimiters
    public static final String PATH_SEPARATOR = "/";
    /**
     * QUERY_SEPARATOR, QUERY_PARAMETER_SEPARATOR and QUERY_ASSIGNEMENT_OPERATOR follow URL query
     * syntax: a path with PAR_CONTENT_TYPE set to CONTENT_TYPE_DEFAULT and PAR_MODE set to
     * PARVALUE_EDIT would read path?contentType=data&mode=edit.
     */
    public static final String QUERY_SEPARATOR = "?";
    public static final String QUERY_PARAMETER_SEPARATOR = "&";
    public static final String QUERY_ASSIGNEMENT_OPERATOR = "=";
    public static final String QUERY_ATTRIBUTE_KEY = "@";
    /**
     * UTF-8 is a charset name every Java platform must support, so a lookup by this name never
     * meets an unknown charset.
     */
    public static final String URL_CHARSET = "UTF-8";
    /**
     * QUERY_PRIMARY is a bare word with no namespace prefix, unlike PROP_PRIMARY_QUERY, which
     * reads nodes:primaryQuery.
     */
    public static final String QUERY_PRIMARY = "primary";

    // configuration locations in the repository
    public static final String CONFIG_WORKFLOW = "/jcr:system/nodes/workflows";
    /**
     * CONFIG_WORKFLOW, CONFIG_TEMPLATES and CONFIG_ICONS share the absolute prefix
     * /jcr:system/nodes, which equals PATH_SEPARATOR + DIR_NODES; they are written as literals, so
     * a change to DIR_NODES leaves them as they are.
     */
    public static final String CONFIG_TEMPLATES = "/jcr:system/nodes/templateInstances";
    public static final String CONFIG_ICONS = "/jcr:system/nodes/icons";
    /**
     * CONFIG_NODETYPES sits directly under /jcr:system, outside the nodes subtree that the three
     * paths above use.
     */
    public static final String CONFIG_NODETYPES = "/jcr:system/jcr:nodeTypes";

    // namespace prefix separator
    public static final String NAMESPACE_DELIMITER = ":";

    // fixed names
    public static final String NAMESPACE_NODES = "nodes";
    /**
     * URL_RMI holds the same word as NAMESPACE_NODES and CONTEXTMAPPING_NODES, but each is its own
     * literal, so changing one leaves the others unchanged.
     */
    public static final String URL_RMI = "nodes";

    // special paths
    public static final String DIR_SYSTEM = "jcr:system";
    /**
     * These directory paths are relative, with no leading slash: DIR_SYSTEM + PATH_SEPARATOR +
     * nodes gives jcr:system/nodes, and the three below extend it the same way, so DIR_CSS becomes
     * jcr:system/nodes/css.
     */
    public static final String DIR_NODES = DIR_SYSTEM + PATH_SEPARATOR + "nodes";
    public static final String DIR_ETC = DIR_NODES + PATH_SEPARATOR + "etc";
    public static final String DIR_CSS = DIR_NODES + PATH_SEPARATOR + "css";
    public static final String DIR_IMAGES = DIR_NODES + PATH_SEPARATOR + "images";

    // well known names
    public static final String CSS_MAIN = "main.css";
    /**
     * CSS_MAIN and CSS_FACES are bare file names; joined to DIR_CSS with PATH_SEPARATOR, CSS_MAIN
     * gives jcr:system/nodes/css/main.css, which is not the path held in
     * ResourceConstants.MAIN_CSS.
     */
    public static final String CSS_FACES = "faces.css";

    // JCR standard node and property names
    public static final String JCR_ROOT = "jcr:root";
    public static final String JCR_PRIMARY_TYPE = "jcr:primaryType";
    public static final String JCR_UUID = "jcr:uuid";
    /**
     * JCR_FILE reads nt:file, while JCR_UNSTRUCTURED and JCR_NT_UNSTRUCTURED below hold the same
     * string, nt:unstructured.
     */
    public static final String JCR_FILE = "nt:file";
    public static final String JCR_UNSTRUCTURED = "nt:unstructured";
    public static final String JCR_CONTENT = "jcr:content";
    /**
     * JCR_DATA here and PROP_DATA further down both hold jcr:data.
     */
    public static final String JCR_DATA = "jcr:data";
    public static final String JCR_IS_MIXIN = "jcr:isMixin";
    /**
     * JCR_MIXIN is only the mix prefix with its delimiter; the three mixin names below append a
     * local name to it, so JCR_VERSIONABLE reads mix:versionable.
     */
    public static final String JCR_MIXIN = "mix:";
    public static final String JCR_MIXIN_TYPES = "jcr:mixinTypes";
    public static final String JCR_VERSIONABLE = JCR_MIXIN + "versionable";
    public static final String JCR_REFERENCEABLE = JCR_MIXIN + "referenceable";
    public static final String JCR_LOCKABLE = JCR_MIXIN + "lockable";
    /**
     * nt:base is the JCR node type from which every other primary type derives.
     */
    public static final String JCR_NT_BASE = "nt:base";
    public static final String JCR_NT_UNSTRUCTURED = "nt:unstructured";
    public static final String JCR_NT_RESOURCE = "nt:resource";
    /**
     * JCR_TYPENAME_VERSION names the JCR node type of a single version inside a version history.
     */
    public static final String JCR_TYPENAME_VERSION = "nt:version";

    // JCR standard properties
    public static final String PROP_MIME_TYPE = "jcr:mimeType";
    public static final String PROP_LAST_MODIFIED = "jcr:lastModified";
    /**
     * PROP_DATA equals JCR_DATA above, so either name yields jcr:data.
     */
    public static final String PROP_DATA = "jcr:data";
    public static final String PROP_ENCODING = "jcr:encoding";
    /**
     * PROP_SUCCESSORS equals JCR_SUCCESSORS and PROP_CHILD_VERSION_HISTORY equals
     * JCR_CHILD_VERSION_HISTORY below; either name of each pair yields the same string.
     */
    public static final String PROP_SUCCESSORS = "jcr:successors";
    public static final String PROP_CHILD_VERSION_HISTORY = "jcr:childVersionHistory";
    public static final String PROP_VERSIONABLE_UUID = "jcr:versionableUuid";
    /**
     * These names follow JCR versioning: a version node holds a jcr:frozenNode child of type
     * nt:frozenNode, which records the versioned node's primary type and uuid in
     * jcr:frozenPrimaryType and jcr:frozenUuid.
     */
    public static final String JCR_FROZEN_NODE = "jcr:frozenNode";
    public static final String NT_FROZEN_NODE = "nt:frozenNode";
    public static final String JCR_FROZEN_PRIMARY_TYPE = "jcr:frozenPrimaryType";
    public static final String JCR_FROZEN_UUID = "jcr:frozenUuid";
    /**
     * In JCR an nt:versionedChild node stands in a frozen node for a versionable child and refers
     * to that child's history through jcr:childVersionHistory.
     */
    public static final String NT_VERSIONED_CHILD = "nt:versionedChild";
    public static final String JCR_CHILD_VERSION_HISTORY = "jcr:childVersionHistory";
    public static final String JCR_ROOT_VERSION = "jcr:rootVersion";
    public static final String JCR_CREATED = "jcr:created";
    public static final String JCR_SUCCESSORS = "jcr:successors";
    public static final String JCR_PREDECESSORS = "jcr:predecessors";
    /**
     * PROP_JCR_BASE_VERION holds jcr:baseVersion, the JCR property of a versionable node that
     * refers to its current base version.
     */
    public static final String PROP_JCR_BASE_VERION = "jcr:baseVersion";

    // JCR standard node type properties
    public static final String PROP_NODETYPE_NAME = "jcr:nodeTypeName";
    public static final String PROP_SUPERTYPES = "jcr:supertypes";
    public static final String TYPE_NODE_TYPE = "nt:nodeType";
    public static final String CHILD_PROPERTY_DEFINITION = "jcr:propertyDefinition";
    public static final String PROP_REQUIRED_TYPE = "jcr:requiredType";
    public static final String PROP_MULTIPLE = "jcr:multiple";
    public static final String PROP_VALUE_CONSTRAINTS = "jcr:valueConstraints";
    public static final String PROP_MANDATORY = "jcr:mandatory";
    /**
     * The child node definition properties start here; in JCR, jcr:requiredPrimaryTypes holds
     * several type names, while jcr:defaultPrimaryType holds one.
     */
    public static final String CHILD_CHILDNODE_DEFINITION = "jcr:childNodeDefinition";
    public static final String PROP_DEFAULT_PRIMARY_TYPE = "jcr:defaultPrimaryType";
    public static final String PROP_REQUIRED_PRIMARY_TYPES = "jcr:requiredPrimaryTypes";
    public static final String PROP_SAME_NAME_SIBLINGS = "jcr:sameNameSiblings";

    // JCR search properties
    public static final String JCR_SCORE = "jcr:score";
    public static final String JCR_PATH = "jcr:path";
    /**
     * The asterisk is the JCR residual name, used in a definition to match items of any name.
     */
    public static final String JCR_NAME_RESIDUAL = "*";

    // JCR namespaces
    public static final String JCR_NS_NT = "http://www.jcp.org/jcr/nt/1.0";

    // namespaces and uris
    public static final String URI_NODES = "http://www.nodes.de/nodes/1.0";
    /**
     * URI_NODES and URI_NODES_DATA are two distinct namespace URIs; no field here ties either of
     * them to the prefix held in NAMESPACE_NODES.
     */
    public static final String URI_NODES_DATA = "http://offset.nodes.com/data/1.0";
    /**
     * LOCALNAME_DATA is an unprefixed local name and equals CONTENT_TYPE_DEFAULT, though the two
     * are separate literals.
     */
    public static final String LOCALNAME_DATA = "data";

    // child names
    public static final String CHILD_TEMPLATE_INSTANCES = "templateInstances";

    // types
    public static final String TYPENAME_CONTENT = NAMESPACE_NODES + NAMESPACE_DELIMITER + "content";

    // common properties
    public static final String PROP_CONTENT_TYPE = NAMESPACE_NODES + NAMESPACE_DELIMITER + "contentType";
    /**
     * The names built from the prefix read nodes:contentType and nodes:defaultContentType;
     * NODES_BODY below is written as a literal and would not follow a change to NAMESPACE_NODES.
     */
    public static final String PROP_DEFAULT_CONTENT_TYPE = NAMESPACE_NODES + NAMESPACE_DELIMITER + "defaultContentType";
    public static final String NODES_BODY = "nodes:body";

    // versionable
    public static final String NODES_VERSIONABLE = "nodes:versionable";

    // data nodes types
    public static final String TYPE_ONE_TO_ONE = NAMESPACE_NODES + NAMESPACE_DELIMITER + "oneToOne";
    /**
     * TYPE_ONE_TO_ONE, TYPE_NODES_FILE and the names after them expand to nodes:oneToOne,
     * nodes:file and so on.
     */
    public static final String TYPE_NODES_FILE = NAMESPACE_NODES + NAMESPACE_DELIMITER + "file";
    public static final String TYPE_HTML_DIV = NAMESPACE_NODES + NAMESPACE_DELIMITER + "htmlDiv";
    public static final String PROP_TEXT = NAMESPACE_NODES + NAMESPACE_DELIMITER + "text";
    public static final String PROP_HYPERLINK = NAMESPACE_NODES + NAMESPACE_DELIMITER + "hyperlink";
    public static final String CHILD_IMAGES = NAMESPACE_NODES + NAMESPACE_DELIMITER + "images";
    /**
     * MIME_HTML is the standard media type for HTML and carries no namespace prefix.
     */
    public static final String MIME_HTML = "text/html";

    // virtual nodes / template types
    public static final String TYPE_TEMPLATE = NAMESPACE_NODES + NAMESPACE_DELIMITER + "template";
    public static final String TYPE_TEMPLATE_NODE = NAMESPACE_NODES + NAMESPACE_DELIMITER + "templateNode";
    public static final String TYPE_TEMPLATE_REPRESENTATION = NAMESPACE_NODES + NAMESPACE_DELIMITER + "templateRepresentation";
    public static final String TYPE_VIRTUAL_FOLDER = NAMESPACE_NODES + NAMESPACE_DELIMITER + "virtualFolder";
    public static final String TYPE_VIRTUAL_PAGE = NAMESPACE_NODES + NAMESPACE_DELIMITER + "virtualPage";
    /**
     * Template types and the instance types below pair up by name: TYPE_VIRTUAL_PAGE reads
     * nodes:virtualPage and TYPE_VIRTUAL_PAGE_INSTANCE reads nodes:virtualPageInstance.
     */
    public static final String TYPE_TEMPLATE_REFERENCE = NAMESPACE_NODES + NAMESPACE_DELIMITER + "templateReference";

    // virtual nodes / instance types
    public static final String TYPE_TEMPLATE_INSTANCE = NAMESPACE_NODES + NAMESPACE_DELIMITER + "templateInstance";
    public static final String TYPE_VIRTUAL_INSTANCE = NAMESPACE_NODES + NAMESPACE_DELIMITER + "virtualInstance";
    public static final String TYPE_VIRTUAL_FOLDER_INSTANCE = NAMESPACE_NODES + NAMESPACE_DELIMITER + "virtualFolderInstance";
    /**
     * TYPE_VIRTUAL_PAGE_INSTANCE holds the same string as PROP_EDITOR_VIRTUAL_PAGE_INSTANCE, so
     * the type name and the editor property name coincide.
     */
    public static final String TYPE_VIRTUAL_PAGE_INSTANCE = NAMESPACE_NODES + NAMESPACE_DELIMITER + "virtualPageInstance";

    // virtual node properties
    public static final String PROP_NODETYPE = NAMESPACE_NODES + NAMESPACE_DELIMITER + "nodeType";
    /**
     * PROP_DEFAULT_TEMPLATE does not echo its field name: its value is nodes:useAsDefault.
     */
    public static final String PROP_DEFAULT_TEMPLATE = NAMESPACE_NODES + NAMESPACE_DELIMITER + "useAsDefault";
    public static final String PROP_NAME = NAMESPACE_NODES + NAMESPACE_DELIMITER + "name";
    public static final String CHILD_ROOT = NAMESPACE_NODES + NAMESPACE_DELIMITER + "root";

    // data nodes attributes
    public static final String DATA_SECONDARY_QUERY = PATH_SEPARATOR + "secondary";

    // template node properties and children
    public static final String PROP_PRIMARY_QUERY = NAMESPACE_NODES + NAMESPACE_DELIMITER + "primaryQuery";
    /**
     * DATA_SECONDARY_QUERY above is a slash followed by secondary, with no namespace prefix,
     * whereas PROP_SECONDARY_QUERY reads nodes:secondaryQuery.
     */
    public static final String PROP_SECONDARY_QUERY = NAMESPACE_NODES + NAMESPACE_DELIMITER + "secondaryQuery";
    public static final String PROP_SELECT_QUERY = NAMESPACE_NODES + NAMESPACE_DELIMITER + "selectQuery";
    public static final String CHILD_TEMPLATE_NODE_CHILD = NAMESPACE_NODES + NAMESPACE_DELIMITER + "templateNodeChild";
    public static final String CHILD_REPRESENTATION = NAMESPACE_NODES + NAMESPACE_DELIMITER + "representation";
    public static final String PROP_NAME_PROPERTY = NAMESPACE_NODES + NAMESPACE_DELIMITER + "nameProperty";
    public static final String CHILD_SAMPLE = NAMESPACE_NODES + NAMESPACE_DELIMITER + "sample";
    public static final String CHILD_TRANSFORMATION = NAMESPACE_NODES + NAMESPACE_DELIMITER + "transformation";
    public static final String CHILD_EDITORTRANSFORMATION = NAMESPACE_NODES + NAMESPACE_DELIMITER + "editorTransformation";
    public static final String CHILD_CSS = NAMESPACE_NODES + NAMESPACE_DELIMITER + "styleSheet";
    public static final String PROP_REFERENCE = NAMESPACE_NODES + NAMESPACE_DELIMITER + "reference";
    public static final String PROP_TEMPLATE_NODE_REFERENCE = NAMESPACE_NODES + NAMESPACE_DELIMITER + "templateNodeReference";
    /**
     * CHILD_TEMPLATE_INSTANCE reads nodes:virtualChild and differs from TYPE_TEMPLATE_INSTANCE,
     * which reads nodes:templateInstance.
     */
    public static final String CHILD_TEMPLATE_INSTANCE = NAMESPACE_NODES + NAMESPACE_DELIMITER + "virtualChild";

    // instance node types
    public static final String TYPE_ABSTRACT_MULTIPAGE = NAMESPACE_NODES + NAMESPACE_DELIMITER + "abstractMultipage";
    public static final String TYPE_SIMPLE_MULTIPAGE = NAMESPACE_NODES + NAMESPACE_DELIMITER + "simpleMultipage";

    // workflow node types
    public static final String TYPE_WORKFLOW = NAMESPACE_NODES + NAMESPACE_DELIMITER + "workflow";
    public static final String TYPE_WORKFLOW_DOCUMENT = NAMESPACE_NODES + NAMESPACE_DELIMITER + "workflowDocument";
    public static final String TYPE_STATE = NAMESPACE_NODES + NAMESPACE_DELIMITER + "state";

    // workflow node properties
    public static final String PROP_CURRENT_STATE = NAMESPACE_NODES + NAMESPACE_DELIMITER + "workflowState";
    /**
     * PROP_WORKFLOW equals TYPE_WORKFLOW, both nodes:workflow; PROP_CURRENT_STATE reads
     * nodes:workflowState.
     */
    public static final String PROP_WORKFLOW = NAMESPACE_NODES + NAMESPACE_DELIMITER + "workflow";
    /**
     * PROP_DESCRIPTION equals CHILD_DESCRIPTION further down, both nodes:description.
     */
    public static final String PROP_DESCRIPTION = NAMESPACE_NODES + NAMESPACE_DELIMITER + "description";

    // template editor node types
    public static final String CHILD_TEMPLATE_EDITOR = NAMESPACE_NODES + NAMESPACE_DELIMITER + "templateEditor";
    /**
     * CHILD_TEMPLATE_EDITOR and TYPE_TEMPLATE_EDITOR hold the same string, nodes:templateEditor.
     */
    public static final String TYPE_TEMPLATE_EDITOR = NAMESPACE_NODES + NAMESPACE_DELIMITER + "templateEditor";

    // template editor node properties
    public static final String PROP_EDITOR_VIRTUAL_PAGE_INSTANCE = NAMESPACE_NODES + NAMESPACE_DELIMITER + "virtualPageInstance";

    // data structure node children
    public static final String CHILD_BUILT_IN_EDITOR = NAMESPACE_NODES + NAMESPACE_DELIMITER + "builtInEditor";

    // data structure node properties
    public static final String PROP_RELATIVE_PATH = NAMESPACE_NODES + NAMESPACE_DELIMITER + "relativePath";

    // workflow transition properties
    public static final String PROP_TRANSITION = NAMESPACE_NODES + NAMESPACE_DELIMITER + "transition";
    /**
     * PROP_ROLE equals TYPENAME_ROLE, both nodes:role; PROP_NEW_STATE reads nodes:new.
     */
    public static final String PROP_ROLE = NAMESPACE_NODES + NAMESPACE_DELIMITER + "role";
    public static final String PROP_NEW_STATE = NAMESPACE_NODES + NAMESPACE_DELIMITER + "new";
    public static final String PROP_DIRECT_EDIT = NAMESPACE_NODES + NAMESPACE_DELIMITER + "directEdit";

    // document properties
    public static final String PROP_DOCUMENT_TYPE = NAMESPACE_NODES + NAMESPACE_DELIMITER + "documentType";

    // node template
    public static final String CHILD_TEMPLATE = NAMESPACE_NODES + NAMESPACE_DELIMITER + "template";

    // node instance
    public static final String CHILD_INSTANCE = NAMESPACE_NODES + NAMESPACE_DELIMITER + "instance";

    // versionable
    public static final String TYPE_VERSIONABLE = NODES_VERSIONABLE;

    // version
    public static final String PROP_CREATOR = NAMESPACE_NODES + NAMESPACE_DELIMITER + "creator";
    /**
     * PROP_CREATOR reads nodes:creator, a different name from PROP_CREATION_USER_ID, which reads
     * nodes:creatorId.
     */
    public static final String PROP_COMMENT = NAMESPACE_NODES + NAMESPACE_DELIMITER + "comment";

    // access control node types
    public static final String TYPENAME_ACCESS_CONTROLLER = NAMESPACE_NODES + NAMESPACE_DELIMITER + "accessController";
    public static final String TYPENAME_ACCESS_CONTROL = NAMESPACE_NODES + NAMESPACE_DELIMITER + "accessControl";
    public static final String TYPENAME_ACCESS_CONTROL_ENTRY = NAMESPACE_NODES + NAMESPACE_DELIMITER + "accessControlEntry";
    public static final String TYPENAME_USER = NAMESPACE_NODES + NAMESPACE_DELIMITER + "user";
    public static final String TYPENAME_ROLE = NAMESPACE_NODES + NAMESPACE_DELIMITER + "role";
    public static final String TYPENAME_PASSWORD = NAMESPACE_NODES + NAMESPACE_DELIMITER + "password";
    public static final String TYPENAME_PRINCIPAL = NAMESPACE_NODES + NAMESPACE_DELIMITER + "principal";
    /**
     * The principal subtypes read nodes:acRole and nodes:acUser, distinct from TYPENAME_ROLE and
     * TYPENAME_USER, which read nodes:role and nodes:user.
     */
    public static final String TYPENAME_PRINCIPAL_ROLE = NAMESPACE_NODES + NAMESPACE_DELIMITER + "acRole";
    public static final String TYPENAME_PRINCIPAL_USER = NAMESPACE_NODES + NAMESPACE_DELIMITER + "acUser";
    public static final String TYPENAME_PRIVILEGES = NAMESPACE_NODES + NAMESPACE_DELIMITER + "privileges";
    public static final String TYPENAME_PRIVILEGE = NAMESPACE_NODES + NAMESPACE_DELIMITER + "privilege";

    // access control node properties
    public static final String PROP_PRESENCE = NAMESPACE_NODES + NAMESPACE_DELIMITER + "presence";

    // account node properties
    public static final String PROP_USER_REFERENCE = NAMESPACE_NODES + NAMESPACE_DELIMITER + "user";
    /**
     * PROP_USER_REFERENCE and PROP_USER_PASSWORD hold the same strings as TYPENAME_USER and
     * TYPENAME_PASSWORD, so a comparison by value cannot tell the property name from the type
     * name.
     */
    public static final String PROP_USER_PASSWORD = NAMESPACE_NODES + NAMESPACE_DELIMITER + "password";

    // access control entry node values
    public static final String VALUE_GRANTED = "granted";
    /**
     * VALUE_GRANTED and VALUE_DENIED are plain words with no prefix, and they are the only two
     * entry values defined here.
     */
    public static final String VALUE_DENIED = "denied";

    // privilege names
    public static final String PRIVILEGE_READ = "read";
    public static final String PRIVILEGE_ADD_NODE = "addNode";
    public static final String PRIVILEGE_REMOVE_NODE = "removeNode";
    public static final String PRIVILEGE_SET_PROPERTY = "setProperty";
    /**
     * Privilege names carry no namespace prefix, unlike TYPENAME_PRIVILEGE, which reads
     * nodes:privilege.
     */
    public static final String PRIVILEGE_REMOVE_PROPERTY = "removeProperty";

    // xpath search types and properties
    public static final String TYPENAME_XPATH_SEARCH = NAMESPACE_NODES + NAMESPACE_DELIMITER + "xpathSearch";
    public static final String PROP_QUERY = NAMESPACE_NODES + NAMESPACE_DELIMITER + "query";
    public static final String QUERY_ROOT_ANCESTOR_NAME = "ANCESTOR_NAME";
    /**
     * QUERY_ROOT_ANCESTOR_NAME and QUERY_ROOT_ANCESTOR_TYPE are upper-case words while
     * QUERY_ANCESTOR and QUERY_ELEMENT are lower-case, and String.equals compares
     * case-sensitively.
     */
    public static final String QUERY_ROOT_ANCESTOR_TYPE = "ANCESTOR_TYPE";
    public static final String QUERY_ANCESTOR = "ancestor";
    public static final String QUERY_ELEMENT = "element";

    // url context's and servlet mappings
    public static final String CONTEXTMAPPING_NODES = "nodes";
    /**
     * Servlet mapping names are single path segments without a slash; SERVLETMAPPING_REPOSITORY
     * reads registry.
     */
    public static final String SERVLETMAPPING_REPOSITORY = "registry";
    public static final String SERVLETMAPPING_FACES = "faces";
    public static final String SERVLETMAPPING_STRUTS = "struts";
    public static final String SERVLETMAPPING_DIALOG = "dialog";
    public static final String SERVLETMAPPING_DOWNLOAD = "download";

    // url parameters
    public static final String PAR_CONTENT_TYPE = "contentType";
    /**
     * PAR_CONTENT_TYPE holds the same string as UrlQueryConstants.PARAM_DISPLAY_TYPE, contentType.
     */
    public static final String PAR_QUERY = "query";
    public static final String PAR_QUERY_TYPE = "queryType";
    /**
     * PAR_DATA_REFERENCE reads ref and PAR_NODE_REFERENCE reads reference, two distinct parameter
     * names.
     */
    public static final String PAR_DATA_REFERENCE = "ref";
    public static final String PAR_NODE_REFERENCE = "reference";
    public static final String PARVALUE_XPATH = "xpath";
    public static final String PARVALUE_SEARCH = "search";
    /**
     * PAR_MODE holds the same string as UrlQueryConstants.PARAM_MODE.
     */
    public static final String PAR_MODE = "mode";
    public static final String PAR_DIR = "dir";
    public static final String PAR_TRANSITION = "transition";
    /**
     * PARVALUE_APPLET holds the same string as UrlQueryConstants.PARAMVALUE_MODE_APPLET.
     */
    public static final String PARVALUE_APPLET = "applet";
    public static final String PARVALUE_PRINT = "print";
    public static final String PARVALUE_EDIT = "edit";
    public static final String PAR_NODE_TYPE = "nodeType";
    public static final String PAR_PROPERTY_TYPE = "propertyType";
    public static final String PAR_PROPERTY_NAME = "propertyName";
    public static final String PAR_PROPERTY_VALUE = "propertyValue";
    /**
     * PAR_TEMPLATE_INSTANCE_REFERENCE reads vref, which shares no letters' order with its field
     * name beyond the v and ref.
     */
    public static final String PAR_TEMPLATE_INSTANCE_REFERENCE = "vref";
    public static final String PAR_RESULT = "result";
    public static final String PARVALUE_OK = "ok";
    public static final String PARVALUE_CANCEL = "cancel";

    // content types
    public static final String CONTENT_TYPE_DEFAULT = "data";
    /**
     * Content type keys are short unprefixed words, distinct from the property name
     * nodes:contentType in PROP_CONTENT_TYPE; CONTENT_TYPE_DEFAULT reads data.
     */
    public static final String CONTENT_TYPE_VIRTUAL = "virtual";
    public static final String CONTENT_TYPE_HTML = "html";
    public static final String CONTENT_TYPE_BINARY = "binary";
    public static final String CONTENT_TYPE_CSS = "css";
    /**
     * CONTENT_TYPE_STYLESHEET reads xslt, whereas CONTENT_TYPE_CSS reads css.
     */
    public static final String CONTENT_TYPE_STYLESHEET = "xslt";
    public static final String CONTENT_TYPE_TEMPLATE = "template";
    public static final String CONTENT_TYPE_WORKFLOW = "workflow";
    public static final String CONTENT_TYPE_ICON = "icon";

    // mime types
    public static final String MIMETYPE_CSS = "text/css";
    public static final String MIMETYPE_JAVASCRIPT = "text/javascript";
    /**
     * EXTENSION_JAVASCRIPT_INLINE is a file extension without a leading dot, not a media type like
     * the two above.
     */
    public static final String EXTENSION_JAVASCRIPT_INLINE = "jsinline";

    // version history types and properties
    public static final String TYPENAME_CREATION = NAMESPACE_NODES + NAMESPACE_DELIMITER + "creation";
    public static final String TYPENAME_MODIFICATION = NAMESPACE_NODES + NAMESPACE_DELIMITER + "modification";
    public static final String PROP_CREATION_USER_ID = NAMESPACE_NODES + NAMESPACE_DELIMITER + "creatorId";
    /**
     * The creation and modification types each have a user id property and a timestamp property,
     * reading nodes:creatorId and nodes:creationTime for creation.
     */
    public static final String PROP_CREATION_TIMESTAMP = NAMESPACE_NODES + NAMESPACE_DELIMITER + "creationTime";
    public static final String PROP_MODIFICATION_USER_ID = NAMESPACE_NODES + NAMESPACE_DELIMITER + "modifierId";
    public static final String PROP_MODIFICATION_TIMESTAMP = NAMESPACE_NODES + NAMESPACE_DELIMITER + "modificationTime";

    // short id generation primitives
    public static final String TYPENAME_SHORT_ID = NAMESPACE_NODES + NAMESPACE_DELIMITER + "shortId";
    public static final String TYPENAME_SHORT_ID_DEMARCATOR = NAMESPACE_NODES + NAMESPACE_DELIMITER + "shortIdDemarcator";
    /**
     * PROP_SHORT_ID reads nodes:id.
     */
    public static final String PROP_SHORT_ID = NAMESPACE_NODES + NAMESPACE_DELIMITER + "id";
    public static final String PROP_BASE_ID = NAMESPACE_NODES + NAMESPACE_DELIMITER + "baseId";
    /**
     * CHILD_SHORT_IDS reads shortIds with no namespace prefix, unlike the short id type and
     * property names above.
     */
    public static final String CHILD_SHORT_IDS = "shortIds";

    // sequence types and properties
    public static final String TYPENAME_SEQUENCE = NAMESPACE_NODES + NAMESPACE_DELIMITER + "sequence";
    public static final String PROP_SEQUENCE_NUMBER = NAMESPACE_NODES + NAMESPACE_DELIMITER + "sequenceNumber";
    public static final String SHORT_ID_SEPARATOR = "-";
    public static final String PROP_DEMARCATOR_ID = NAMESPACE_NODES + NAMESPACE_DELIMITER + "demarcatorId";

    // task node types
    public static final String TYPENAME_TASK = NAMESPACE_NODES + NAMESPACE_DELIMITER + "task";
    public static final String PROP_OPTIMISTIC_ESTIMATION = NAMESPACE_NODES + NAMESPACE_DELIMITER + "optimisticEstimation";
    public static final String PROP_PESSIMISTIC_ESTIMATION = NAMESPACE_NODES + NAMESPACE_DELIMITER + "pessimisticEstimation";
    public static final String PROP_MOST_LIKELY_ESTIMATION = NAMESPACE_NODES + NAMESPACE_DELIMITER + "mostLikelyEstimation";
    /**
     * PROP_WORK_DONE reads nodes:done; the estimation properties read nodes:optimisticEstimation,
     * nodes:pessimisticEstimation and nodes:mostLikelyEstimation.
     */
    public static final String PROP_WORK_DONE = NAMESPACE_NODES + NAMESPACE_DELIMITER + "done";

    // configuration - icon registry
    public static final String CHILD_ICONS = "icons";
    /**
     * CHILD_ICONS and CHILD_ICON are unprefixed child names that differ only by the plural s, and
     * CONTENT_TYPE_ICON also reads icon.
     */
    public static final String CHILD_ICON = "icon";
    public static final String CHILD_DEFAULT_NODE_TYPE = "defaultNodeType";
    public static final String CHILD_DEFAULT_PROPERTY_TYPE = "defaultPropertyType";
    public static final String CHILD_DEFAULT_PROPERTY_VALUE = "defaultPropertyValue";

    // translation bundle types
    public static final String TYPENAME_BUNDLE = NAMESPACE_NODES + NAMESPACE_DELIMITER + "bundle";
    public static final String TYPENAME_BUNDLE_ENTRY = NAMESPACE_NODES + NAMESPACE_DELIMITER + "bundleEntry";

    // translation bundle properties
    public static final String PROP_BUNDLE = NAMESPACE_NODES + NAMESPACE_DELIMITER + "bundle";
    /**
     * PROP_BUNDLE equals TYPENAME_BUNDLE, both nodes:bundle; PROP_DEFAULT_LANGUAGE further on
     * reads only nodes:default.
     */
    public static final String PROP_MODULE = NAMESPACE_NODES + NAMESPACE_DELIMITER + "module";
    public static final String PROP_PACKAGE_PATH = NAMESPACE_NODES + NAMESPACE_DELIMITER + "packagePath";
    public static final String PROP_DEFAULT_LANGUAGE = NAMESPACE_NODES + NAMESPACE_DELIMITER + "default";

    // node children
    public static final String CHILD_DESCRIPTION = NAMESPACE_NODES + NAMESPACE_DELIMITER + "description";

    // xhtml attributes
    public static final String ATTRIBUTE_DATA = "n-data";
}
