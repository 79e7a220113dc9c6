/*
 * Mirrors the editor pane's Swing document as a JTree whose node user objects are document
 * elements. Template elements are expanded along their schema, with XMLElement placeholders for
 * data elements the document lacks. createTree walks the element tree recursively, handing
 * templates to createSchemaTree and skipping elements that isInvisible hides. The document
 * listener callbacks rebuild a fresh tree and pass it with the displayed root to updateTree,
 * unless ignoreEvents has switched on deferral, in which case the events are queued and replayed
 * later. One lazily created DataModel is shared by all of these steps.
 */
package offset.nodes.client.veditor.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JEditorPane;
import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import offset.nodes.client.editor.Editor;
import offset.nodes.client.editor.model.DocumentContext;
import offset.nodes.client.editor.model.StructureTree;
import offset.nodes.client.veditor.view.VirtualStructureRenderer;

public class VirtualStructureTree extends StructureTree {

   /**
    * Created on first call to getDataModel; read it through that method, since the field stays
    * null until then.
    */
   DataModel model = null;
   /**
    * While true, the listener callbacks queue events in deferredEvents instead of updating the
    * tree.
    */
   boolean deferEvents = false;

   /**
    * Records the type under which an event arrived, so the replay in ignoreEvents calls updateTree
    * with the same type.
    */
   class DeferredEvent {

      DocumentEvent.EventType eventType;
      DocumentEvent event;

      public DeferredEvent(DocumentEvent.EventType type, DocumentEvent event) {
         this.event = event;
         this.eventType = type;
      }

      public DocumentEvent getEvent() {
         return this.event;
      }

      public DocumentEvent.EventType getEventType() {
         return this.eventType;
      }
   }
   /**
    * Exists only during a deferral phase: it is created when deferral starts and set back to null
    * after the replay.
    */
   LinkedList deferredEvents = null;
   public static final String ATTRIBUTE_XML = "xml";

   public DataModel getDataModel() {
      if (model == null) {
         model =
            new DataModel(new DocumentContext(this.getPane()), getEditorProperties());
      }
      return model;
   }

   /**
    * Maps the caret offset to its real paragraph through the DataModel and selects that element in
    * the tree.
    */
   public void userSetCaret() {
      int pos = this.getPane().getCaretPosition();
      Element element = getDataModel().getRealParagraph(pos);
      selectElement(element);
   }

   /**
    * Platzhalter-Element im Strukturbaum für ein Datenelement des Schemas,
    * das im Dokument (noch) nicht vorhanden ist. Offsets werden vom
    * Eltern-Element übernommen.
    */
   public class XMLElement implements Element {

      String name;
      String path;
      Element parent = null;
      AttributeSet attributes = null;
      boolean isLeaf = false;

      /**
       * Attributes start as an empty set, so getAttributes never returns null and the n-data
       * lookup in getDataName works on placeholders too.
       */
      public XMLElement(String name, String path, Element parent, boolean isLeaf) {
         this.name = name;
         this.path = path;
         this.parent = parent;

         this.attributes = new SimpleAttributeSet();
         this.isLeaf = isLeaf;
      }

      public AttributeSet getAttributes() {
         return attributes;
      }

      public Document getDocument() {
         return null;
      }

      public Element getElement(int index) {
         return null;
      }

      public int getElementCount() {
         return 0;
      }

      public int getElementIndex(int offset) {
         return 0;
      }

      /**
       * A placeholder has no text of its own, so it reports its parent's range, or 0 when it has
       * no parent.
       */
      public int getEndOffset() {
         if (parent != null) {
            return parent.getEndOffset();
         }

         return 0;
      }

      // liefert den XML TAG-Namen
      public String getName() {
         return name;
      }

      public Element getParentElement() {
         return parent;
      }

      public int getStartOffset() {
         if (parent != null) {
            return parent.getStartOffset();
         }

         return 0;
      }

      // hat dieses Element Kinder?
      public boolean isLeaf() {
         return isLeaf;
      }

      /**
       * Only the tag name is compared, so two placeholders with different paths but the same last
       * segment count as equal.
       */
      public boolean equals(Object element) {
         if (!(element instanceof XMLElement)) {
            return false;
         }

         return name.equals(((XMLElement) element).name);
      }

      public String getPath() {
         return path;
      }

      public String toString() {
         return path;
      }
   }
   protected HashMap schemas = new HashMap();

