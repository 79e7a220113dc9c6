/*
 * Models one node of a virtual template tree and implements the Swing Element interface, so a node
 * can be compared with elements of an HTML document. Each node keeps its children, its parent, an
 * attribute set whose name attribute mirrors the node name, flags for data, leaf and repetition,
 * text content, type information and its owning block. addChild links both directions and clears
 * the leaf flag, so trees are built from the top down. equals(Element) matches a document element
 * either by its n-data attribute or by name and trimmed text. Offsets are not tracked.
 */
package offset.nodes.client.veditor.model;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

import offset.nodes.client.editor.model.messages.TemplateInformation;

public class VirtualElement implements Element {

    ArrayList<VirtualElement> children = new ArrayList<>();
    SimpleAttributeSet attributes = new SimpleAttributeSet();
    VirtualElement parent = null;
    String name = null;
    boolean dataElement = false, isLeaf = true;
    String content = null;
    boolean multiple = false;
    TemplateInformation typeInformation;
    VirtualBlock virtualBlock;
    /**
     * Shared marker for binary content. Its internal name "binary" differs from the tag name "div"
     * kept in its attributes. isBinary compares names against it.
     */
    public static VirtualElement BINARY =
            new VirtualElement("binary", "div");

    /**
     * Private and has no block. It lets the internal name and the external tag name differ, unlike
     * the public constructors.
     */
    private VirtualElement(String internalName, String externalName) {
        this.name = internalName;
        this.virtualBlock = null;
        this.attributes.addAttribute(StyleConstants.NameAttribute, externalName);
    }

    /**
     * The name is also stored as StyleConstants.NameAttribute, so code reading the attribute set
     * sees the same tag name that getName returns.
     */
    public VirtualElement(String name, VirtualBlock virtualBlock) {
        this.virtualBlock = virtualBlock;
        this.name = name;
        this.attributes.addAttribute(StyleConstants.NameAttribute, name);
    }

    public VirtualElement(String name, boolean dataElement, VirtualBlock virtualBlock) {
        this(name, virtualBlock);
        this.virtualBlock = virtualBlock;
        this.dataElement = dataElement;
    }

    /**
     * The copy gets a fresh attribute set and cloned type information, but no children and no
     * parent. It keeps the source's isLeaf flag, so a cloned inner node reports isLeaf false while
     * having zero children.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        VirtualElement clone = new VirtualElement(this.name, virtualBlock);
        clone.dataElement = this.dataElement;
        clone.isLeaf = this.isLeaf;
        if (this.attributes != null) {
            clone.attributes = new SimpleAttributeSet(this.attributes);
        }
        clone.content = this.content;
        clone.multiple = this.multiple;
        if (this.typeInformation != null) {
            clone.typeInformation =
                    (TemplateInformation) this.typeInformation.clone();
        }

        return clone;
    }

    public TemplateInformation getTypeInformation() {
        return typeInformation;
    }

    public void setTypeInformation(TemplateInformation typeInformation) {
        this.typeInformation = typeInformation;
    }

    /**
     * Builds a fresh node named after the tag and fills it with the attributes stored under that
     * tag key on the content leaf. For an implied paragraph the leaf is its first child; for a
     * content element it is the element itself. Callers must pass one of those two, otherwise leaf
     * stays null and the attribute lookup throws.
     */
    VirtualElement pImpliedToVirtualElement(HTML.Tag tag, Element e) {
        VirtualElement result = new VirtualElement(tag.toString(), virtualBlock);
        Element leaf = null;
        if (e.getName().equals(HTML.Tag.IMPLIED.toString())) {
            leaf = e.getElement(0);
        } else if (e.getName().equals(HTML.Tag.CONTENT.toString())) {
            leaf = e;
        }
        result.getAttributes().addAttributes((AttributeSet) leaf.getAttributes().
                getAttribute(tag));
        return result;
    }

