package offset.nodes.client.editor.model;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import offset.nodes.client.editor.view.SchemaRenderer;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Builds a Swing tree from an XML schema read by SAX. Only elements whose qualified name ends in
 * ":element" become nodes.
 */
public class SchemaTree {
	/** De wortel van de boomstructuur. */
	DefaultMutableTreeNode root = null;

	/**
	 * Maak de boomstructuur op.
	 * 
	 * @param in
	 *            De invoerstroom van waaruit we kunnen parseren
	 * @param tree
	 *            De boom die het schema toont
	 */
	public SchemaTree(InputStream in, JTree tree) throws Exception {
		createTree(in, tree);
		tree.setCellRenderer(new SchemaRenderer());
	}

	/**
	 * Maak de boomstructuur op.
	 * 
	 * @param in
	 *            De invoerstroom van waaruit we kunnen parseren
	 * @param tree
	 *            De boom die het schema toont
	 */
	public void createTree(InputStream in, JTree tree) throws IOException,
			SAXException, ParserConfigurationException {
		// Open de factory die de parse maakt
		SchemaHandler handler = new SchemaHandler();
		// External general and parameter entities and the external DTD are turned off before
		// parsing, so the parser does not fetch or read content outside the stream.
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser()
				.getXMLReader();
		// Geen externe entiteiten laden
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		reader.setContentHandler(handler);
		// The handler fills in its root while parsing, so the root can only be read after parse
		// returns.
		reader.parse(new InputSource(in));
		root = handler.getRoot();
		DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
		model.setRoot(root);
	}

	/**
	 * The root of the tree, whose user object is the first top-level SchemaElement.
	 * 
	 * @return the root node, or null if the schema has no element
	 */
	public DefaultMutableTreeNode getRoot() {
		return root;
	}

	/**
	 * maxOccurs and minOccurs default to 1 when the attribute is absent; UNBOUNDED, -1, stands for
	 * "unbounded".
	 */
	public class SchemaElement {
		/** De naam van het element. */
		String name;
		/** Het genormaliseerde pad. */
		String path;
		/** Het maximum aantal voorkomens. */
		int maxOccurs = 1;
		/** Het minimum aantal voorkomens. */
		int minOccurs = 1;
		/** Het maximum [UNBOUNDED] waarde. */
		public static final int UNBOUNDED = -1;

		/**
		 * Maak het XML-schema.
		 * 
		 * @param name
		 *            De naam van het element
		 */
		public SchemaElement(String name) {
			this.name = name;
		}

		/**
		 * Geeft het maximale aantal voorkomens. <br />
		 * Soms is dit een waarde UNBOUNDED
		 * 
		 * @return Het maximale aantal voorkomens.
		 */
		public int getMaxOccurs() {
			return maxOccurs;
		}

		/**
		 * Geef het maximale aantal voorkomens.
		 * 
		 * @param maxOccurs
		 *            Het maximale aantal voorkomens
		 */
		public void setMaxOccurs(int maxOccurs) {
			this.maxOccurs = maxOccurs;
		}

		/**
		 * Geeft het minimale aantal voorkomens.
		 * 
		 * @return Het minimale aantal voorkomens.
		 */
		public int getMinOccurs() {
			return minOccurs;
		}

		/**
		 * Geef het minimale aantal voorkomens.
		 * 
		 * @param minOccurs
		 *            Het minimale aantal voorkomens
		 */
		public void setMinOccurs(int minOccurs) {
			this.minOccurs = minOccurs;
		}

		/**
		 * Geeft de naam terug.
		 * 
		 * @return De naam van het element.
		 */
		public String getName() {
			return name;
		}

		/**
		 * Geef hiermee de naam.
		 * 
		 * @param name
		 *            De argument om de naam te bepalen.
		 */
		public void setName(String name) {
			this.name = name;
		}

		/**
		 * Geef het pad van dit element binnen het schema.
		 * 
		 * @return Het pad van dit element, opgebouwd uit de namen van de
		 *         omgevende elementen.
		 */
		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public String toString() {
			return name;
		}
	}

	/**
	 * Deze class verzorgt de parsing en het bijbehorende boommodel.
	 */
	class SchemaHandler extends DummyContentHandler implements ContentHandler {
		/** De stapel van de huidige elementen. */
		protected Stack current = new Stack();
		DefaultMutableTreeNode root = null;

