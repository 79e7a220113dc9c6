/*
 * Wraps a template VirtualElement to stand for one concrete occurrence of it while walking the
 * tree. On top of the wrapped node it keeps a chain of parent instances, a repetition index and a
 * last flag. Most Element and property methods, setters included, delegate to the wrapped node, so
 * changing an instance changes the shared template node. nextInstance, previousInstance and
 * childInstance create new instances and set their parent instance, which gives navigation a path
 * back to the top. equals needs both the wrapped node's match and isEquivalent, which checks
 * sibling position and, for repeated nodes, which repetition a document element is.
 */
package offset.nodes.client.veditor.model;

import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;

import offset.nodes.client.editor.model.messages.TemplateInformation;

// A VirtualElementInstance represents an occurence of a VirtualElement
// instance.
class VirtualElementInstance extends VirtualElement {

    /**
     * v is the shared template node. parent is the instance path, which is separate from v's own
     * template parent.
     */
    VirtualElement v = null;
    VirtualElementInstance parent = null;
    /**
     * MI_NONE (-1) marks a node that is not repeated. MI_LAST (-2) stands for the last repetition
     * whatever the count, and is resolved through isLastMultipleIndex.
     */
    int multipleIndex = -1;
    boolean last = false;
    public static final int MI_NONE = -1;
    public static final int MI_LAST = -2;
    /**
     * Hides the inherited field of the same name. The constructor sets both to the same block.
     */
    VirtualBlock virtualBlock;

    /**
     * super builds a separate base node from v's name and data flag only. isMultiple delegates to
     * v, so a repeated node starts at index 0 and any other node stays at MI_NONE.
     */
    public VirtualElementInstance(VirtualElement v, VirtualBlock virtualBlock) {
        super(v.getName(), v.isDataElement(), virtualBlock);
        this.virtualBlock = virtualBlock;
        this.v = v;
        if (this.isMultiple()) {
            this.setMultipleIndex(0);
        }

    }

    @Override
    public String toString() {
        return v.toString();
    }

    /**
     * If e is another virtual node, both must sit at the same child index in their parents. If e
     * is a document element of a repeated node, e must be the same repetition: with multipleIndex
     * 2, the block must report index 2 for e. MI_LAST asks instead whether e is the last one.
     */
    protected boolean isEquivalent(Element e) {
        if ((e instanceof VirtualElement) && virtualBlock.getModel().getChildIndex(
                getVirtualElement()) != virtualBlock.getModel().getChildIndex(e)) {
            return false;
        }
        if (isMultiple() && !(e instanceof VirtualElement)) {
            if (getMultipleIndex()
                    == MI_LAST) {
                return virtualBlock.isLastMultipleIndex(getVirtualElement(), e);
            } else {
                return virtualBlock.getMultipleIndex(getVirtualElement(), e)
                        == getMultipleIndex();
            }
        } else {
            return true;
        }
    }

    public VirtualElement getVirtualElement() {
        return v;
    }

    public void setParentElement(VirtualElement parent) {
        this.v.setParentElement(parent);
    }

    public void setMultiple(boolean multiple) {
        this.v.setMultiple(multiple);
    }

    public void setIsLeaf(boolean isLeaf) {
        this.v.setIsLeaf(isLeaf);
    }

    public void setDataElement(boolean dataElement) {
        this.v.setDataElement(dataElement);
    }

    public void setContent(String content) {
        this.v.setContent(content);
    }

    public boolean isMultiple() {
        return this.v.isMultiple();
    }

    public boolean isLeaf() {
        return this.v.isLeaf();
    }

    public boolean isDataElement() {
        return this.v.isDataElement();
    }

    public VirtualElement getVirtualElement(int index) {
        return this.v.getVirtualElement(index);
    }

    public VirtualBlock getVirtualBlock() {
        return this.v.getVirtualBlock();
    }

    public int getStartOffset() {
        return this.v.getStartOffset();
    }

    public Element getParentElement() {
        return this.v.getParentElement();
    }

    public VirtualElementInstance getParentInstance() {
        return this.parent;
    }

    public void setParentInstance(VirtualElementInstance parent) {
        this.parent = parent;
    }

    /**
     * Prefers the instance parent and falls back to the template parent. nextInstance and hasNext
     * read sibling counts through it.
     */
    public VirtualElement getParent() {
        if (this.parent == null) {
            return this.v.getParent();
        } else {
            return this.parent;
        }
    }

