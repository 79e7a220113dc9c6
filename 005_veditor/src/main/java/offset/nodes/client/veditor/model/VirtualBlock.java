/*
 * Keeps an HTML document region generated from a stylesheet template in step with a tree of
 * virtual elements that lists every element the template can produce, and rewrites that region as
 * the caret moves. A block is built once per stylesheet path by getVirtualBlock, which reads the
 * templates, resolves them into one tree in init and caches the block in the editor's properties.
 * Caret moves go through moveCaret, which moves the highlight, and successorDataElement, which
 * asks the TreeIterator for elements to insert, drops empty ones and rewrites the common parent's
 * outer HTML through insertAndRemove. Mapping a document element to a virtual element instance and
 * back compares both trees step by step from the template element down. The view element and the
 * document filter's ignore flag are set and cleared together, and init must run before either is
 * touched.
 */
package offset.nodes.client.veditor.model;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

import offset.nodes.client.editor.Editor;
import offset.nodes.client.editor.controller.EditorKit;
import offset.nodes.client.editor.controller.component.ComponentFocusListener;
import offset.nodes.client.editor.controller.component.ComponentKit;
import offset.nodes.client.editor.model.DocumentContext;
import offset.nodes.client.editor.model.messages.GetVirtualInformation;
import offset.nodes.client.editor.model.messages.TemplateInformation;
import offset.nodes.client.model.CommentedUserRequest;
import offset.nodes.client.model.NodeTypes;
import offset.nodes.client.model.ServerModel;
import offset.nodes.client.model.SimpleNamespaceRegistry;
import offset.nodes.client.veditor.model.ev.DataElementView;
import offset.nodes.client.veditor.model.ev.DataElementViewFactory;
import offset.nodes.client.veditor.view.ev.DataElementViewContext;
import offset.nodes.client.view.component.ComponentDialog;
import offset.nodes.client.view.component.ComponentDialogDialog;
import offset.nodes.client.virtual.model.GetSchemas;
import offset.nodes.client.virtual.model.SimpleQuery;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeDefinition;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeReader;
import offset.nodes.client.virtual.model.jcr.nodetype.PropertyDefinition;

/**
 * Registered with the editor kit's component kit in init, so a component gaining focus is handled
 * as a caret move from the last focused element to that component.
 */
public class VirtualBlock implements ComponentFocusListener {

    /**
     * This hashtable contains the mappings of all templates by their element
     * paths. The key values are the names returned by
     * {@link offset.nodes.client.veditor.model.Template#getElementPath()}. The
     * returned object is always an instance of Template.
     */
    HashMap<String, Template> templatesByElementPath = new HashMap<String, Template>();
    /**
     * This hashtable contains the mappings of all templates by their generated
     * element names. see
     * {@link offset.nodes.client.veditor.model.StyleSheetReader}. The key values
     * are the names returned by
     * {@link offset.nodes.client.veditor.model.Template#getName()}. The returned
     * object is always an instance of Template.
     */
    HashMap<String, Template> templatesByName = new HashMap<String, Template>();
    /**
     * This is the root element of the internal element tree that is created from
     * a stylesheet. The tree structure contains all elements that can possibly
     * occur in the corresponding XML-tree. Some elements are labled as <i>data
     * elements</i>, meaning these can be linked to corresponding binary or text
     * data.
     *
     */
    VirtualElement root;
    /**
     * Keyed by the value of an n-data attribute; getCorrespondingVirtualElement answers such
     * elements only from this map, so an absent key yields null without any tree search.
     */
    HashMap<String, VirtualElement> dataToElement = new HashMap<String, VirtualElement>();

    /**
     * An intelligent iterator used to traverse the element tree. This object is
     * initially {@code null} and is provided as soon as the corresponding
     * template is built.
     */
    TreeIterator treeIterator;
    /**
     * The document context of the edited document.
     */
    DocumentContext context;
    /**
     * Raw map handed, together with the context, to every DataModel that getModel creates; it is
     * set only through the two-argument setContext.
     */
    HashMap properties;
    /**
     * Filters document changes. Input is ignored while a view element is
     * active, and artificial inline elements are protected on replacement.
     *
     */
    InlineProtectingDocumentFilter documentFilter;
    /**
     * The virtual element whose component view was selected during the last
     * caret movement. It is used by showView.
     */
    VirtualElement viewElement;
    /**
     * The element that has last received the focus.
     */
    Element focusElement = null;

    public HashMap<String, Object> getViewRegistry() {
        return viewRegistry;
    }

    /**
     * Replaces the map whose ComponentDialogDialog entries saveComponents later saves.
     */
    public void setViewRegistry(HashMap<String, Object> viewRegistry) {
        this.viewRegistry = viewRegistry;
    }
    /**
     * This map is used by those component views that are used for complexly
     * structured components. Examples of such components are table components,
     * calendar components.
     */
    HashMap<String, Object> viewRegistry = new HashMap<String, Object>();
    /**
     * A string containing the file name of the stylesheet currently in use.
     */
    String styleSheet;
    /**
     * A string containing the node type of the instance node.
     */
    String nodeType;
    /**
     * The simple name of the root data element. This string is used for
     * referencing (to point to the corresponding templates or virtual
     * elements).
     */
    String dataName;
    /**
     * The data path of the instance node.
     */
    String dataPath;
    /**
     * The id of the instance node.
     */
    String id;

    public String getNodeType() {
        return nodeType;
    }

    /**
     * Last element set by moveCaret or successorDataElement; focusGained starts its caret move
     * from its start offset, or from 0 while it is null.
     */
    public Element getFocusElement() {
        return focusElement;
    }

