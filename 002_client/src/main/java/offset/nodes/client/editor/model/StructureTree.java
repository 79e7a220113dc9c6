package offset.nodes.client.editor.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JEditorPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import offset.nodes.client.editor.Editor;
import offset.nodes.client.editor.view.StructureRenderer;
import offset.nodes.client.editor.view.UserCaretListener;

/**
 *	De boomstructuur voor de struktuur van het document
 */
public class StructureTree extends ElementTree implements UserCaretListener {

	/** Het model dat hierbij hoort. */
	EditorModel model;
	/** Algemene eigenschappen voor de editor */
	HashMap editorProperties;
	/** Moeten we gebeurtenissen uitstellen? */
	boolean deferEvents = false;
	/**
	 * Holds a document event and its type while events are deferred, for replay later.
	 */
	class DeferredEvent {
		/** Het type gebeurtenis. */
		DocumentEvent.EventType eventType;
		/** De bijbehorende documentgebeurtenis. */
		DocumentEvent event;
		/**
		 * @param type
		 * @param event
		 */
		public DeferredEvent(DocumentEvent.EventType type, DocumentEvent event) {
			this.event = event;
			this.eventType = type;
		}
		/**
		 * @return event
		 */
		public DocumentEvent getEvent() {
			return event;
		}
		/**
		 * @return eventType
		 */
		public DocumentEvent.EventType getEventType() {
			return eventType;
		}
		
	}
	/** Uitgestelde gebeurtenissen */
	LinkedList deferredEvents = null;

	public static final String ATTRIBUTE_XML = "xml";

	/**
	 * Geef het model dat bij de boomstructuur hoort.
	 * @return model
	 */
	public EditorModel getModel() {
		// The model is created lazily on first use from the current pane.
		if (model == null)
			model = new EditorModel(new DocumentContext(getPane()));
		return model;
	}

	/**
	 * Verkrijg de eigenschappen.
	 * @return editorProperties
	 */
	public HashMap getEditorProperties() {
		return editorProperties;
	}

	/**
	 * Werk caret bij (door gebruiker geplaatst).
	 */
	public void userSetCaret() {
		int pos = pane.getCaretPosition();
		// Selects the tree node for the real paragraph at the caret.
		Element element = getModel().getRealParagraph(pos);
		selectElement(element);
	}

	/**
	 * Een XML-element in de boomstructuur.
	 */
	public class XMLElement implements Element {
		/** De naam van dit element. */
		String name;
		/** Het pad naar dit element. */
		String path;
		/** De ouder van dit element. */
		Element parent = null;
		/** De attributen. */
		AttributeSet attributes = null;
		/** Is dit een blad? */
		boolean isLeaf = false;

		/**
		 * Maak de nieuwe XML-elementstrukuur.
		 * @param name Naam van het element
		 * @param path Pad naar dit element
		 * @param parent De ouder van dit element
		 * @param isLeaf Is dit een blad?
		 */
		public XMLElement(String name, String path, Element parent, boolean isLeaf) {
			this.name = name;
			this.path = path;
			this.parent = parent;
			this.attributes = new SimpleAttributeSet();
			this.isLeaf = isLeaf;
		}
		/**
		 * @see javax.swing.text.Element#getAttributes()
		 */
		public AttributeSet getAttributes() {
			return attributes;
		}
		/**
		 * @see javax.swing.text.Element#getDocument()
		 */
		public Document getDocument() {
			// This element is not backed by a document and has no children.
			return null;
		}
		/**
		 * @see javax.swing.text.Element#getElement(int)
		 */
		public Element getElement(int index) {
			return null;
		}
		/**
		 * @see javax.swing.text.Element#getElementCount()
		 */
		public int getElementCount() {
			return 0;
		}
		/**
		 * @see javax.swing.text.Element#getElementIndex(int)
		 */
		public int getElementIndex(int offset) {
			return 0;
		}
		/**
		 * @see javax.swing.text.Element#getEndOffset()
		 */
		public int getEndOffset() {
			// Offsets are borrowed from the parent; with no parent both are 0.
			if (parent != null)
				return parent.getEndOffset();
			else
				return 0;
		}
		/**
		 * @see javax.swing.text.Element#getName()
		 */
		public String getName() {
			return name;
		}
		/**
		 * @see javax.swing.text.Element#getParentElement()
		 */
		public Element getParentElement() {
			return parent;
		}
		/**
		 * @see javax.swing.text.Element#getStartOffset()
		 */
		public int getStartOffset() {
			if (parent != null)
				return parent.getStartOffset();
			else
				return 0;
		}
		/**
		 * @see javax.swing.text.Element#isLeaf()
		 */
		public boolean isLeaf() {
			return isLeaf;
		}
		// Overschreven methoden	
		/**
		 * Zijn beide elementnamen gelijk?
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		public boolean equals(Object element) {
			// Equality compares names only, so two elements with the same name and different paths
			// are equal.
			if (!(element instanceof XMLElement))
				return false;
			return name.equals(((XMLElement) element).name);
		}
		/**
		 * Geef het pad naar dit element
		 * @return path
		 */
		public String getPath() {
			return path;
		}
		/**
		 * Geeft het pad van het element.
		 * @see java.lang.Object#toString()
		 */
		public String toString() {
			return path;
		}
	}
	/** Hier bewaren we alle schema's uit dit document. */
	protected HashMap schemas = new HashMap();
	/**
	 * Maak de boomstructuurmanager.
	 * @param pane De editor waar het betrekking op heeft
	 * @param tree De bijbehorende boomstructuur
	 * @param editorProperties De eigenschappen voor de editor
	 * @param editor 
	 */
	public StructureTree(JEditorPane pane, JTree tree, final HashMap editorProperties, Editor editor) {
		super(pane, tree, editor);
		this.editorProperties = editorProperties;
		ToolTipManager.sharedInstance().registerComponent(tree);
		// Maak bijbehorende renderer	
		tree.setCellRenderer(new StructureRenderer(getModel()));	
	}