   /**
    * The renderer is set after super because the DataModel needs the pane that the superclass
    * constructor stores.
    */
   public VirtualStructureTree(JEditorPane pane, JTree tree, HashMap editorProperties, Editor editor) {
      super(pane, tree, editorProperties, editor);
      tree.setCellRenderer(new VirtualStructureRenderer(getDataModel()));
   }

   /**
    * Only the first root element of the document is mirrored.
    */
   public DefaultMutableTreeNode createTree() {
      Element[] roots = this.getPane().getDocument().getRootElements();
      DefaultMutableTreeNode root = createTree(roots[0]);
      return root;
   }

   // liefert den letzten Teil des data-Attributs bzw. den Namen des Elements
   protected String getDataName(DefaultMutableTreeNode node) {
      if (node.getUserObject() instanceof Element) {
         Element e = (Element) node.getUserObject();

         // data existiert?
         if (e.getAttributes().isDefined("n-data")) {
            // data-Attr. als NAME nutzen
            String data = (String) e.getAttributes().getAttribute("n-data");
            return data.substring(data.lastIndexOf("/") + 1);
         } else {
            return ((Element) node.getUserObject()).getName();
         }
      }

      return "";
   }

   protected boolean elementEquals(Element element, DefaultMutableTreeNode treeNode) {
      String nodeName = getName(treeNode);

      // Sonderbehandlung bei XML-Elementen: verglichen wird mit dem
      // data-Namen des Baumknotens.
      if (element instanceof XMLElement) {
         nodeName = getDataName(treeNode);
      }

      return element.getName().equals(nodeName);
   }

   /**
    * The node's element serves as the parent of a new placeholder, which then borrows that
    * element's offsets.
    */
   protected Element findParent(DefaultMutableTreeNode node) {
      if (node != null && node.getUserObject() != null) {
         return (Element) node.getUserObject();
      }

      return null;
   }

   /*
    * Baut den Teilbaum eines Templates anhand seines Schemas auf. Datenelemente
    * des Schemas, die im Dokument fehlen, werden als XMLElement-Platzhalter eingefügt.
    */
   protected DefaultMutableTreeNode createSchemaTree(Element element, VirtualElement schema) throws
      Exception {
      // i walks the schema children and j the document children. Each schema entry either consumes
      // matching document children or produces a placeholder or nothing.
      DefaultMutableTreeNode node = createPopupNode(element);
      int j = 0;
      int i = 0;
      Element child = null;
      VirtualElement childSchema = null;
      while (i < schema.getElementCount()) {
         childSchema = (VirtualElement) schema.getElement(i);
         if (j < element.getElementCount()) {
            child = element.getElement(j);
         } else {
            child = null;
         }

         // XML Tag ist wider Erwarten implied? Tag disqualifizieren ...
         if (child != null && child.getName().equals(HTML.Tag.IMPLIED.toString())) {
            child = null;
         }

         if (childSchema.isDataElement()) // XML Element?
         {
            // Kind-Template passt zum Kind im Dokument?
            if (child != null && getDataModel().getElementName(child).equals(getDataModel().
               getDataName(childSchema)))
            {
               // Kind mitaufnehmen
               node.add(createSchemaTree(child, childSchema));

               // A multiple entry keeps i in place so that it can match consecutive children. For
               // schema [A multiple, B] and children [A, A, B], both A children match, then B
               // fails against A and adds an A placeholder before i moves on to match B.
               if (!childSchema.isMultiple()) {
                  i++;
               }

               j++;
            } else {
               // Platzhalter für fehlendes Datenelement
               String longName = getDataModel().getDataName(childSchema);
               node.add(createPopupNode(new XMLElement(longName.substring(longName.lastIndexOf("/") + 1),
                                                       longName, findParent(node), childSchema.isLeaf())));
               // j is not advanced, so the same document child is tried against the next schema
               // entry.
               i++;
            }
         } else {
            if (child != null && child.getName().equals(childSchema.getName())) {
               // Kind mitaufnehmen
               node.add(createSchemaTree(child, childSchema));
               i++;
               j++;
            } else {
               // Suche in den folgenden Kindern nach dem passenden Tag
               int k = j;
               // Advances to later siblings until one has the schema tag or the children run out.
               while ((j + 1 < element.getElementCount()) && (child == null || !child.getName().equals(childSchema.getName()))) {
                  j++;
                  child = element.getElement(j);
               }

               // Passendes Tag gefunden?
               if (child != null && child.getName().equals(childSchema.getName())) {
                  node.add(createSchemaTree(child, childSchema));
                  j++;
               } else {
                  // No match was found: j is restored so that skipped children remain available to
                  // later schema entries, and the entry adds no node.
                  j = k;
               }
               i++;
            }
         }
      }

      return node;
   }