    public String getStyleSheet() {
        return styleSheet;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public void setStyleSheet(String styleSheet) {
        this.styleSheet = styleSheet;
    }

    /**
     * Returns the context.
     */
    public DocumentContext getContext() {
        return context;
    }

    /**
     * Sets the context property.
     *
     */
    public void setContext(DocumentContext context) {
        this.context = context;
    }

    public String getDataName() {
        return dataName;
    }

    public void setDataName(String dataName) {
        this.dataName = dataName;
    }

    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public VirtualElement getRoot() {
        return root;
    }

    public void setRoot(VirtualElement root) {
        this.root = root;
    }

    /**
     * Returns null for an unknown name; cloneAndResolve needs a template under every data
     * element's name.
     */
    public Template getTemplateByName(String name) {
        return templatesByName.get(name);
    }

    public Template getTemplateByElementPath(String elementPath) {
        return templatesByElementPath.get(elementPath);
    }

    /**
     * True only for table rows and list items, the kinds that cloneAndResolve lets repeat under
     * the secondary path.
     */
    protected boolean mayOccurMultiply(VirtualElement v) {
        if (v.getName().equals(HTML.Tag.TR.toString())
                || v.getName().equals(HTML.Tag.LI.toString())) {
            return true;
        }
        return false;
    }

    /**
     * Only prefixes a slash, so a name such as secondaryX.y becomes /secondaryX.y and passes the
     * /secondary test in cloneAndResolve.
     */
    protected String nameToPath(String name) {
        return "/" + name;
    }
    /**
     * Recursively clones the virtual element tree. Each data element child is
     * replaced by the resolved root of its template, which gets the template's
     * description text, type information and multiplicity.
     *
     * @param e the element to clone
     * @return the resolved clone
     */
    protected VirtualElement cloneAndResolve(VirtualElement e) throws Exception {
        // The children are rebuilt below from e, so that each data child can be swapped for its
        // resolved template root.
        VirtualElement clone = (VirtualElement) e.clone();
        for (int i = 0; i < e.getElementCount(); i++) {
            VirtualElement child = (VirtualElement) e.getElement(i);
            if (child.isDataElement()) {
                // A data element child must have a template under its name; otherwise template is
                // null and the next line throws.
                Template template = templatesByName.get(child.getName());
                // The multiplicity, content and type settings below are made on this template root
                // before it is cloned, so the recursive clone carries them.
                VirtualElement childRoot = template.getRoot();
                // The multiplicity rules, in order: the template's own setting wins. Otherwise,
                // under the secondary path, a table row or list item repeats. With reference
                // direction 2, it repeats only if the matching declared property of the node type
                // is multi-valued. With any other direction, or without a query, it always repeats.
                if (template.occursMultiple()) {
                    childRoot.setMultiple(true);
                } else if (nameToPath(child.getName()).startsWith("/secondary")
                        && mayOccurMultiply(childRoot)) {
                    // The query name is the part of the element name before the first dot, e.g.
                    // secondaryA.b gives secondaryA; a name without a dot makes indexOf return -1
                    // and substring throw.
                    String secondaryQuery = child.getName().substring(0, child.getName().indexOf("."));
                    SimpleQuery query = getModel().getSecondaryQuery(secondaryQuery);
                    if (query != null && query.getReferenceDirection() == 2) {
                        // The instance node's own template is found by using the node type as
                        // element path, and its node type definition supplies the declared
                        // properties to check.
                        TemplateInformation templateInformation = templatesByElementPath.get(getNodeType()).getTypeInformation();
                        for (PropertyDefinition propertyDefinition : templateInformation.getNodeTypeDefinition().getDeclaredPropertyDefinitions()) {
                            // Property names are turned into prefixed form before comparing with
                            // the query's reference property; the first match decides, and if none
                            // matches the root's multiplicity is left as it was.
                            if (SimpleNamespaceRegistry.getInstance().toPrefixName(propertyDefinition.getName()).equals(query.getReferenceProperty())) {
                                childRoot.setMultiple(propertyDefinition.isMultiple());
                                break;
                            }
                        }
                    } else {
                        childRoot.setMultiple(true);
                    }
                }
                childRoot.setContent(template.getDescriptionText());
                childRoot.setTypeInformation(template.getTypeInformation());
                VirtualElement clonedChild = cloneAndResolve(childRoot);
                clonedChild.setDataElement(true);
                // An n-data attribute naming the template's element path is added only when the
                // clone is not already a data element in the model, so an existing data attribute
                // is kept.
                if (!getModel().isData(clonedChild)) {
                    getModel().addAttribute(clonedChild, "n-data", template.getElementPath());
                }
                clone.addChild(clonedChild);
            } else {
                // Non-data children are cloned the same way, so data elements at any depth get
                // resolved.
                clone.addChild(cloneAndResolve(child));
            }
        }
        return clone;
    }

    /**
     * Finds the virtual element that corresponds to the given document
     * element, either by its data attribute or by following the element path
     * from the template root.
     *
     * @param e the document element
     * @return the corresponding virtual element or {@code null}
     */
    VirtualElement getCorrespondingVirtualElement(Element e) {
        // Elements carrying a data attribute are answered from dataToElement alone.
        if (e.getAttributes().isDefined("n-data")) {
            return dataToElement.get((String) e.getAttributes().getAttribute("n-data"));
        } else {
            // Collects e and its ancestors up to, but not including, the template element; popping
            // the stack then yields them from the outermost down to e. Without a template ancestor
            // the walk runs up to the document root.
            Stack<Element> path = new Stack<Element>();
            while (e != null && !e.getAttributes().isDefined("n-template")) {
                path.push(e);
                e = e.getParentElement();
            }
            // A copy is passed because the search pops entries off the stack.
            return getCorrespondingVirtualElement((Stack) path.clone(), root);
        }
    }

    /**
     * Descends the virtual tree one popped document element at a time. A matching child without
     * data is tried with the rest of the path below it, and a full match there is returned at
     * once; otherwise the scan goes on to later children of the same kind. A data child matches
     * only if both sides have data and the data values are equal. A step with no match returns
     * null.
     */
    VirtualElement getCorrespondingVirtualElement(Stack<Element> path, VirtualElement root) {
        // An empty path means e was the template element itself, whose counterpart is the root.
        if (path.size() == 0) {
            return root;
        }
        VirtualElement v = root;
        VirtualElement found = null;
        DataModel model = getModel();
        while (path.size() > 0) {
            Element pathElement = path.pop();
            for (int i = 0; i < v.getElementCount(); i++) {
                // Reset for each child so that a failed recursive try is not taken as a match.
                found = null;
                if (v.getVirtualElement(i).equals(pathElement)) {
                    if (!model.hasData(v.getElement(i))) {
                        // At the last step, a virtual child with children that is not equivalent
                        // to the document element is skipped, so only a structurally fitting
                        // element of that kind can end the search.
                        if (!(
                                path.size() == 0
                                && v.getVirtualElement(i).getElementCount() > 0
                                && !isEquivalent(v.getVirtualElement(i), pathElement)
                                )) {
                            found = getCorrespondingVirtualElement((Stack) path.clone(), v.getVirtualElement(i));
                            if (found != null) {
                                return found;
                            }
                        }
                    } else if (model.hasData(pathElement)
                            && model.getData(v.getVirtualElement(i)).equals(model.getData(pathElement))) {
                        found = v.getVirtualElement(i);
                    }
                }
                if (found != null) {
                    // A data match moves the search one level down for the next popped element.
                    v = found;
                    break;
                }
            }
            if (found == null) {
                return null;
            }
        }
        return found;
    }

    /**
     * If a VirtualElement is marked as multiple elements, then it returns the
     * index of the Element. Otherwise, the result is -1. If the Element is not
     * instance to the VirtualElement, then the result is meaningless.
     *
     * @param v
     * @param e The element in the element tree.
     * @return The multiple index
     */
    protected int getMultipleIndex(VirtualElement v, Element e) {
        // Counts the run of siblings of v's kind that ends at e, going backwards, and returns its
        // zero-based position. Example: parent children h1, tr, tr, tr with e at index 3 count
        // indices 3, 2 and 1, stop at 0, and return 2. If e itself does not match v the count
        // stays 0 and -1 comes back.
        if (!v.isMultiple()) {
            return -1;
        }
        int multipleCount = 0;
        Element parentElement = e.getParentElement();
        for (int i = getModel().getChildIndex(e); i >= 0; i--) {
            e = parentElement.getElement(i);
            if (v.equals(e)) {
                multipleCount++;
            } else {
                break;
            }
        }
        return multipleCount - 1;
    }

    /**
     * Walks forward from e while siblings match v and returns the last one of that run; e.g.
     * children tr, tr, p starting at index 0 give the tr at index 1. Returns null when e itself
     * does not match v.
     */
    protected Element getLastMultipleElement(VirtualElement v, Element e) {
        Element parentElement = e.getParentElement();
        int start = getModel().getChildIndex(e);
        Element before = null;

        for (int i = start; i < parentElement.getElementCount(); i++) {
            Element child = parentElement.getElement(i);
            if (v.equals(child)) {
                before = child;
            } else {
                break;
            }
        }
        return before;
    }

    protected boolean isLastMultipleIndex(VirtualElement v, Element paragraphElement) {
        // True for the last element of a run of v's kind: either it is the parent's final child or
        // the next sibling is of another kind. Example: three children and index 2 give 3 <= 3, so
        // true.
        if (v.isMultiple() && v.equals(paragraphElement)) {
            int childIndex = getModel().getChildIndex(paragraphElement);
            if (paragraphElement.getParentElement().getElementCount() <= childIndex + 1
                    || !v.equals(paragraphElement.getParentElement().getElement(childIndex + 1))) {
                return true;
            }
        }
        return false;
    }
    /**
     * Builds a chain of VirtualElementInstances for the given virtual element
     * and paragraph element, up to the root virtual element. Each instance
     * carries its multiple index and whether it is the last of its multiple
     * siblings.
     *
     */
    VirtualElementInstance getVirtualElementInstance(VirtualElement v, Element paragraphElement) {
        // Walks the virtual element and the document element upward together, so the document
        // element needs at least as many ancestors as v has. The first instance created, the one
        // for v itself, is returned; each later one becomes the parent instance of the one before.
        VirtualElementInstance result = null, current = null, child = null;
        while (v != null) {
            current = new VirtualElementInstance(v, this);
            if (result == null) {
                result = current;
            }
            if (v.isMultiple()) {
                // Only multiple elements get an index here.
                current.setMultipleIndex(getMultipleIndex(v, paragraphElement));
            }
            if (isLastMultipleIndex(v, paragraphElement)) {
                current.setLast(true);
            }
            if (child != null) {
                child.setParentInstance(current);
            }
            child = current;
            v = v.getParent();
            paragraphElement = paragraphElement.getParentElement();
        }
        return result;
    }
    /**
     * Determines the VirtualElementInstance for a given paragraph element,
     * using {@link #getVirtualElementInstance} and
     * {@link #getCorrespondingVirtualElement}.
     *
     */
    VirtualElementInstance getCorrespondingVirtualElementInstance(Element e) {
        // When no virtual element corresponds, getVirtualElementInstance receives null, its loop
        // does not run, and null is returned.
        return getVirtualElementInstance(getCorrespondingVirtualElement(e), e);
    }
    /**
     * Searches the element tree for the root element of this block, i.e. the
     * element whose template attribute matches the stylesheet.
     *
     * @param e The element to start the search at.
     *
     * @return The corresponding root element or {@code null}.
     */
    Element getRootElement(Element e) {
        // Pre-order depth-first search; the first element that itself defines n-template with this
        // block's stylesheet wins.
        if (e.getAttributes().isDefined("n-template") && e.getAttributes().getAttribute("n-template").equals(getStyleSheet())) {
            return e;
        }
        for (int i = 0; i < e.getElementCount(); i++) {
            Element found = getRootElement(e.getElement(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    Element getRootElement() {
        // The search starts at the document's first root element and is repeated on every call.
        Element documentRoot = getModel().getDocument().getRootElements()[0];
        return getRootElement(documentRoot);
    }
    /**
     * The inverse of {@link #getCorrespondingVirtualElementInstance}. Finds the
     * document element for a VirtualElementInstance.
     *
     */
    Element getCorrespondingElement(VirtualElementInstance v) {
        Element root = getRootElement();
        if (v.equals(root)) {
            return root;
        } else {
            Stack<VirtualElementInstance> path = new Stack<VirtualElementInstance>();
            // The top instance, which stands for the template element, is not pushed, so popping
            // yields the path from just below the root down to v.
            while (v != null && v.getParentInstance() != null) {
                path.push(v);
                v = v.getParentInstance();
            }
            return getCorrespondingElement(path, root);
        }
    }

    /**
     * Mirror of the virtual-element search, walking document elements and matching them against
     * popped instances.
     */
    Element getCorrespondingElement(Stack<VirtualElementInstance> path, Element root) {
        if (path.size() == 0) {
            return root;
        }
        Element e = root;
        Element found = null;
        DataModel model = getModel();
        while (path.size() > 0) {
            VirtualElementInstance pathInstance = path.pop();
            for (int i = 0; i < e.getElementCount(); i++) {
                found = null;
                if (pathInstance.equals(e.getElement(i))) {
                    if (!model.hasData(e.getElement(i))) {
                        found = getCorrespondingElement((Stack) path.clone(), e.getElement(i));
                        if (found != null) {
                            return found;
                        }
                    } else if (model.hasData(pathInstance)
                            && model.getData(e.getElement(i)).equals(model.getData(pathInstance))) {
                        // For a multiple instance, index -2 selects the last element of the run
                        // that starts at the data match; any other index takes the data match
                        // itself.
                        if (pathInstance.isMultiple()) {
                            if (pathInstance.getMultipleIndex() == -2) {
                                found = getLastMultipleElement(pathInstance, e.getElement(i));
                            } else {
                                found = e.getElement(i);
                            }
                        } else {
                            found = e.getElement(i);
                        }
                    }
                }
                if (found != null) {
                    e = found;
                    break;
                }
            }
            if (found == null) {
                return null;
            }
        }
        return found;
    }

    public DataModel getModel() {
        // A new DataModel is built on every call from the current context and properties, so
        // nothing is kept in it between calls.
        return new DataModel(context, properties);
    }

    public void setContext(DocumentContext context, HashMap properties) {
        this.context = context;
        this.properties = properties;
    }

    protected void init(String name) throws Exception {
        // The root template must be registered under name as element path. It is marked as a
        // non-leaf data element before resolving so the clone carries these flags.
        root = templatesByElementPath.get(name).getRoot();
        root.setDataElement(true);
        root.setIsLeaf(false);
        root = cloneAndResolve(root);
        // The template attribute goes on the resolved root, which the other lookups search from.
        root.getAttributes().addAttribute("n-template", getStyleSheet());
        // The TreeIterator walks the resolved tree, so it is created only after cloneAndResolve.
        treeIterator = new TreeIterator(root, getModel(), this);
        // Replaces the document's filter; setViewElement and resetViewElement use this field, so
        // they need init to have run.
        documentFilter = new InlineProtectingDocumentFilter();
        getModel().getDocument().setDocumentFilter(documentFilter);
        // The pane's editor kit must be this EditorKit type or the cast throws.
        ComponentKit componentKit = (((EditorKit) getEditor().getBrowserPane().getEditorKit()).getComponentKit());
        componentKit.addComponentFocusListener(this);
    }

    @Override
    public void focusGained(Element componentElement) {
        try {
            // Moves from the start of the last focused element, or from offset 0 when there is
            // none, to the start of the component; failures are logged at SEVERE and not rethrown.
            int before = 0;
            if (focusElement != null) {
                before = focusElement.getStartOffset();
            }
            moveCaret(before, componentElement.getStartOffset());
        } catch (Exception ex) {
            Logger.getLogger(VirtualBlock.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Only replace is overridden; DocumentFilter's default insertString and remove pass through
     * unchanged, so the ignore flag applies just to replacements.
     */
    class InlineProtectingDocumentFilter extends DocumentFilter {

        boolean ignoreInput = false;

        public void setIgnoreInput(boolean ignoreInput) {
            this.ignoreInput = ignoreInput;
        }

        @Override
        public void replace(DocumentFilter.FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
            // While a component view is active every replacement is dropped, including the
            // caller's text.
            if (ignoreInput) {
                return;
            }
            Element e = getModel().getDocument().getParagraphElement(offset);
            // In artificial paragraphs with an inline element the new text is inserted before the
            // old range is removed, so the removal starts after it. Example: offset 5, length 3
            // and text ab insert at 5 and then remove 3 characters from 7.
            if (getModel().isArtificialWithInlineElement(e)) {
                fb.insertString(offset, text, attrs);
                fb.remove(offset + text.length(), length);
            } else {
                fb.replace(offset, length, text, attrs);
            }
        }
    }

    public Editor getEditor() {
        return Editor.getEditor(getContext().getPane());
    }

    protected NodeTypes initNodeTypes() {
        GetSchemas.Request request = new GetSchemas.Request();
        GetSchemas.Response response = null;
        try {
            // The server URL is read from the editor's uploadTo property.
            String serverUrl = (String) getEditor().getProperties().get("uploadTo");
            ServerModel server = new ServerModel(new URL(serverUrl));
            response = (GetSchemas.Response) server.sendRequest(request);
            // The schema string is turned into bytes with the platform default charset.
            InputStream in = new ByteArrayInputStream(response.getSchemaXml().getBytes());
            NodeTypeDefinition[] definitions = NodeTypeReader.read(in);
            return new NodeTypes(definitions);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public NodeTypes getNodeTypes() {
        // When the editor property is absent the schemas are fetched; the result is returned but
        // not put into the properties, so later calls fetch again.
        NodeTypes nodeTypes = (NodeTypes) getEditor().getProperties().get("nodeTypes");
        if (nodeTypes == null) {
            nodeTypes = initNodeTypes();
        }
        return nodeTypes;
    }

    /**
     * Per-editor cache of blocks keyed by stylesheet path, stored under virtualBlocks in the
     * editor's properties and created on first use; the method is synchronized on the class so two
     * callers cannot each create and store their own map.
     */
    protected static synchronized HashMap<String, VirtualBlock> getVirtualBlocks(DocumentContext context) {
        HashMap<String, VirtualBlock> virtualBlocks
                = (HashMap<String, VirtualBlock>) Editor.getEditor(context.getPane()).getProperties().get("virtualBlocks");
        if (virtualBlocks == null) {
            virtualBlocks = new HashMap<String, VirtualBlock>();
            Editor.getEditor(context.getPane()).getProperties().put("virtualBlocks", virtualBlocks);
        }
        return virtualBlocks;
    }

    public static VirtualBlock getVirtualBlock(String styleSheetPath, DataModel model) throws Exception {
        // Finds the template element for the stylesheet path in the model and delegates to the
        // element version.
        Element virtualBlock = model.getTemplateElement(styleSheetPath);
        return getVirtualBlock(virtualBlock, model);
    }

    public static VirtualBlock getVirtualBlock(Element e, DataModel model) throws Exception {
        String styleSheetPath = (String) e.getAttributes().getAttribute("n-template");
        // getAttribute resolves through the parent elements, so an element nested in a template
        // element finds its template here; the upward walk below then finds that element.
        if (styleSheetPath == null) {
            return null;
        }
        // A cached block is returned as is, whatever element e was; the values read below are
        // taken once per stylesheet path and editor.
        VirtualBlock virtualBlock = getVirtualBlocks(model.getContext()).get(styleSheetPath);
        if (virtualBlock != null) {
            return virtualBlock;
        }
        // Climbs to the nearest element that defines n-template itself; its schema, id, path and
        // name describe the instance node.
        while (!e.getAttributes().isDefined("n-template") && e.getParentElement() != null) {
            e = e.getParentElement();
        }
        if (e == null) {
            return null;
        }
        Element virtualBlockElement = e;
        String nodeType = (String) virtualBlockElement.getAttributes().getAttribute("n-schema");
        // Reads the stylesheet transformation and node type information for this stylesheet and
        // node type.
        GetVirtualInformation.Response response = model.readVirtualInformation(styleSheetPath, nodeType);
        virtualBlock = new VirtualBlock();
        String styleSheet = (String) virtualBlockElement.getAttributes().getAttribute("n-template");
        String dataName = model.getElementName(virtualBlockElement);
        String id = (String) virtualBlockElement.getAttributes().getAttribute("n-id");
        String dataPath = (String) virtualBlockElement.getAttributes().getAttribute("n-path");
        virtualBlock.setDataName(dataName);
        virtualBlock.setDataPath(dataPath);
        virtualBlock.setId(id);
        virtualBlock.setStyleSheet(styleSheet);
        virtualBlock.setNodeType(nodeType);
        StyleSheetReader reader = new StyleSheetReader(virtualBlock);
        // Templates come back keyed by element path, read from the transformation text as
        // platform-default bytes.
        HashMap<String, Template> templatesByElementPath
                = reader.readStyleSheet(new ByteArrayInputStream(response.getTransformation().getBytes()), response.getNodeTypeInformation());
        HashMap<String, Template> templatesByName = new HashMap<String, Template>();
        Iterator<Template> i = templatesByElementPath.values().iterator();
        while (i.hasNext()) {
            Template template = i.next();
            // Templates without a name get the block's data name, so the root template is found by
            // dataName; templates sharing a name overwrite each other in HashMap iteration order.
            if (template.getName() == null || template.getName().length() == 0) {
                template.setName(dataName);
            }
            templatesByName.put(template.getName(), template);
        }
        virtualBlock.templatesByName = templatesByName;
        virtualBlock.templatesByElementPath = templatesByElementPath;
        // Context and properties must be set before init, which builds a DataModel and reaches the
        // editor.
        virtualBlock.setContext(model.getContext(), model.getProperties());
        // init looks the root up by element path, so dataName must also be an element path key.
        virtualBlock.init(dataName);
        // The block is cached only after init succeeds; an exception leaves nothing cached and
        // reaches the caller.
        getVirtualBlocks(model.getContext()).put(styleSheetPath, virtualBlock);
        return virtualBlock;
    }

    /**
     * Counts steps up to the nearest element defining n-template: the template element gives 0,
     * its child 1. Without such an ancestor it counts e and all its ancestors.
     */
    int getLevel(Element e) {
        int level = 0;
        while (e != null && !e.getAttributes().isDefined("n-template")) {
            e = e.getParentElement();
            level++;
        }
        return level;
    }

    VirtualElement getLeaf(VirtualElement parent, boolean forward) {
        // Follows the first child when forward, else the last, until a leaf; every non-leaf on the
        // way needs at least one child, or index 0 or -1 is out of range.
        if (parent.isLeaf()) {
            return parent;
        }
        if (forward) {
            return getLeaf(parent.getVirtualElement(0), forward);
        }
        return getLeaf(parent.getVirtualElement(parent.getElementCount() - 1), forward);
    }

    boolean insertAllChildren(VirtualElement v) {
        // Used by canRemove: only inside a tr are neighbouring editable cells checked.
        return v.getName().equalsIgnoreCase("tr");
    }

    boolean cannotHighlight(Element v) {
        // Artificial paragraphs with an inline element cannot carry a highlight, so callers climb
        // to their parent.
        return getModel().isArtificialWithInlineElement(v);
    }

    boolean cannotHighlight(VirtualElement v) {
        // Anchors and spans, compared ignoring case, cannot carry a highlight.
        String[] names = {"a", "span"};
        for (int i = 0; i < names.length; i++) {
            if (v.getName().equalsIgnoreCase(names[i])) {
                return true;
            }
        }
        return false;
    }

    protected void setViewElement(VirtualElement v) {
        // Turns on the filter's ignore flag together with setting the view element, so typed
        // replacements are dropped while a component view has focus.
        documentFilter.setIgnoreInput(true);
        viewElement = v;
    }

    protected void resetViewElement() {
        // Clears both together; successorDataElement calls this first on every move.
        documentFilter.setIgnoreInput(false);
        viewElement = null;
    }

    public Element showView() {
        // Without a view element from the last rebuild there is nothing to show.
        if (viewElement == null) {
            return null;
        }
        DataElementView elementView = DataElementViewFactory.getView(viewElement);
        int pos = getModel().getContext().getPane().getCaretPosition();
        Element dataElement = getModel().getDataElement(pos);
        Element focusElement = dataElement;
        // When the data element holds inline data, its parent is the element that maps to the
        // virtual tree.
        if (getModel().hasInlineDataElement(dataElement)) {
            focusElement = dataElement.getParentElement();
        }
        VirtualElement v = getCorrespondingVirtualElement(focusElement);
        VirtualElementInstance vi = getVirtualElementInstance(v, focusElement);
        // The view gets the data element itself, not the focus element.
        elementView.setContext(new DataElementViewContext(this, dataElement));
        // The element returned is found again from the instance chain.
        Element e = getCorrespondingElement(vi);
        return e;
    }

    protected String getContent(DataModel model, VirtualElement child, Element childElement) throws BadLocationException, IOException {
        // Binary elements are copied as inner HTML, others through getContent.
        if (child.isBinary()) {
            return model.getInnerHTML(childElement);
        } else {
            return model.getContent(childElement);
        }
    }

    protected boolean consumeChildForExistingElement(StringBuffer buf, DataModel model, VirtualElement child, Element childElement, TreeIterator.IteratorResult toInsert, Element toRemove, Element before, boolean forward) throws Exception {
        boolean childConsumed;
        // The index is taken before rebuilding; it locates childElement among its siblings for the
        // insert-set checks.
        int childIndex = model.getChildIndex(childElement);
        // The element to remove writes nothing, which drops it from the rebuilt HTML.
        if (childElement != toRemove) {
            if (child.isLeaf()) {
                // A leaf gets the highlight only if the pending highlight instance matches both
                // this virtual child and this document element up the tree, and the child is due
                // for insertion under this parent.
                if (toInsert.getHighlight() != null && hasSamePath(toInsert.getHighlight(), child)
                        && toInsert.contains(child, -1, childElement.getParentElement())
                        && hasSamePath(toInsert.getHighlight(), childElement)) {
                    // A view attribute is used when the last inserted element has a component
                    // view, which also locks input through setViewElement; otherwise an edit
                    // attribute.
                    if (DataElementViewFactory.hasElementView(toInsert.getLast())) {
                        buf.append(model.getStartTag(child, childElement, HighlightAttributes.ATT_VIEW)
                                + getContent(model, child, childElement)
                                + model.getEndTag(child));
                        setViewElement(toInsert.getLast());
                    } else {
                        buf.append(model.getStartTag(child, childElement, HighlightAttributes.ATT_EDIT)
                                + model.getContent(childElement) + model.getEndTag(child));
                    }
                    // Consumed so that no later element gets the same highlight.
                    toInsert.consumeHighlight();
                } else {
                    buf.append(model.getStartTag(child, childElement)
                            + getContent(model, child, childElement)
                            + model.getEndTag(child));
                }
            } else {
                // Non-leaf children are rebuilt recursively against their own existing element.
                buf.append(insertAndRemove(model, child, childElement, toInsert, toRemove, before, forward));
            }
            // Only the entry at this element's index is removed from the insert set.
            if (toInsert.contains(child, childIndex, childElement.getParentElement())) {
                toInsert.remove(child);
            }
        }
        // Returns false while the next sibling is of the same multiple kind, so the caller stays
        // on this virtual child for the next element. Example: two tr rows give false at the first
        // and true at the second.
        if (child.isMultiple()
                && childIndex + 1 < childElement.getParentElement().getElementCount()
                && child.equals(childElement.getParentElement().getElement(childIndex + 1))) {
            childConsumed = false;
        } else {
            childConsumed = true;
        }
        return childConsumed;
    }

    protected boolean consumeChildForNewElement(
            StringBuffer buf,
            DataModel model,
            VirtualElement child,
            Element childElement,
            TreeIterator.IteratorResult toInsert,
            Element toRemove,
            Element before,
            boolean forward) throws Exception {
        boolean childConsumed;
        // A null parent element builds the child entirely from the template and the insert set.
        buf.append(insertAndRemove(model, child, null, toInsert, toRemove, before, forward));
        toInsert.remove(child);
        // False when the current document element is of this same multiple kind, so after the new
        // element the existing one is handled by the same virtual child.
        if (child.isMultiple() && childElement != null && child.equals(childElement)) {
            childConsumed = false;
        } else {
            childConsumed = true;
        }
        return childConsumed;
    }

    public boolean isRowSelector(VirtualElementInstance v) {
        // A row selector is a td whose only child is an a with n-edit set to true; a missing
        // attribute gives false.
        if (!v.getName().equals(HTML.Tag.TD.toString())) {
            return false;
        }
        if (v.getElementCount() != 1) {
            return false;
        }
        VirtualElement child = v.getVirtualElement(0);
        if (!child.getName().equals(HTML.Tag.A.toString())) {
            return false;
        }
        String editable = (String) child.getAttributes().getAttribute("n-edit");
        return "true".equals(editable);
    }

    protected boolean isDescendant(Element ancestor, Element descendent) {
        // Null on either side gives false. The walk starts at descendent itself, so an element
        // counts as its own descendant.
        if (ancestor == null || descendent == null) {
            return false;
        }
        while (descendent != null) {
            if (ancestor == descendent) {
                return true;
            }
            descendent = descendent.getParentElement();
        }
        return false;
    }

    protected boolean isEquivalent(VirtualElement v, Element e) {
        // The same kind is required; leaves need nothing more.
        if (!v.equals(e)) {
            return false;
        }
        if (v.isLeaf()) {
            return true;
        }
        // A read-only data element matches a read-only element carrying n-data without comparing
        // children.
        if (getModel().isReadOnly(e) && getModel().isReadOnly(v) && v.isDataElement() && e.getAttributes().isDefined("n-data")) {
            return true;
        }
        // Every child of the HTML element must match some virtual child by kind; order and counts
        // are not checked, and an element with no children matches.
        e = getModel().getHtmlElement(e);
        for (int i = 0; i < e.getElementCount(); i++) {
            Element child = e.getElement(i);
            boolean equivalent = false;
            for (int j = 0; j < v.getElementCount(); j++) {
                if (v.getVirtualElement(j).equals(child)) {
                    equivalent = true;
                    break;
                }
            }
            if (!equivalent) {
                return false;
            }
        }
        return true;
    }

    protected String getId(Element e) {
        if (e == null) {
            return null;
        }
        if (e.getAttributes().isDefined("n-id")) {
            String id = (String) e.getAttributes().getAttribute("n-id");
            // Ids starting with a brace are treated as absent and are not carried into rebuilt
            // tags.
            if (id.startsWith("{")) {
                return null;
            }
            return id;
        }
        return null;
    }

    protected String getPrimaryReference(Element e) {
        if (e == null) {
            return null;
        }
        if (e.getAttributes().isDefined("n-primary-reference")) {
            String reference = (String) e.getAttributes().getAttribute("n-primary-reference");
            return reference;
        }
        return null;
    }

    protected String getStartTag(DataModel model, VirtualElement ve, String substituteKey, String substituteValue) {
        // Swaps ve's attributes for a copy holding the substitute value, builds the tag, and puts
        // the old set back; if getStartTag throws, the substituted set stays on ve.
        SimpleAttributeSet atts = new SimpleAttributeSet(ve.getAttributes());
        atts.removeAttribute(substituteKey);
        atts.addAttribute(substituteKey, substituteValue);
        SimpleAttributeSet old = ve.getAttributes();
        ve.setAttributes(atts);
        String startTag = model.getStartTag(ve);
        ve.setAttributes(old);
        return startTag;
    }
    /**
     * Builds the HTML for the given virtual element and its existing document
     * element. Existing children are kept, the elements to insert are added,
     * the element to remove is left out and the highlighted element is marked.
     *
     * @return the HTML of the rebuilt element
     *
     * @throws java.lang.Exception
     */
    protected String insertAndRemove(DataModel model, VirtualElement parent, Element parentElement, TreeIterator.IteratorResult toInsert, Element toRemove, Element before, boolean forward) throws Exception {
        StringBuffer buf = new StringBuffer();
        // Starts from the template attributes and carries over id and primary reference from the
        // existing element, so the rebuilt tag keeps them.
        SimpleAttributeSet atts = new SimpleAttributeSet(parent.getAttributes());
        String parentId = getId(parentElement);
        if (parentId != null) {
            atts.addAttribute("n-id", parentId);
        }
        String primaryReference = getPrimaryReference(parentElement);
        if (primaryReference != null) {
            atts.addAttribute("n-primary-reference", primaryReference);
        }
        // Same highlight check as for leaves; with no existing element hasSamePath against null is
        // true, so a newly built element can take the highlight.
        if (toInsert.getHighlight() != null && hasSamePath(toInsert.getHighlight(), parent) && hasSamePath(toInsert.getHighlight(), parentElement)) {
            if (DataElementViewFactory.hasElementView(toInsert.getLast())) {
                buf.append(model.getStartTag(atts, HighlightAttributes.ATT_VIEW));
                setViewElement(toInsert.getLast());
            } else {
                buf.append(model.getStartTag(atts, HighlightAttributes.ATT_EDIT));
            }
            toInsert.consumeHighlight();
        } else {
            buf.append(model.getStartTag(atts));
        }
        // i walks the virtual children and j the document children; j advances only when an
        // existing element is written.
        int i = 0;
        int j = 0;
        while (i < parent.getElementCount()) {
            Element childElement = null;
            VirtualElement child = parent.getVirtualElement(i);
            if (parentElement != null && j < parentElement.getElementCount()) {
                childElement = parentElement.getElement(j);
            }
            boolean childConsumed = false;
            // Non-editable binary children are copied verbatim from the existing element, if there
            // is one.
            if (child.isBinary() && !model.canEdit(child)) {
                if (childElement != null) {
                    j++;
                    buf.append(model.getOuterHTML(childElement));
                }
                childConsumed = true;
            } else if (childElement != null && isEquivalent(child, childElement)) {
                // Moving backward, a multiple child due for insertion whose existing element is or
                // contains before is inserted ahead of it; j is not advanced, so the existing
                // element is written afterwards.
                if (!forward && child.isMultiple() && toInsert.contains(child, -1, parentElement) && isDescendant(childElement, before)) {
                    childConsumed = consumeChildForNewElement(buf, model, child, childElement, toInsert, toRemove, before, forward);
                } else {
                    j++;
                    childConsumed = consumeChildForExistingElement(buf, model, child, childElement, toInsert, toRemove, before, forward);
                }
            } else if (toInsert.contains(child, -1, parentElement)) {
                childConsumed = consumeChildForNewElement(buf, model, child, childElement, toInsert, toRemove, before, forward);
            } else {
                childConsumed = true;
            }
            // i stays put while a multiple child is still in the insert set or was not consumed,
            // so repeated rows are each handled; the loop relies on toInsert.remove and on j
            // reaching the end.
            if (childConsumed && !(child.isMultiple() && toInsert.contains(child, -1, parentElement))) {
                i++;
            }
        }
        if (parent.isLeaf()) {
            // A leaf writes its template content, which cloneAndResolve set to the template's
            // description text for resolved data roots.
            if (parent.getContent() != null) {
                buf.append(parent.getContent());
            }
        }
        buf.append(model.getEndTag(parent));
        return buf.toString();
    }
    /**
     * Determines which element has to be removed if the given element is
     * removed. As long as the siblings of the element contain no non-default
     * data, the parent is not the template element and the element is the
     * last child with data in the given direction, the parent is removed
     * instead.
     *
     * @param removableElement The element which might be removed.
     * @param removable The virtual element which might be removed.
     * @param forward The direction of the caret movement.
     * @return The element which really has to be removed.
     */
    protected Element getRemovableRoot(Element removableElement, VirtualElement removable, boolean forward) throws Exception {
        boolean isEmpty = true;
        Element parentElement = removableElement.getParentElement();
        for (int i = 0; i < parentElement.getElementCount(); i++) {
            Element child = parentElement.getElement(i);
            if (removableElement != child && hasNonDefaultData(child)) {
                isEmpty = false;
            }
        }
        if (isEmpty
                && !getModel().isTemplateElement(parentElement)
                && isLastChild(removable, forward)) {
            return getRemovableRoot(parentElement, removable.getParent(), forward);
        } else {
            return removableElement;
        }
    }

    protected boolean hasSamePath(VirtualElementInstance vi, Element e) {
        // Compares pairs going up until either chain ends, so a shorter chain matching the lower
        // part counts as the same path; a null instance or element gives true.
        while (vi != null && e != null) {
            if (!vi.equals(e)) {
                return false;
            }
            vi = vi.getParentInstance();
            e = e.getParentElement();
        }
        return true;
    }
    /**
     * Checks if an {@link javax.swing.text.Element} contains data other than
     * the default description text.
     *
     * @param element
     * @return boolean
     */
    protected boolean hasNonDefaultData(Element element) throws Exception {
        DataModel model = getModel();
        // Checks run in order: components always count, a one-character span counts as empty,
        // binary counts, a data leaf counts unless it shows only description text, and otherwise
        // any child holding such data counts.
        if (model.isComponent(element)) {
            return true;
        }
        if ((element.getEndOffset() - element.getStartOffset()) == 1) {
            return false;
        }
        if (model.isBinary(element)) {
            return true;
        }
        if (model.hasData(element) && model.isLeaf(element)) {
            if (model.onlyDescriptionText(element)) {
                return false;
            } else {
                return true;
            }
        }
        for (int i = 0; i < element.getElementCount(); i++) {
            Element child = element.getElement(i);
            if (hasNonDefaultData(child)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if a {@link VirtualElement} or one of its descendants is a data
     * element.
     *
     * @param v
     * @return boolean
     */
    protected boolean hasData(VirtualElement v) throws Exception {
        // True for v itself or any descendant marked as data element.
        if (v.isDataElement()) {
            return true;
        }
        for (int i = 0; i < v.getElementCount(); i++) {
            VirtualElement child = v.getVirtualElement(i);
            if (hasData(child)) {
                return true;
            }
        }
        return false;
    }
    /**
     * During a move caret action, the application must decide if an empty data
     * element may be removed or not. But if an editable data element is present
     * near the caret in the VirtualElement, this element must not be removed.
     *
     */
    protected boolean canRemove(VirtualElement v, boolean forward) {
        // An anchor is judged by its parent cell.
        if (v.getName().equals(HTML.Tag.A.toString())) {
            v = v.getParent();
        }
        // Outside a table row an empty element may always be removed.
        if (!insertAllChildren(v.getParent())) {
            return true;
        }

        // Looks for editable data siblings after v when forward, before it when backward. Example:
        // cells td0, td1 with editable data, td2; removing td0 forward finds td1 and returns
        // false.
        int index = getModel().getChildIndex(v);
        VirtualElement sibling;
        if (forward && index < v.getParent().getElementCount() - 1) {
            for (int i = index + 1; i < v.getParent().getElementCount(); i++) {
                sibling = v.getParent().getVirtualElement(i);
                if (sibling.isDataElement() && getModel().canEdit(sibling)) {
                    return false;
                }
            }
        } else if (!forward && index > 0) {
            for (int i = index - 1; i >= 0; i--) {
                sibling = v.getParent().getVirtualElement(i);
                if (sibling.isDataElement() && getModel().canEdit(sibling)) {
                    return false;
                }
            }
        }
        return true;
    }

    protected boolean isLastChild(VirtualElement v, boolean forward) throws Exception {
        // Forward, only the next sibling is checked and must hold editable data; backward, only
        // the previous sibling and only for data. A child with no sibling in the move direction
        // passes.
        int index = getModel().getChildIndex(v);
        if (forward && index < v.getParent().getElementCount() - 1
                && hasData(v.getParent().getVirtualElement(index + 1))
                && getModel().canEdit(v.getParent().getVirtualElement(index + 1))) {
            return false;
        }
        if (!forward && index > 0 && hasData(v.getParent().getVirtualElement(index - 1))) {
            return false;
        }
        return true;
    }

    protected Element getHighlightedElement(Element e) {
        // Pre-order depth-first search for the first element carrying a highlight attribute.
        if (HighlightAttributes.isHighlight(e.getAttributes())) {
            return e;
        }
        for (int i = 0; i < e.getElementCount(); i++) {
            Element highlight = getHighlightedElement(e.getElement(i));
            if (highlight != null) {
                return highlight;
            }
        }
        return null;
    }

    /**
     * Moves the highlight to the next or previous data element, inserting the template elements
     * the iterator asks for and removing an empty element left behind; returns the new highlighted
     * element.
     */
    public Element successorDataElement(int pos, boolean forward) throws Exception {
        // Dropping the view element first unlocks input before the document is rebuilt.
        resetViewElement();
        DataModel model = getModel();
        Element beforeElement = model.getDataElement(pos);
        VirtualElement before = getCorrespondingVirtualElement(beforeElement);
        Element toRemove = null;
        // An empty element that may be removed is replaced by its removable root, and the virtual
        // element is looked up again for that root.
        if (!hasNonDefaultData(beforeElement) && canRemove(before, forward)) {
            toRemove = getRemovableRoot(beforeElement, before, forward);
            beforeElement = toRemove;
            before = getCorrespondingVirtualElement(beforeElement);
        }
        // The iterator supplies the elements to insert, their common parent and the pending
        // highlight.
        TreeIterator.IteratorResult toInsert = treeIterator.successorDataElement(beforeElement, toRemove, forward);
        // The document element for the common parent is reached by climbing the level difference.
        // Example: level 4 before and level 2 common parent climb two parents.
        int up = before.getLevel() - toInsert.getCommonParent().getLevel();
        Element parentElement = beforeElement;
        for (int i = 0; i < up; i++) {
            parentElement = parentElement.getParentElement();
        }
        toInsert.getLast();
        // The whole common parent is replaced by the rebuilt HTML, which leaves out toRemove and
        // adds the new elements.
        model.setOuterHTML(parentElement, insertAndRemove(model, toInsert.getCommonParent(), parentElement, toInsert, toRemove, beforeElement, forward));
        // The highlighted element is searched from the root after the rewrite and becomes the
        // focus element.
        Element leafElement = getHighlightedElement(getRootElement());
        focusElement = leafElement;
        return leafElement;
    }

    public Element nextDataElement(int pos) throws Exception {
        return successorDataElement(pos, true);
    }

    public Element previousDataElement(int pos) throws Exception {
        return successorDataElement(pos, false);
    }

    /**
     * Rebuilds parent's HTML: the new focus element gets a highlight, the old one is written
     * plain, the removed element is left out, and other non-content children are rebuilt
     * recursively. Content children are not written one by one; a leaf parent's inner HTML is
     * appended at the end instead.
     */
    protected String changeFocus(Element parent, Element remove, Element before, Element now) throws Exception {
        StringBuffer buf = new StringBuffer();
        buf.append(getModel().getStartTag(parent));
        for (int i = 0; i < parent.getElementCount(); i++) {
            Element child = parent.getElement(i);
            if (child != remove) {
                // When now cannot carry the highlight, its parent takes it.
                if (child == now || (cannotHighlight(now) && child == now.getParentElement())) {
                    VirtualElement v = getCorrespondingVirtualElement(child);
                    VirtualElement vChild = null;
                    if (v.getElementCount() > 0) {
                        vChild = v.getVirtualElement(0);
                    }
                    // A view attribute is used when the element or its first child has a component
                    // view; the view element is then set, which locks input.
                    if (DataElementViewFactory.hasElementView(v)) {
                        buf.append(getModel().getStartTag(v, HighlightAttributes.ATT_VIEW)
                                + getModel().getInnerHTML(child)
                                + getModel().getEndTag(v));
                        setViewElement(v);
                    } else if (vChild != null && DataElementViewFactory.hasElementView(vChild)) {
                        buf.append(getModel().getStartTag(v, HighlightAttributes.ATT_VIEW)
                                + getModel().getInnerHTML(child)
                                + getModel().getEndTag(v));
                        setViewElement(vChild);
                    } else {
                        buf.append(getModel().getStartTag(v, child, HighlightAttributes.ATT_EDIT)
                                + getModel().getInnerHTML(child)
                                + getModel().getEndTag(v));
                    }
                } else if (child == before) {
                    // The previous focus element is written with a plain start tag, which clears
                    // its highlight.
                    VirtualElement v = getCorrespondingVirtualElement(child);
                    buf.append(getModel().getStartTag(v, child)
                            + getModel().getInnerHTML(child)
                            + getModel().getEndTag(v));
                } else if (!getModel().isContent(child)) {
                    // Artificial paragraphs with an inline element are copied back as inline HTML.
                    if (getModel().isArtificialWithInlineElement(child)) {
                        buf.append(getModel().getInlineHTML(child));
                    } else {
                        buf.append(changeFocus(child, remove, before, now));
                    }
                }
            }
        }
        if (getModel().isLeaf(parent)) {
            buf.append(getModel().getInnerHTML(parent));
        }
        buf.append(getModel().getEndTag(parent));
        return buf.toString();
    }

    /**
     * Returns the real paragraph at newPos after the rewrite, or the unchanged section when both
     * positions fall into the same one.
     */
    public Element moveCaret(int oldPos, int newPos) throws Exception {
        Element toRemove = null;
        // Both positions are mapped to sections that can carry a highlight by climbing out of
        // artificial paragraphs with an inline element.
        Element before = getModel().getVirtualSection(oldPos);
        while (cannotHighlight(before)) {
            before = before.getParentElement();
        }
        Element now = getModel().getVirtualSection(newPos);
        while (cannotHighlight(now)) {
            now = now.getParentElement();
        }
        // Moving within the same section changes nothing.
        if (before == now) {
            return before;
        }
        // If the old position lies in another block, no previous highlight is cleared here.
        if (getVirtualBlock(before, getModel()) != this) {
            before = null;
        } else {
            Element dataBefore = getModel().getDataElement(oldPos);
            VirtualElement posVirtualElement = getCorrespondingVirtualElement(dataBefore);
            if (posVirtualElement != null) {
                // Equal positions give the same section and have already returned above, so this
                // is true or false by direction only.
                boolean forward = newPos > oldPos;
                // A non-binary element left empty and removable is replaced by its removable root,
                // which changeFocus then leaves out.
                if (!posVirtualElement.isBinary() && !hasNonDefaultData(dataBefore)
                        && canRemove(posVirtualElement, forward)) {
                    toRemove = getRemovableRoot(dataBefore, posVirtualElement, forward);
                    before = toRemove;
                }
            } else {
                // Without a virtual counterpart nothing is un-highlighted.
                before = null;
            }
        }
        // Only the smallest common parent of both elements is rebuilt.
        Element parent = getModel().getCommonParent(before, now);
        String html = changeFocus(parent, toRemove, before, now);
        getModel().setOuterHTML(parent, html);
        // The focus element is taken by offset after the rewrite rather than reusing now.
        focusElement = getModel().getRealParagraph(newPos);
        return focusElement;
    }

    public static void destroy(String page) {
        // Replaces only this static map; the per-editor caches from getVirtualBlocks live in
        // editor properties and are not cleared here.
        virtualBlocks = new HashMap<String, VirtualBlock>();
    }
    /**
     * A static map of virtual blocks by key string. It is reset by
     * {@link #destroy}.
     *
     */
    static HashMap<String, VirtualBlock> virtualBlocks = new HashMap<String, VirtualBlock>();

    public void saveComponents(CommentedUserRequest comment) {
        // Keys are sorted so components are saved in a fixed order.
        List<String> views = new ArrayList<String>(viewRegistry.keySet());
        Collections.sort(views);
        Iterator<String> i = views.iterator();
        while (i.hasNext()) {
            String key = i.next();
            Object value = viewRegistry.get(key);
            // Only ComponentDialogDialog entries are saved; each one's applet must be a
            // ComponentDialog or the cast throws.
            if (value instanceof ComponentDialogDialog) {
                ComponentDialogDialog dialog = (ComponentDialogDialog) value;
                ((ComponentDialog) dialog.getApplet()).save(comment);

            }
        }
    }
}
