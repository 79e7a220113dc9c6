/*
 * Builds HTML anchor markup for hyperlinks in an editable Swing HTML document and swaps it in for
 * the paragraph that holds the selected range; it also reads data anchors back into
 * DataHyperlinkInfo. Data links point at REPOSITORY_URL with a ref parameter plus optional vref,
 * transition and contentType parameters, and can carry n-data, n-edit and n-view attributes.
 * getDataHyperlinkInfo parses those same parameters and attributes, so writer and reader must
 * change together. Whether the template is a workflow is asked of the server once and then cached
 * in the editor's property map under "workflowProperties".
 */
package offset.nodes.client.veditor.model;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

import offset.nodes.client.editor.Editor;
import offset.nodes.client.editor.model.DocumentContext;
import offset.nodes.client.editor.model.HyperlinkModel;
import offset.nodes.client.editor.model.Range;
import offset.nodes.client.editor.model.messages.GetWorkflowTransitions;
import offset.nodes.client.editor.view.hyperlink.DataHyperlinkInfo;
import offset.nodes.client.editor.view.hyperlink.ExternalHyperlinkInfo;
import offset.nodes.client.editor.view.hyperlink.InternalHyperlinkInfo;
import offset.nodes.client.model.HttpUtils;
import offset.nodes.client.model.ServerModel;
import offset.nodes.client.veditor.view.ev.NodeFromTypeChooser;
import offset.nodes.client.veditor.view.ev.NodeToTypeChooser;

public class VirtualHyperlinkModel extends HyperlinkModel {
	public static final String NODE_REFERENCE = "reference";
	public static final String DATA_REFERENCE = "ref";
	public static final String TEMPLATE_REFERENCE = "vref";
	public static final String VIEW_SELECT_NODE_FROM_THIS = NodeFromTypeChooser.class.getName();
	public static final String VIEW_SELECT_NODE_TO_THIS = NodeToTypeChooser.class.getName();
	public static final String REPOSITORY_URL = "/nodes/registry";
	/**
	 * Built from the same context and editor properties as this model, and used only to find the
	 * node type that encloses a link element.
	 */
	DataModel dataModel = null;

	public VirtualHyperlinkModel(DocumentContext context, Editor editor) {
		super(context, editor);
		dataModel = new DataModel(context, editor.getProperties());
	}

	/**
	 * Cached server answer saying whether the template is a workflow, with its transition names;
	 * transitions stay null when it is not a workflow.
	 */
	class WorkflowProperties {
		boolean workflow;
		String[] transitions;

		public WorkflowProperties(boolean workflow) {
			this.workflow = workflow;
		}

		public String[] getTransitions() {
			return transitions;
		}

		public void setTransitions(String[] transitions) {
			this.transitions = transitions;
		}

		public boolean isWorkflow() {
			return workflow;
		}

		public void setWorkflow(boolean workflow) {
			this.workflow = workflow;
		}
	}

	/**
	 * On the first call this sends a GetWorkflowTransitions request for the "templatePath"
	 * property to the server named by "uploadTo", and stores the result. A null transition list
	 * marks the document as not a workflow. Later calls return the stored object and make no
	 * request, and a missing or malformed "uploadTo" makes the first call throw.
	 */
	protected WorkflowProperties getWorkflowProperties() throws Exception {
		WorkflowProperties workflowProperties = (WorkflowProperties) getEditor().getProperties().get("workflowProperties");
		if (workflowProperties == null) {
			String templatePath = (String) getEditor().getProperties().get("templatePath");
			String serverUrl = (String) getEditor().getProperties().get("uploadTo");
			ServerModel serverModel = new ServerModel(new URL(serverUrl));
			GetWorkflowTransitions.Request request = new GetWorkflowTransitions.Request();
			request.setTemplateNodePath(templatePath);
			GetWorkflowTransitions.Response response = (GetWorkflowTransitions.Response) serverModel.sendRequest(request);
			if (response.getTransitions() == null) {
				workflowProperties = new WorkflowProperties(false);
			} else {
				workflowProperties = new WorkflowProperties(true);
				workflowProperties.setTransitions(response.getTransitions());
			}
			getEditor().getProperties().put("workflowProperties", workflowProperties);
		}
		return workflowProperties;
	}

	public boolean isWorkflowDocument() throws Exception {
		return getWorkflowProperties().isWorkflow();
	}