	/**
	 * Maak de boomstructuur vanaf het eerste wortelelement van het document.
	 */
	public DefaultMutableTreeNode createTree() {
		Element[] roots = pane.getDocument().getRootElements();
		// Only the first root element of the document is shown.
		DefaultMutableTreeNode root = createTree(roots[0]);
		return root;
	}

	/**
	 * Geef het element dat bij een knoop in de boomstructuur hoort.
	 * 
	 * @param node De knoop in de boomstructuur
	 * @return Het element van de knoop, of null.
	 */
	protected Element findParent(DefaultMutableTreeNode node) {
		if (node == null || node.getUserObject() == null)
			return null;
		return (Element) node.getUserObject();
	}

	/**
	 * Maak recursief de boomstructuur voor het element en zijn zichtbare kinderen.
	 * 
	 * @param element Het begin element
	 */
	protected DefaultMutableTreeNode createTree(Element element) {
		DefaultMutableTreeNode node = createPopupNode(element);
		try {
			for (int i = 0; i < element.getElementCount(); i++)
				if (!isInvisible(element.getElement(i)))
					node.add(createTree(element.getElement(i)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return node;
	}
	
	/**
	 * Kijkt of het element het laatste kindelement van zijn ouder is.
	 * @return Of het het laatste kind is of niet
	 */
	protected boolean isLastChild(Element element) {
		// Identity comparison with the parent's last child; the parent must not be null.
		return element == element.getParentElement().getElement(element.getParentElement().getElementCount() - 1);
	}
	
	/**
	 * Laat zien of het een element is dat verborgen is.
	 * 
	 * @param element Het te controleren element
	 */
	public boolean isInvisible(Element element) {
		// An implied paragraph that is its parent's only child is hidden unless it is artificial
		// with inline content.
		if (element.getName().equals(HTML.Tag.IMPLIED.toString()) &&
				element.getParentElement().getElementCount() == 1 &&
				!getModel().isArtificialWithInlineElement(element))
			return true;
		if (!element.getName().equals(HTML.Tag.CONTENT.toString())) {
			return false;
		}
		// Content elements are hidden when they are their parent's last child. Other content
		// elements stay visible only if some sibling carries a dfn attribute.
		if (isLastChild(element)) {
		    return true;
		}
		Element parent = element.getParentElement();
		for (int i = 0; i < parent.getElementCount(); i++) {
		    if (parent.getElement(i).getAttributes().getAttribute(HTML.Tag.DFN) != null) {
		        return false;
		    }
		}
		return true;
	}

	/**
	 * Als het document gewijzigd wordt, dan moet de boomstructuur worden aangepast.
	 * We veronderstellen dat de structuur altijd gelijk moet zijn. Oftewel
	 * recursief moet werken.
	 * 
	 * @param type Wijziging, invoeging, verwijdering
	 * @param parentNode De ouderknooppunt
	 * @param parentElement Het ouderelement in de editor
	 */
	public void updateTree(DocumentEvent.EventType type, DefaultMutableTreeNode parentNode,
			Element parentElement) {
		if (parentNode.getChildCount() == 0) {
			if (parentElement.getElementCount() > 0) {
				for (int e = 0; e < parentElement.getElementCount(); e++) {
					Element childElement = parentElement.getElement(e);
					if (isInvisible(childElement)) {
						continue;
					} else {
						((DefaultTreeModel) tree.getModel())
							.insertNodeInto(
								createPopupNode(parentElement.getElement(e)),
									parentNode,
									parentNode.getChildCount());
					}
				}
			}
			return;
		}
		DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) parentNode
				.getFirstChild();
		int e = 0;
		int n = 0;
		// The existing child nodes and the element's visible children are walked side by side. e
		// indexes elements, n indexes nodes.
		while (childNode != null) {
			// Once the elements run out, every remaining node is removed.
			if (parentElement.getElementCount() < e + 1) {
				/* 
				 * Knoop is verwijderd
				 */
				DefaultMutableTreeNode oldNode = childNode;
				childNode = childNode.getNextSibling();
				((DefaultTreeModel) tree.getModel()).removeNodeFromParent(oldNode);
				continue;
			}
			/*
			 * Ophalen van de juiste gegevens
			 */
			Element childElement = parentElement.getElement(e);
			if (isInvisible(childElement)) {
				// Sla onzichtbare elementen over
				e++;
				continue;
			}
			// An element with the same name is swapped in place. Otherwise the event type decides
			// whether a node is inserted or the old one removed.
			if (childNode.getUserObject() != childElement) {
				Element before =  (Element) childNode.getUserObject(); 
				if (before.getName().equals(childElement.getName()))
					childNode.setUserObject(childElement);
				else if (type == DocumentEvent.EventType.INSERT) {
					// Het gaat om een invoeging
					DefaultMutableTreeNode newNode = createTree(childElement);
					((DefaultTreeModel) tree.getModel()).insertNodeInto(newNode, parentNode,
						n);
					// Vervolgens
					e++; n++;
					continue;
				} else if (type == DocumentEvent.EventType.REMOVE) {
					DefaultMutableTreeNode oldNode = childNode;
					childNode = childNode.getNextSibling();
					((DefaultTreeModel) tree.getModel()).removeNodeFromParent(oldNode);
					continue;
				}
			}
			updateTree(type, childNode, childElement);
			e++; n++;
			childNode = childNode.getNextSibling();
		}
		// En de laatste
		while (e < parentElement.getElementCount()) {
			Element childElement = parentElement.getElement(e);
			if (isInvisible(childElement)) {
				// Sla onzichtbare elementen over
				e++;
				continue;
			}
			// Invoegen in de boomstructuur
			DefaultMutableTreeNode newNode = createTree(childElement);
			((DefaultTreeModel) tree.getModel()).insertNodeInto(newNode, parentNode,
				n);
			n++;e++;
		}
		refresh();
	}
	
	
	public void updateTree(DocumentEvent.EventType type, DocumentEvent e) {
		// Single-character edits that are not element edits leave the structure unchanged and are
		// skipped.
		if (e.getLength() == 1 && e.toString().indexOf("ElementEdit") < 0)
			return;
		// Vergelijk de bestaande boom met een nieuw opgebouwde boom
		DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) tree.getModel().getRoot();
		Element rootElement = pane.getDocument().getRootElements()[0]; 
		// Controleer deze recursief na
		DefaultMutableTreeNode newRootNode = createTree(rootElement);
		updateTree(type, rootNode, newRootNode);
	}

	public void changedUpdate(DocumentEvent e) {
		if (deferEvents) {
			deferredEvents.add(new DeferredEvent(DocumentEvent.EventType.CHANGE, e));
			return;
		}
		updateTree(DocumentEvent.EventType.CHANGE, e);
	}

	public void insertUpdate(DocumentEvent e) {
		if (deferEvents) {
			deferredEvents.add(new DeferredEvent(DocumentEvent.EventType.INSERT, e));
			return;
		}
		updateTree(DocumentEvent.EventType.INSERT, e);
	}

	public void removeUpdate(DocumentEvent e) {
		if (deferEvents) {
			deferredEvents.add(new DeferredEvent(DocumentEvent.EventType.REMOVE, e));
			return;
		}
		updateTree(DocumentEvent.EventType.REMOVE, e);
	}

	/**
	 * Start met het standaardgedrag of sla berichten daarover op.
	 * @param defer Moeten we de documenttypewijzigingen opslaan?
	 */
	public void ignoreEvents(boolean defer) {
		// Calling with defer true while not deferring starts a fresh queue. Calling it while
		// deferring first replays the queued events in order and drops the queue.
		if (!deferEvents)
			// Maak ze nu leeg...
			deferredEvents = new LinkedList();
		else {
			// Verwerk de uitgestelde berichten
			for (Iterator it = deferredEvents.iterator(); it.hasNext();) {
				DeferredEvent event = (DeferredEvent) it.next();
				updateTree(event.getEventType(), event.getEvent());
			}
			deferredEvents = null;
		}
		// Zet dit...
		deferEvents = defer;
	}
}
