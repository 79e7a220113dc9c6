/*
 * Turns a Swing tree of template model objects into nested element events that a
 * PrintDocumentHandler writes into a Swing text Document. printNode walks the tree depth-first: it
 * opens an element for each node, recurses into the children, then closes the node's element
 * through printEnd. A TemplateNode opens an element named after the template. Each
 * AbstractTemplateNode opens a wrapper element and then a complete nodes:representation child; the
 * wrapper stays open so that child template nodes nest inside it. startElement, endElement,
 * characters, addAttribute and toPrefixName come from AbstractTreeDefinitionWriter.
 */
package offset.nodes.client.vdialog.model.template;

import javax.swing.text.Document;
import javax.swing.tree.DefaultMutableTreeNode;

import offset.nodes.client.model.StringArrayConverter;
import offset.nodes.client.model.TreeNodeUserObject;
import offset.nodes.client.vdialog.model.PrintDocumentHandler;
import offset.nodes.client.virtual.model.jcr.QName;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class TemplateDefinitionWriter extends AbstractTreeDefinitionWriter {

	public TemplateDefinitionWriter(Document d) {
		super( new PrintDocumentHandler( d));
	}

	/**
	 * Child elements are written between the node's start and its end, so output nesting mirrors
	 * tree nesting. printEnd runs only for user objects that are TreeNodeUserObject, so other
	 * objects write no closing element.
	 */
	protected void printNode(DefaultMutableTreeNode node) throws Exception {
		Object userObject = node.getUserObject();
		Object parentObject = null;
		if (node.getParent() != null) {
			parentObject = ((DefaultMutableTreeNode) node.getParent())
					.getUserObject();
		}

		if (userObject instanceof AbstractTemplateNode) {
			printStartTemplateNode(parentObject, (AbstractTemplateNode) userObject);
		}
		else if (userObject instanceof TemplateNode) {
			printStartTemplate(node, (TemplateNode) userObject);
		}

		for (int i = 0; i < node.getChildCount(); i++) {
			printNode((DefaultMutableTreeNode) node.getChildAt(i));
		}

		if (userObject instanceof TreeNodeUserObject) {
			printEnd(parentObject, (TreeNodeUserObject) userObject);
		}
	}

	/**
	 * Writes the wrapper start tag and the whole representation element, and leaves the wrapper
	 * open for printEnd. The wrapper carries the template node's own uuid and queries; the
	 * representation carries the node type and the representation uuid.
	 */
	protected void printStartTemplateNode(Object parentObject,
			AbstractTemplateNode node) throws Exception {
		AttributesImpl atts = new AttributesImpl();
		addAttribute(atts, "jcr:primaryType", "nodes:templateNode");
		addAttribute(atts, "jcr:mixinTypes","mix:versionable");

		if (node.getUuid() != null) {
			addAttribute(atts, "jcr:uuid", node.getUuid());
		}

		if (node.getQuery() != null) {
			addAttribute(atts, "nodes:primaryQuery", node.getQuery());
		}

		// Relies on a node of type nodes:virtualPage being a PageNode; any other class with that
		// type fails at the cast.
		if (node.getType().equals("nodes:virtualPage")) {
			if (((PageNode) node).getPage() != null) {
				String[] secondaryQueries = ((PageNode) node).getPage()
						.getSecondaryQueries();
				if (secondaryQueries != null && secondaryQueries.length > 0) {
					StringArrayConverter sa = new StringArrayConverter(
							secondaryQueries);
					// All secondary queries are packed into this single attribute by
					// StringArrayConverter, and the attribute is left out when there are none.
					addAttribute(atts, "nodes:secondaryQuery", sa.toString());
				}
			}
		}

		// The wrapper name depends only on the parent's type and must match the name printEnd
		// computes for the same node, or start and end tags would not pair.
		String name = null;
		if (parentObject instanceof TemplateNode) {
			name = "nodes:root";
		}
		else if (parentObject instanceof AbstractTemplateNode) {
			name = "nodes:templateNodeChild";
		}
		startElement(name, atts);// parent

		atts = new AttributesImpl();
		if (node.getType() != null) {
			addAttribute(atts, "jcr:primaryType", node.getType());
		}

		if (node instanceof PageNode) {
		}

		if (node.getNodeType() != null) {
			QName nodeType = node.getNodeType().getName();
			addAttribute(atts, "nodes:nodeType", toPrefixName(nodeType));
		}

		if (node instanceof PathNode) {
			PathNode pathNode = (PathNode) node;
			if (pathNode.getName() != null && pathNode.getName().length() > 0) {
				addAttribute(atts, "nodes:name", pathNode.getName());
			}

			if (pathNode.getNameProperty() != null) {
				addAttribute(atts, "nodes:nameProperty", pathNode
						.getNameProperty());
			}

			// This uuid belongs to the representation element, separate from the wrapper uuid
			// added above.
			if (pathNode.getRepresentationUuid() != null) {
				addAttribute(atts, "jcr:uuid", pathNode
						.getRepresentationUuid());
			}
		}
		else if (node instanceof TemplateReferenceNode) {
			TemplateReferenceNode referenceNode = (TemplateReferenceNode) node;
			if (referenceNode.getTemplatePath() != null) {
				addAttribute(atts, "nodes:reference", referenceNode
						.getTemplatePath());
			}
			if (referenceNode.getRepresentationUuid() != null) {
				addAttribute(atts, "jcr:uuid", referenceNode
						.getRepresentationUuid());
			}
		}

		addAttribute(atts, "jcr:mixinTypes","mix:versionable");

		startElement("nodes:representation", atts);// representation

		// add page attributes; a page not edited yet (no sample HTML) has no files to write
		if (node.getType().equals("nodes:virtualPage")) {
			if (((PageNode) node).getPage() != null && ((PageNode) node).getPage().getSampleHtml() != null) {
				PageNode page = (PageNode) node;

				// sample html
				atts = new AttributesImpl();
				// Each page file becomes an nt:file element whose text content is the file body.
				addAttribute(atts, "jcr:primaryType", "nt:file");
				addAttribute(atts, "jcr:mixinTypes","mix:versionable");
				
				if (page.getSampleUuid() != null) {
					addAttribute(atts, "jcr:uuid", page.getSampleUuid());
				}
				startElement("nodes:sample", atts);// sample
				// The stylesheet and editor stylesheet are not null-checked, so a page with a
				// sample but missing either of them throws here, unlike the optional CSS below.
				characters(page.getPage().getSampleHtml().toCharArray(), 0,
						page.getPage().getSampleHtml().length());
				endElement("nodes:sample");// sample

				// xslt
				atts = new AttributesImpl();

				addAttribute(atts, "jcr:primaryType", "nt:file");
				addAttribute(atts, "jcr:mixinTypes","mix:versionable");
				
				if (page.getTransformationUuid() != null) {
					addAttribute(atts, "jcr:uuid", page
							.getTransformationUuid());
				}
				startElement("nodes:transformation", atts); // transformation
				characters(page.getPage().getStyleSheet().toCharArray(), 0,
						page.getPage().getStyleSheet().length());

				endElement("nodes:transformation");// transformation

				// xslt for editor
				atts = new AttributesImpl();

				// Unlike the sample and transformation elements, the editor transformation element
				// gets no mix:versionable mixin.
				addAttribute(atts, "jcr:primaryType", "nt:file");
				if (page.getEditorTransformationUuid() != null) {
					addAttribute(atts, "jcr:uuid", page
							.getEditorTransformationUuid());
				}
				startElement("nodes:editorTransformation", atts); // editor transformation
				characters(page.getPage().getEditorStyleSheet().toCharArray(),
						0, page.getPage().getEditorStyleSheet().length());

				endElement("nodes:editorTransformation");// editor transformation

				// CSS is optional: it is written as an nt:unstructured element with contentType
				// css that holds an nt:file body child.
				if (page.getPage().getCascadingStyleSheet() != null) {
					// css
					atts = new AttributesImpl();
					addAttribute(atts, "jcr:primaryType", "nt:unstructured");
					addAttribute(atts, "jcr:mixinTypes","mix:versionable");
					addAttribute(atts, "nodes:contentType", "css");
					
					if (page.getCssUuid() != null) {
						addAttribute(atts, "jcr:uuid", page.getCssUuid());
					}
					startElement("nodes:styleSheet", atts);// stylesheet
					atts = new AttributesImpl();
					addAttribute(atts, "jcr:primaryType", "nt:file");
					addAttribute(atts, "jcr:mixinTypes","mix:versionable");
					
					if (page.getCssBodyUuid() != null) {
						addAttribute(atts, "jcr:uuid", page.getCssBodyUuid());
					}
					startElement("nodes:body", atts);// body
					characters(page.getPage().getCascadingStyleSheet()
							.toCharArray(), 0, page.getPage()
							.getCascadingStyleSheet().length());
					endElement("nodes:body");// body
					endElement("nodes:styleSheet");// stylesheet
				}

			}
		}
		
		// Only the representation closes here; the wrapper opened above stays open until printEnd
		// runs after the children.
		endElement("nodes:representation");
	}

	/**
	 * Recomputes the name used in the matching start call. A TemplateNode at the tree root (no
	 * parent) closes the element named after the template, which printStartTemplate opened.
	 */
	protected void printEnd(Object parentObject, TreeNodeUserObject node)
			throws SAXException {

		String name = null;
		if (parentObject instanceof TemplateNode) {
			name = "nodes:root";
		}
		else if (parentObject instanceof AbstractTemplateNode) {
			name = "nodes:templateNodeChild";
		}
		else if (parentObject == null) {
			if (node instanceof TemplateNode) {
				name = ((TemplateNode) node).getName();
			}
		}

		endElement(name);
	}
	
	/**
	 * Takes the node type from the first child's template node, which is taken to be the
	 * template's root representation. It returns null when the template has no children or that
	 * child carries no user object.
	 */
	protected String findRootNodeType( DefaultMutableTreeNode node) throws Exception {
		
		if( node.getChildCount() == 0) {
			return null;
		}
		
		DefaultMutableTreeNode representation = (DefaultMutableTreeNode) node.getChildAt(0);
		
		if( representation.getUserObject() == null) {
			return null;
		}
		
		return toPrefixName( ((AbstractTemplateNode)representation.getUserObject()).getNodeType().getName());
	}

	/**
	 * Opens the template element under the template's own name and repeats that name in
	 * nodes:name; the element is closed later by printEnd.
	 */
	protected void printStartTemplate(DefaultMutableTreeNode template, TemplateNode node) throws Exception {
		AttributesImpl atts = new AttributesImpl();
		addAttribute(atts, "jcr:mixinTypes","mix:versionable");
		if (node.getType() != null) {
			addAttribute(atts, "jcr:primaryType", node.getType());
		}

		if (node.getUuid() != null) {
			addAttribute(atts, "jcr:uuid", node.getUuid());
		}
		
		String rootNodeType = findRootNodeType( template);
		if( rootNodeType != null) {
			addAttribute(atts, "nodes:nodeType", rootNodeType);
		}

		addAttribute(atts, "nodes:name", node.getName());

		startElement(node.getName(), atts);

	}

}