	/**
	 * Returns null for a document that is not a workflow, and otherwise the cached transition
	 * names.
	 */
	public String[] getWorkflowTransitions() throws Exception {
		if (!isWorkflowDocument())
			return null;
		return getWorkflowProperties().getTransitions();
	}

	public void insertDataHyperlink(Range range, DataHyperlinkInfo parameters, String data) throws Exception {
		Element e = getRealParagraph(range.getStartOffset());
		// The range must start and end in the same paragraph; otherwise nothing is changed.
		if (getRealParagraph(range.getEndOffset()) != e)
			return;
		String reference = "";
		String viewType = "";
		// add a virtual template reference or a workflow transition
		if (parameters.getContentType().equals("virtual")
		    && parameters.getVirtualPageTemplateUUID() != null
		    && parameters.getVirtualPageTemplateUUID().length() > 0) {
			reference = "&vref=" + parameters.getVirtualPageTemplateUUID();
			viewType = "&contentType=virtual";
		} else if (parameters.getContentType().equals("workflow")) {
			if (parameters.getWorkflowTransition() != null && parameters.getWorkflowTransition().length() > 0) {
				reference = "&transition=" + URLEncoder.encode(parameters.getWorkflowTransition(), "UTF-8") + "&";
			}
			viewType = "&contentType=workflow";
		}
		// n-edit and n-view are only written when a node is being selected. Reference type 2 picks
		// the NodeToTypeChooser view, and any other type picks NodeFromTypeChooser. The data
		// argument goes into n-data as given.
		String hyperlinkAttributes =
		    "" + HTML.Attribute.HREF.toString() + "=\"" + REPOSITORY_URL + "?" + DATA_REFERENCE + "={../@jcr:uuid}" + reference + viewType + "\" "
		        + "n-data" + "=" + "\"" + data + "\" "
		        + (parameters.isSelectNode() ? ("n-edit" + "=\"true\" " + (parameters.getReferenceType() == 2 ? ("n-view" + "=\"" + VIEW_SELECT_NODE_TO_THIS + "\" ") : ("n-view" + "=\"" + VIEW_SELECT_NODE_FROM_THIS + "\" "))) : "");
		// The link text comes from the document with & and < escaped, so it is read back as text
		// and not as markup.
		String hyperlink = "<" + HTML.Tag.A.toString() + " " + hyperlinkAttributes + ">" + getDocument().getText(
		    range.getStartOffset(),
		    range.getEndOffset() - range.getStartOffset()).replace("&", "&amp;").replace("<", "&lt;") + "</" + HTML.Tag.A.toString() + ">";
		// The whole paragraph is rebuilt as its start tag, the text before the range, the anchor,
		// the text after the range and its end tag.
		String html =
		    getStartTag(e)
		        + (getDocument().getText(e.getStartOffset(), range.getStartOffset() - e.getStartOffset()).replace("&", "&amp;").replace("<", "&lt;")) + hyperlink
		        + (getDocument().getText(range.getEndOffset(), e.getEndOffset() - range.getEndOffset()).replace("&", "&amp;").replace("<", "&lt;")) + getEndTag(e);
		// wrap the paragraph with the secondary root information
		// findSecondaryRoot returns null when the paragraph lies in no "/secondary" tree, and
		// then only the paragraph is replaced.
		Element root = parameters.isSelectNode() ? findSecondaryRoot(e) : null;
		if (root != null) {
			StringBuffer buf = new StringBuffer();
			// Copies the secondary root's attributes so the rewritten root keeps them. For
			// reference type 3 it also adds an n-primary-reference placeholder.
			SimpleAttributeSet atts = new SimpleAttributeSet(root.getAttributes());
			if (parameters.getReferenceType() == 3) {
				atts.addAttribute("n-primary-reference", "{@jcr:uuid}");
			}
			// mark the root as explicitly edited
			buf.append(getStartTag(atts, "n-edit" + "=\"explicit\""));
			// replace the appropriate child with the new paragraph with the hyperlink
			buf.append(addInnerHtmlAndSubstitute(root, e, html));
			buf.append(getEndTag(root));
			html = buf.toString();
			// From here on the whole secondary root is replaced instead of the paragraph, so that
			// its new n-edit marker is stored too.
			e = root;
		}
		setOuterHTML(e, html);
	}