   protected DefaultMutableTreeNode createTree(Element element) {
      DefaultMutableTreeNode node = createPopupNode(element);
      try {

         int i = 0;
         Element templateElement;
         VirtualBlock virtualBlock;

         for (i = 0; i < element.getElementCount(); i++) {
            // Ist das Element ein Template?
            if (getDataModel().isTemplateElement(element.getElement(i))) { // Ja, erzeuge Template Backbone
               templateElement = element.getElement(i);
               // A template without a virtual block falls through and is handled like any other
               // element.
               virtualBlock = getDataModel().getVirtualBlock(element.getElement(i));
               if (virtualBlock != null) {
                  node.add(createSchemaTree(templateElement, virtualBlock.getRoot()));
                  continue;
               }
            }
            if (!isInvisible(element.getElement(i))) {
               node.add(createTree(element.getElement(i)));
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return node;
   }

   protected boolean isLastChild(Element element) {
      // Compares identity with the parent's last child, so it requires a parent element.
      return ((element == element.getParentElement().getElement(element.getParentElement().
         getElementCount() - 1)));
   }

   /**
    * Behandlung von NOT visible HTML tags
    */
   public boolean isInvisible(Element element) {
      // Sonderfall: IMPLIED-Knoten als einziges Kind ausblenden
      if (element.getName().equals(HTML.Tag.IMPLIED.toString()) &&
         element.getParentElement().getElementCount() == 1 && !getDataModel().isArtificialWithInlineElement(
         element)) {

         // A sole IMPLIED child is hidden unless the DataModel marks it artificial with inline
         // content.
         return true;
      }
      // Sonderfall: CONTENT-Knoten sind unsichtbar, wenn sie das letzte Kind sind
      // oder kein Geschwister ein DFN-Attribut trägt
      else if (!element.getName().equals(HTML.Tag.CONTENT.toString())) {
         return false;
      } else if (isLastChild(element)) {
         return true;
      } else {
         Element parent = element.getParentElement();
         for (int i = 0; i < parent.getElementCount(); i++) {
            if (parent.getElement(i).getAttributes().getAttribute(HTML.Tag.DFN) != null) {
               return false;
            }
         }
         return true;
      }
   }

   /**
    * Matches child nodes to child elements in order: e indexes elements, n is the insertion
    * position among nodes, and invisible elements only advance e.
    */
   public void updateTree(DocumentEvent.EventType type, DefaultMutableTreeNode parentNode, Element parentElement) {
      if (parentNode.getChildCount() == 0) {
         // A node without children receives one shallow popup node per visible child element. This
         // branch neither recurses nor calls refresh.
         if (parentElement.getElementCount() > 0) {
            for (int e = 0; e < parentElement.getElementCount(); e++) {
               Element childElement = parentElement.getElement(e);

               if (isInvisible(childElement)) { // Indizies verschieben.
                  continue;
               } else {
                  ((DefaultTreeModel) this.tree.getModel()).insertNodeInto(createPopupNode(
                     parentElement.getElement(e)),
                     parentNode, parentNode.getChildCount());
               }
            }
         }
      } else {
         DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) parentNode.getFirstChild();
         Element childElement;
         int e = 0;
         int n = 0;

         while (childNode != null) {
            // e has passed the last element, so every remaining node is surplus and is removed.
            if (parentElement.getElementCount() < (e + 1)) { // keine Elemente mehr: Knoten entfernen.
               DefaultMutableTreeNode oldNode = childNode;
               childNode = (DefaultMutableTreeNode) childNode.getNextSibling();
               ((DefaultTreeModel) this.tree.getModel()).removeNodeFromParent(oldNode);
            } else {
               childElement = parentElement.getElement(e);

               if (isInvisible(childElement)) { // Indizies verschieben.
                  e++;
               } else {
                  if (childNode.getUserObject() == childElement) { // Element liegt noch auf Position e.
                  } else { // Element liegt woanders, ist alt, oder ist aus diesem Eltern-Element gelöscht worden.
                     Element before = (Element) childNode.getUserObject();
                     // Same tag name means the element was replaced in place: the node is rebound
                     // to the new element, and its children are reconciled by the recursion below.
                     if (before.getName().equals(childElement.getName())) { // Scheint das gleiche Element zu sein.
                        childNode.setUserObject(childElement);
                     } else if (type == DocumentEvent.EventType.INSERT) { // Event sagt: Einfügen. Füge daher den Inhalt (so wie alle anderen Kinder) ein.
                        // The new subtree is inserted before the current node. The loop then
                        // retries the same node against the next element.
                        DefaultMutableTreeNode newNode = createTree(childElement);
                        ((DefaultTreeModel) this.tree.getModel()).insertNodeInto(newNode, parentNode, n);
                        n++;
                        e++; // Ein Element mehr verarbeitet.
                        continue;
                     } else if (type == DocumentEvent.EventType.REMOVE) { // Event sagt: Löschen. Lösche daher den Knoten samt Kindern.
                        // The node is dropped, and the next node is compared with the same
                        // element.
                        DefaultMutableTreeNode oldNode = childNode;
                        childNode = (DefaultMutableTreeNode) childNode.getNextSibling();
                        ((DefaultTreeModel) this.tree.getModel()).removeNodeFromParent(oldNode);
                        continue; // nächsten Kindknoten prüfen.
                     }
                  }
                  // Identity matches, rebinds, and CHANGE events with differing names all reach
                  // this recursion.
                  updateTree(type, childNode, childElement);
                  e++;
                  n++;
                  // Weiter mit dem nächsten Kindknoten.
                  childNode = (DefaultMutableTreeNode) childNode.getNextSibling();
               }
            }
         }

         // Anhängen von zusätzlichen Elementen.
         while (e < parentElement.getElementCount()) {
            childElement = parentElement.getElement(e);

            if (isInvisible(childElement)) {
               e++;
            } else {
               DefaultMutableTreeNode newNode = createTree(childElement);
               ((DefaultTreeModel) this.tree.getModel()).insertNodeInto(newNode, parentNode, n);
               n++;
               e++;
            }
         }

         refresh();
      }
   }

   /**
    * Baut den Baum zum Dokument neu auf und gleicht ihn mit dem angezeigten Baum ab.
    */
   public void updateTree(DocumentEvent.EventType type, DocumentEvent e) {
      // Events of length one are skipped unless their string form mentions ElementEdit, which
      // keeps single-character edits from rebuilding the tree.
      if (e.getLength() == 1 && e.toString().indexOf("ElementEdit") < 0) { // Vereinfache anzahl an Updates.
         return;
      }

      DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) this.tree.getModel().getRoot();
      Element rootElement = this.getPane().getDocument().getRootElements()[0];
      // A complete tree is built on every accepted event, and the displayed tree is then brought
      // in line with it.
      DefaultMutableTreeNode newRootNode = createTree(rootElement);
      updateTree(type, rootNode, newRootNode);
   }

   public void changedUpdate(DocumentEvent e) {
      if (this.deferEvents) {
         this.deferredEvents.add(new DeferredEvent(DocumentEvent.EventType.CHANGE, e));
         return;
      }

      updateTree(DocumentEvent.EventType.CHANGE, e);
   }

   public void insertUpdate(DocumentEvent e) {
      if (this.deferEvents) {
         this.deferredEvents.add(new DeferredEvent(DocumentEvent.EventType.INSERT, e));
         return;
      }

      updateTree(DocumentEvent.EventType.INSERT, e);
   }

   public void removeUpdate(DocumentEvent e) {
      if (this.deferEvents) {
         this.deferredEvents.add(new DeferredEvent(DocumentEvent.EventType.REMOVE, e));
         return;
      }

      updateTree(DocumentEvent.EventType.REMOVE, e);
   }

    /**
     * The branch depends on the current deferral state, not on defer. If not deferring, a fresh
     * queue is started. If deferring, the queued events are replayed in arrival order and the
     * queue is discarded. The flag is then set to defer.
     */
    @Override
    public void ignoreEvents(boolean defer) {
        // start / stop defering events
        if (!this.deferEvents) {
            // defering..
            this.deferredEvents = new LinkedList();
        } else {
            Iterator i = this.deferredEvents.iterator();
            DeferredEvent event;

            while (i.hasNext()) {
                event = (DeferredEvent) i.next();
                updateTree(event.getEventType(), event.getEvent());
            }

            this.deferredEvents = null;
        }

        this.deferEvents = defer;
    }

}