    /**
     * This overloads equals(Object) rather than overriding it, so hash-based collections still
     * compare nodes by identity. Two binary nodes always match. Data nodes match when their n-data
     * paths are equal, regardless of name. For example, n-data "a/b" on both sides returns true.
     * Non-data nodes match a document element without n-data by name, and leaves must also have
     * equal trimmed text. Mixed data and non-data pairs return false.
     */
    public boolean equals(Element e) {
        if (e == null) {
            return false;
        }
        if (isBinary() == true && e instanceof VirtualElement && ((VirtualElement) e).isBinary()) {
            return true;
        } else if (this.getName().equals(HTML.Tag.A.toString()) && virtualBlock.getModel().isHyperlink(
                e)) {
            e = pImpliedToVirtualElement(HTML.Tag.A, e);
        }

        if (this.isDataElement() && e.getAttributes().isDefined("n-data")) {
            String elementDataPath = (String) e.getAttributes().getAttribute("n-data");
            String virtualDataPath = (String) this.getAttributes().getAttribute("n-data");
            if (elementDataPath.equals(virtualDataPath)) {
                return true;
            }
        } else if (!this.isDataElement() && !e.getAttributes().isDefined("n-data")) {
            if (this.isLeaf()) {
                String c1 = this.getContent().trim();
                String c2 = null;
                // If the document text cannot be read, the error is logged and c2 stays null. The
                // content comparison then fails and equals returns false.
                try {
                    c2 = virtualBlock.getModel().getContent(e).trim();
                } catch (BadLocationException ex) {
                    Logger.getLogger(VirtualElement.class.getName()).log(Level.SEVERE, null, ex);
                }
                if (!c1.equals(c2)) {
                    return false;
                }
            }
            if (e.getName().equals(this.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any node whose name is "binary" counts as binary, not only the BINARY constant.
     */
    public boolean isBinary() {
        return (this.getName().equals(BINARY.getName()));
    }

    public boolean isMultiple() {
        return multiple;
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    public boolean isDataElement() {
        return dataElement;
    }

    public void setDataElement(boolean dataElement) {
        this.dataElement = dataElement;
    }

    /**
     * The child is appended without being removed from any earlier parent's list. Only its parent
     * link is overwritten.
     */
    public void addChild(VirtualElement child) {
        this.children.add(child);
        child.setParentElement(this);
        this.isLeaf = false;
    }

    @Override
    public SimpleAttributeSet getAttributes() {
        return attributes;
    }

    public void setAttributes(SimpleAttributeSet attributes) {
        this.attributes = attributes;
    }

    @Override
    public Document getDocument() {
        return null;
    }

    @Override
    public Element getElement(int index) {
        return this.children.get(index);
    }

    public VirtualElement getVirtualElement(int index) {
        return this.children.get(index);
    }

    @Override
    public int getElementCount() {
        return this.children.size();
    }

    /**
     * Virtual nodes have no document position: every offset and index method returns 0, and
     * getDocument returns null.
     */
    @Override
    public int getElementIndex(int offset) {
        return 0;
    }

    @Override
    public int getEndOffset() {
        return 0;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public Element getParentElement() {
        return parent;
    }

    public VirtualElement getParent() {
        return parent;
    }

    public void setParentElement(VirtualElement parent) {
        this.parent = parent;
    }

    @Override
    public int getStartOffset() {
        return 0;
    }

    @Override
    public boolean isLeaf() {
        return isLeaf;
    }

    public void setIsLeaf(boolean isLeaf) {
        this.isLeaf = isLeaf;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return name;
    }

    public VirtualBlock getVirtualBlock() {
        return virtualBlock;
    }

    /**
     * Counts parent links up to the root. The root is level 0, its children level 1, and so on.
     */
    public int getLevel() {
        int level = 0;
        VirtualElement v = this;
        while (v.getParent() != null) {
            v = v.getParent();
            level++;
        }
        return level;
    }
}