	/**
	 * Serializes each direct child of root in order and uses substituteText in place of the child
	 * that is identical to substitute. Only direct children are compared.
	 */
	protected String addInnerHtmlAndSubstitute(Element root, Element substitute, String substituteText) throws BadLocationException, IOException {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < root.getElementCount(); i++) {
			if (root.getElement(i) == substitute) {
				buf.append(substituteText);
			} else {
				buf.append(getOuterHTML(root.getElement(i)));
			}
		}
		return buf.toString();
	}

	/**
	 * Walks up from e to the nearest element, e itself included, that defines n-schema. It returns
	 * that element only if its n-data starts with "/secondary". The search stops at the first such
	 * entity, so a secondary root further up is not reached.
	 */
	protected Element findSecondaryRoot(Element e) {
		// find first node entity
		while (e != null && e.getAttributes().isDefined("n-schema") == false)
			e = e.getParentElement();
		// check root of secondary tree
		if (e != null && e.getAttributes().isDefined("n-schema")
		    && ((String) e.getAttributes().getAttribute("n-data")).startsWith("/secondary")) {
			return e;
		}
		return null;
	}

	/**
	 * Works like insertDataHyperlink, but the ref is the literal target uuid, contentType is
	 * always virtual, and vref is added whenever the template uuid is non-null, even if it is
	 * empty.
	 */
	public void insertDirectDataHyperlink(Range range, DataHyperlinkInfo parameters) throws Exception {
		Element e = getRealParagraph(range.getStartOffset());
		if (getRealParagraph(range.getEndOffset()) != e)
			return;
		String hyperlink =
		    "<"
		        + HTML.Tag.A.toString()
		        + " "
		        + HTML.Attribute.HREF.toString()
		        + "=\""
		        + REPOSITORY_URL
		        + "?"
		        + DATA_REFERENCE
		        + "="
		        + parameters.getTargetUuid()
		        + (parameters.getVirtualPageTemplateUUID() != null ? "&" + TEMPLATE_REFERENCE + "=" + parameters.getVirtualPageTemplateUUID() : "")
		        + "&contentType=virtual\">"
		        + getDocument().getText(range.getStartOffset(), range.getEndOffset() - range.getStartOffset()).replace("&", "&amp;").replace("<", "&lt;") + "</"
		        + HTML.Tag.A.toString() + ">";
		String html =
		    getStartTag(e)
		        + (getDocument().getText(e.getStartOffset(), range.getStartOffset() - e.getStartOffset()).replace("&", "&amp;").replace("<", "&lt;")) + hyperlink
		        + (getDocument().getText(range.getEndOffset(), e.getEndOffset() - range.getEndOffset()).replace("&", "&amp;").replace("<", "&lt;")) + getEndTag(e);
		setOuterHTML(e, html);
	}

	/**
	 * Takes the text after the first "?", splits it on "&" and then on "=". Pieces without a key
	 * and a value are dropped, a value is cut at any further "=", and a repeated key keeps its
	 * last value. Values are not decoded here. Example: "/nodes/registry?ref=abc&vref=T" gives
	 * {ref=abc, vref=T}.
	 */
	protected HashMap<String, String> getParameters(String parameterString) {
		HashMap<String, String> result = new HashMap<String, String>();
		int start = parameterString.indexOf("?");
		if (start < 0)
			return result;
		parameterString = parameterString.substring(start + 1);
		String[] parameters = parameterString.split("&");
		for (int i = 0; i < parameters.length; i++) {
			String[] pair = parameters[i].split("=");
			if (pair.length >= 2) {
				result.put(pair[0], pair[1]);
			}
		}
		return result;
	}

	public String getParentNodeType(Element e) {
		return dataModel.getParentNodeType(e);
	}

	/**
	 * Determine the hyperlink information assigned to a hyperlink element.
	 * 
	 * A viewer attribute indicates that the link is selecting a node.
	 * 
	 * Otherwise, the absence of a secondary root stipulates that the link should merely reference a
	 * certain data node.
	 */
	public DataHyperlinkInfo getDataHyperlinkInfo(Element e) throws UnsupportedEncodingException {
		AttributeSet hyperlinkAttributes = (AttributeSet) e.getAttributes().getAttribute(HTML.Tag.A);
		if (hyperlinkAttributes == null)
			return null;
		String href = (String) hyperlinkAttributes.getAttribute(HTML.Attribute.HREF);
		if (href == null)
			return null;
		// This is a substring test, so any href containing "ref" passes, including ones built with
		// "reference" or "vref".
		if (href.indexOf(DATA_REFERENCE) < 0)
			return null;
		HashMap<String, String> parameters = getParameters(href);
		DataHyperlinkInfo result = new DataHyperlinkInfo();
		/* handle the content type */
		if (parameters.get("contentType") != null) {
			result.setContentType(parameters.get("contentType"));
		}
		/* retrieve a virtual template reference, if present */
		if (parameters.get(TEMPLATE_REFERENCE) != null) {
			// When vref is present it takes precedence, and the transition is only read without
			// it. The transition is URL-decoded to undo the encoding done in insertDataHyperlink.
			result.setVirtualPageTemplateUUID(parameters.get(TEMPLATE_REFERENCE));
		} else if (parameters.get("transition") != null) {
			result.setWorkflowTransition(URLDecoder.decode(parameters.get("transition"), "UTF-8"));
		}
		// handle the name property
		String nameProperty = (String) hyperlinkAttributes.getAttribute("n-data");
		if (nameProperty != null) {
			// only take the name portion of n-data attribute
			int index = nameProperty.lastIndexOf("/");
			if (index > 0) {
				nameProperty = nameProperty.substring(index + 1);
			}
			// drop the attribute designator
			if (nameProperty.startsWith("@")) {
				nameProperty = nameProperty.substring(1);
			}
		}
		result.setNameProperty(nameProperty);
		// handle the node type prefix name
		String nodeTypeName = getParentNodeType(e);
		result.setNodeTypePrefixName(nodeTypeName);
		// determine the reference type from the viewer or the secondary root
		if (hyperlinkAttributes.isDefined("n-view")) {
			String viewer = (String) hyperlinkAttributes.getAttribute("n-view");
			if (viewer.equals(VIEW_SELECT_NODE_FROM_THIS)) {
				result.setReferenceType(3);
			} else {
				result.setReferenceType(2);
			}
			result.setSelectNode(true);
		} else {
			Element secondaryRoot = findSecondaryRoot(e);
			if (secondaryRoot == null) {
				result.setReferenceType(1);
			} else {
				result.setReferenceType(2);
			}
			result.setSelectNode(false);
		}
		return result;
	}

	@Override
	public void insertInternalHyperlink(Range range, InternalHyperlinkInfo info) throws Exception {
		Element e = getRealParagraph(range.getStartOffset());
		if (getRealParagraph(range.getEndOffset()) != e)
			return;
		e = getParagraphWithNoImpliedSiblings(e);
		String hyperlink = null;
		String hrefValue = "";
		if (info.getReference() != null) {
			hrefValue = REPOSITORY_URL + "?" + NODE_REFERENCE + "=" + info.getReference();
		} else {
			hrefValue = REPOSITORY_URL + info.getPath();
		}
		if (info.getValueProperty() != null && info.getValueProperty().length() > 0) {
			hrefValue = HttpUtils.addParameter(hrefValue, "propertyName", info.getValueProperty());
		}
		if (info.getReference() != null) {
			hyperlink =
			    "<" + HTML.Tag.A.toString() + " " + HTML.Attribute.HREF.toString() + "=\"" + hrefValue + "\">" + info.getValue()
			        + "</" + HTML.Tag.A.toString() + ">";
		} else {
			hyperlink =
			    "<" + HTML.Tag.A.toString() + " " + HTML.Attribute.HREF.toString() + "=\"" + hrefValue
			        + "\">" + info.getValue() + "</" + HTML.Tag.A.toString() + ">";
		}
		String html = substituteRange(e, hyperlink, range.getStartOffset(), range.getEndOffset());
		setOuterHTML(e, html);
	}

	@Override
	public void insertExternalHyperlink(Range range, ExternalHyperlinkInfo info) throws Exception {
		Element e = getRealParagraph(range.getStartOffset());
		if (getRealParagraph(range.getEndOffset()) != e)
			return;
		String hyperlink =
		    "<" + HTML.Tag.A.toString() + " " + HTML.Attribute.HREF.toString() + "=\"" + info.getUrl() + "\">" + info.getText()
		        + "</" + HTML.Tag.A.toString() + ">";
		String html = substituteRange(e, hyperlink, range.getStartOffset(), range.getEndOffset());
		setOuterHTML(e, html);
	}
}