		/**
		 * Deze methode verzorgt de verwerking van einde tags.
		 * 
		 * @param uri
		 *            De URI van waar het element komt. Geef door als "" bij
		 *            geen naamruimten
		 * @param localName
		 *            De naam van het element met verwijdering van de naamruimte
		 *            (als namespaces gebruikt worden). Geef door als "" bij
		 *            geen naamruimten
		 * @param qName
		 *            Het element inclusief eventuele naamruimte (als
		 *            namespaces gebruikt worden).
		 * @throws SAXException
		 *             Er is iets met de aanroepende SAX-handler misgegaan.
		 */
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// Pops only for schema elements, matching the pushes in startElement, so the stack
			// depth tracks nesting.
			if (!getName(localName, qName).endsWith(":element"))
				return;
			// Verlaat het huidige element
			current.pop();
		}

		/**
		 * Aanroepen van deze methode voor ieder element. Alleen de
		 * schema-elementen (eindigend op ":element") worden in de boom
		 * opgenomen.
		 * 
		 * @param uri
		 *            De URI van waar het element komt. Geef door als "" bij
		 *            geen naamruimten
		 * @param localName
		 *            De naam van het element met verwijdering van de naamruimte
		 *            (als namespaces gebruikt worden). Geef door als "" bij
		 *            geen naamruimten
		 * @param qName
		 *            Het element inclusief eventuele naamruimte (als
		 *            namespaces gebruikt worden).
		 * @throws SAXException
		 *             Er is iets met de aanroepende SAX-handler misgegaan.
		 */
		public void startElement(String uri, String localName, String qName,
				Attributes atts) throws SAXException {
			String name = getName(localName, qName);
			// Alleen element...
			if (!name.endsWith(":element"))
				return;
			// Maak een nieuwe
			SchemaElement element = new SchemaElement(name);
			/*
			 * Hebben we de minimale en maximale waarde?
			 */
			for (int i = 0; i < atts.getLength(); i++) {
				// Attribute names are compared on their qualified name. A minOccurs or maxOccurs
				// that is not a number throws NumberFormatException.
				if (getName(atts.getLocalName(i), atts.getQName(i)).equals(
						"minOccurs"))
					element.setMinOccurs(Integer.parseInt(atts.getValue(i)));
				else if (getName(atts.getLocalName(i), atts.getQName(i))
						.equals("maxOccurs")) {
					// The literal "unbounded" is mapped to UNBOUNDED; any other value must be an
					// integer.
					if (atts.getValue(i).equals("unbounded"))
						element.setMaxOccurs(SchemaElement.UNBOUNDED);
					else
						element.setMaxOccurs(Integer.parseInt(atts.getValue(i)));
				} else if (getName(atts.getLocalName(i), atts.getQName(i))
						.equals("name"))
					element.setName(atts.getValue(i));
			}
			DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(element);
			/*
			 * Hang de nieuwe knoop onder de huidige ouder
			 */
			DefaultMutableTreeNode parent;
			// An empty stack means a top-level element: it gets no parent, and the first one
			// becomes the root.
			if (current.size() > 0) {
				parent = (DefaultMutableTreeNode) current.peek();
				parent.add(newNode);
			}
			current.push(newNode);
			// The path is set after the push, so it ends with this element: nested "a" and "b"
			// give "/a/b".
			element.setPath(getPath(current));
			// Later top-level elements are not attached under the root and so do not appear in the
			// tree.
			if (root == null)
				root = newNode;
		}

		/**
		 * Geef de naam terug, evt. omgedraaid of gemanipuleerd.
		 * 
		 * @param localName
		 *            De lokale naam
		 * @param qName
		 *            De qualified naam
		 * @returns Het resultaat.
		 */
		protected String getName(String localName, String qName) {
			// Always returns the qualified name, which is why the checks test suffixes such as
			// ":element".
			return qName;
		}

		/**
		 * Bepaal een pad terug naar dit element.
		 * 
		 * @param path
		 *            Het pad hoe we hierbij zijn gekomen
		 */
		protected String getPath(Stack path) {
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < path.size(); i++) {
				buf.append("/");
				SchemaElement e = (SchemaElement) ((DefaultMutableTreeNode) path
						.get(i)).getUserObject();
				buf.append(e.getName());
			}
			return buf.toString();
		}

		public DefaultMutableTreeNode getRoot() {
			return root;
		}
	}
}