    public String getName() {
        return v.getName();
    }

    public int getEndOffset() {
        return this.v.getEndOffset();
    }

    public int getElementIndex(int offset) {
        return this.v.getElementIndex(offset);
    }

    public int getElementCount() {
        return this.v.getElementCount();
    }

    public Element getElement(int index) {
        return this.v.getElement(index);
    }

    public Document getDocument() {
        return this.v.getDocument();
    }

    public String getContent() {
        return this.v.getContent();
    }

    public SimpleAttributeSet getAttributes() {
        return this.v.getAttributes();
    }

    public void setAttributes(SimpleAttributeSet attributes) {
        this.v.setAttributes(attributes);
    }

    /**
     * Also an overload of equals(Object). Both the template match and the position check must
     * pass.
     */
    public boolean equals(Element e) {
        return this.v.equals(e) && this.isEquivalent(e);
    }

    /**
     * Returns a copy of the wrapped template node, not an instance, so the parent chain, index and
     * last flag are not carried over.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return this.v.clone();
    }

    public void addChild(VirtualElement child) {
        this.v.addChild(child);
    }

    public int getMultipleIndex() {
        return multipleIndex;
    }

    public void setMultipleIndex(int multipleIndex) {
        this.multipleIndex = multipleIndex;
    }

    public boolean isLast() {
        return last;
    }

    /**
     * Set by callers. nextInstance and previousInstance never set it, so a new instance starts
     * with last false.
     */
    public void setLast(boolean last) {
        this.last = last;
    }

    public VirtualElementInstance previousInstance() {
        return previousInstance(false);
    }

    /**
     * A repeated, editable node steps back within its own repetitions, for example index 3 becomes
     * 2. Index 0, or MI_LAST, which is not above 0, yields index 0. skipMultiple, or a
     * non-editable node, moves to the previous sibling template node instead, which is null at the
     * first child.
     */
    public VirtualElementInstance previousInstance(boolean skipMultiple) {
        VirtualElementInstance previous = null;
        if (isMultiple() && !skipMultiple && virtualBlock.getModel().canEdit(this)) {
            previous = new VirtualElementInstance(this.v, virtualBlock);
            if (this.multipleIndex > 0) {
                previous.setMultipleIndex(this.multipleIndex - 1);
            } else {
                previous.setMultipleIndex(0);
            }
        } else {
            int index = virtualBlock.getModel().getChildIndex(this.v);
            if (index == 0) {
                return null;
            }
            previous = new VirtualElementInstance(this.v.getParent().getVirtualElement(index - 1), virtualBlock);
        }
        previous.setParentInstance(this.parent);
        return previous;
    }

    public VirtualElementInstance nextInstance() {
        return nextInstance(false);
    }

    /**
     * A repeated node steps to the next repetition with no upper bound, so callers must stop
     * through isLast or hasNext. skipMultiple, or a non-repeated node, moves to the next sibling,
     * which is null at the last child.
     */
    public VirtualElementInstance nextInstance(boolean skipMultiple) {
        VirtualElementInstance next = null;
        
        if (isMultiple() && !skipMultiple) {
            next = new VirtualElementInstance(this.v, virtualBlock);
            next.setMultipleIndex(this.multipleIndex + 1);
        } else {
            int index = virtualBlock.getModel().getChildIndex(this.v);
            if (index == this.getParent().getElementCount() - 1) {
                return null;
            }
            next = new VirtualElementInstance(this.v.getParent().getVirtualElement(index + 1), virtualBlock);
        }
        // The sibling shares this instance's parent, so moving sideways keeps the same path to the
        // top.
        next.setParentInstance(this.parent);
        return next;
    }
    
    /**
     * Returns null for an index outside the children. The new child's parent instance is this, so
     * parent walks lead back through the instances that created it.
     */
    public VirtualElementInstance childInstance(int index) {
        if ((index < 0) || (index >= v.getElementCount())) {
            return null;
        } else {
            VirtualElementInstance  child =  new VirtualElementInstance(getVirtualElement(index), virtualBlock);
            child.setParentInstance(this);
            return child;
        }
    }

    @Override
    public TemplateInformation getTypeInformation() {
        return v.getTypeInformation();
    }
}
