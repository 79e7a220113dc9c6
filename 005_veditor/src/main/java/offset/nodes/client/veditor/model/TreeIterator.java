package offset.nodes.client.veditor.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.text.Element;

/**
 * Walks the virtual element tree from one data element to the next or previous editable leaf data
 * element, recording the instances visited on the way.
 */
class TreeIterator {

    DataModel model = null;
    VirtualBlock virtualBlock;

    public TreeIterator(VirtualElement root, DataModel model, VirtualBlock virtualBlock) {
        this.virtualBlock = virtualBlock;
        this.model = model;
        setDataToElement(root);
    }

    /**
     * Registers every data element with an n-data attribute in the block's dataToElement map,
     * depth first; a later element with the same n-data value replaces an earlier one.
     */
    void setDataToElement(VirtualElement v) {
        if (v.isDataElement() && v.getAttributes().isDefined("n-data")) {
            virtualBlock.dataToElement.put((String) v.getAttributes().getAttribute("n-data"), v);
        }
        for (int i = 0; i < v.getElementCount(); i++) {
            setDataToElement(v.getVirtualElement(i));
        }
    }

    /**
     * Class which represents the visited elements while an iteration goes on.
     *
     */
    class IteratorResult {

        // The current path
        HashMap<VirtualElement, VirtualElementInstance> path = new HashMap<>();
        // The last added VirtualElementInstance
        VirtualElementInstance last = null;
        // The last added highlightable VirtualElementInstance
        VirtualElementInstance highlight = null;
        // The deepest common parent of all elements in the path
        VirtualElementInstance commonParent = null;

        public IteratorResult() {
        }

        /**
         * The walk starts from start, so its parent is the first common parent.
         */
        public IteratorResult(VirtualElementInstance start) {
            this.commonParent = start.getParentInstance();
        }

        /**
         * Clones the IteratorResult. The instances themselves are shared.
         *
         * @return the clone result
         */
        @Override
        public Object clone() {
            // Copies only the map; the instances it refers to stay shared with the original.
            IteratorResult result = new IteratorResult();
            result.path = new HashMap<>();
            Iterator<VirtualElement> i = path.keySet().iterator();
            while (i.hasNext()) {
                VirtualElement key = i.next();
                result.path.put(key, path.get(key));
            }
            result.last = last;
            result.highlight = highlight;
            result.commonParent = commonParent;
            return result;
        }

        /**
         * Returns the path of a VirtualElementInstance as an array. The path is
         * an array of VirtualElementInstance and does include the argument
         * element as its last element and the the top most
         * VirtualElementInstance as its first element
         *
         * @param v The START VirtualElementInstance
         */
        VirtualElementInstance[] getPathArray(VirtualElementInstance v) {
            // Building from v upward with addFirst puts the topmost instance first and v last; a
            // null v gives an empty array.
            LinkedList<VirtualElementInstance> pathList = new LinkedList();
            while (v != null) {
                pathList.addFirst(v);
                v = v.getParentInstance();
            }
            return pathList.toArray(new VirtualElementInstance[pathList.size()]);
        }

        /**
         * Adds a VirtualElementInstance to the IteratorResult, together with
         * the subtrees of those siblings that are to be inserted as well.
         * Updates the last instance and, if v can be highlighted, the
         * highlight instance.
         *
         * @param v
         * @throws Exception
         */
        public void add(VirtualElementInstance v) throws Exception {
            last = v;
            // Highlight keeps the last instance that can be highlighted, so it may lag behind
            // last.
            if (!virtualBlock.cannotHighlight(v)) {
                highlight = v;
            }
            VirtualElementInstance parent = v.getParentInstance();

            // if the node is root
            if (parent == null) {
                addSingle(v);
                return;
            }

            // iterate the children of the parent
            for (int i = 0; i < parent.getElementCount(); i++) {
                // current child in iteration
                VirtualElement child = parent.getVirtualElement(i);
                // If the virtual element of the VirtualElementInstance equals
                // the current child, we add the VirtualElementInstance
                if (child == v.getVirtualElement()) {
                    // Siblings are scanned in child order, so subtrees placed before v are added
                    // ahead of v itself.
                    addSingle(v);
                } // If all children of the parent are to be inserted
                else if (virtualBlock.insertAllChildren(parent)
                        // or the child element does not contain
                        // (at least one) data node AND
                        || (!virtualBlock.hasData(child)
                        // is not already contained in the iterator result
                        && !path.containsKey(child))) {
                    // recursive add the whole tree
                    addTree(child, parent);
                }
            }
        }

        /**
         * Creates a fresh instance for v and each descendant, each linked to the instance created
         * for its parent.
         */
        protected void addTree(VirtualElement v, VirtualElementInstance parent) {
            // Create a new instance
            VirtualElementInstance vi = new VirtualElementInstance(v, virtualBlock);
            vi.setParentInstance(parent);
            // Add the instance
            addSingle(vi);
            // iterate the children and add them recursively as single to the
            // IteratorResult
            for (int i = 0; i < v.getElementCount(); i++) {
                addTree(v.getVirtualElement(i), vi);
            }
        }

        /**
         * Adds a single VirtualElementInstance to the IteratorResult and
         * updates the established virtual paths and the common parent
         * instance.
         * 
         * @param v The VirtualElementInstance to be added.
         */
        protected void addSingle(VirtualElementInstance v) {

            // update the deepest parent VirtualElementInstance
            if (commonParent != null) {

                // get the path of commonParent. The last VirtualElement is the
                // commonParent
                VirtualElementInstance[] commonParentPath = getPathArray(commonParent);

                // get the path of the VirtualElement (until the parent of v)
                // The last VirtualElement is the parent of v.
                VirtualElementInstance[] vPath = getPathArray(v.getParentInstance());

                // iterate both paths in parallel staring from the root,
                // respecting the length of both pathes
                for (int i = 0; i < commonParentPath.length && i < vPath.length; i++) {
                    // check if the common parent equals the parent of this
                    // VirtualElementInstance by comparing both elements of the
                    // paths
                    if (vPath[i].getVirtualElement() == commonParentPath[i].getVirtualElement()) {
                        // update the common parent
                        commonParent = vPath[i];
                    }
                }
            } else {
                // The first added instance sets the common parent to its own parent, which is null
                // for the root.
                commonParent = v.getParentInstance();
            }
            // add the VirtualElementInstance to the collection
            path.put(v.getVirtualElement(), v);
        }

        public VirtualElementInstance getCommonParent() {
            return commonParent;
        }

        public VirtualElementInstance getLast() {
            return last;
        }

        public VirtualElementInstance getHighlight() {
            return highlight;
        }

        public void consumeHighlight() {
            this.highlight = null;
        }

        /**
         * Returns true only if v was added and, when parentElement is given, the chain of recorded
         * parent instances matches parentElement and its ancestors level by level.
         */
        public boolean contains(VirtualElement v, int eIndex, Element parentElement) {
            if (!path.containsKey(v)) {
                return false;
            }
            // If the virtual element is multiple, the HTML child at eIndex
            // must match the contained VirtualElementInstance.
            if (v.isMultiple() && eIndex >= 0 && parentElement != null) {
                Element e = parentElement.getElement(eIndex);
                // With several occurrences of v, the HTML child at eIndex must be the recorded
                // occurrence, not merely one of the same kind.
                if (!path.get(v).equals(e)) {
                    return false;
                }
            }
            if (parentElement == null) {
                return true;
            }
            // the path of ParentInstance given must be equals
            // the path of this instance
            VirtualElementInstance parent = path.get(v).getParentInstance();
            while (parent != null) {
                if (!parent.equals(parentElement)) {
                    return false;
                }
                parent = parent.getParentInstance();
                parentElement = parentElement.getParentElement();
            }
            return true;
        }

        public void remove(VirtualElement v) {
            path.remove(v);
        }
    }

    /**
     * Returns null for a childless instance; going backward enters at the last child and marks it
     * MI_LAST, since its occurrence count is not known here.
     */
    protected VirtualElementInstance down(VirtualElementInstance v, boolean forward) {
        if (v.getElementCount() == 0) {
            return null;
        }
        if (forward) {
            return v.childInstance(0);
        } else {
            VirtualElementInstance result = v.childInstance(v.getElementCount() - 1);
            result.setMultipleIndex(VirtualElementInstance.MI_LAST);
            return result;
        }
    }

    /**
     * A row selector always ends the sideways step, so the walk climbs up from it.
     */
    protected boolean hasNext(VirtualElementInstance v) {
        if (virtualBlock.isRowSelector(v)) {
            return false;
        }
        if (v.isMultiple() && !v.isLast()) {
            return true;
        }
        // The sibling test uses the position among the parent's children; the last child has no
        // next sibling.
        int index = model.getChildIndex(v.getVirtualElement());
        if (index < v.getParent().getElementCount() - 1) {
            return true;
        } else {
            return false;
        }
    }

    protected boolean hasPrevious(VirtualElementInstance v) {
        // A multiple instance past its first occurrence can still step back within its own
        // repetitions.
        if (v.isMultiple() && v.getMultipleIndex() > 0) {
            return true;
        }
        int index = model.getChildIndex(v.getVirtualElement());
        if (index > 0) {
            return true;
        } else {
            return false;
        }
    }

    public IteratorResult successorDataElement(Element e, Element remove, boolean forward)
            throws Exception {

        VirtualElementInstance before = virtualBlock.getCorrespondingVirtualElementInstance(e);

        // When the start element is the one being removed and it is already the last occurrence
        // going forward, or the first going backward, the walk skips its remaining repetitions.
        boolean skipFirst = ((e == remove) && ((forward && before.isLast())
                || (!forward && before.getMultipleIndex() == 0)));

        IteratorResult result = new IteratorResult(before);

        // A repeated leaf moves to its next occurrence, or to its previous one when walking backward.
        if (model.isLeaf(before) && before.isMultiple() && (forward || before.getMultipleIndex() > 0)) {
            result.add(forward ? before.nextInstance() : before.previousInstance());
            return result;
        }
        VirtualElementInstance v = before;
        do {
            // The start instance is never entered, so the walk leaves it sideways or upward first.
            if ((v != before) && v.getElementCount() > 0) {
                v = down(v, forward);
            } else if (forward && hasNext(v)) {
                if (v == before) {
                    v = v.nextInstance(skipFirst);
                } else {
                    v = v.nextInstance();
                }
            } else if (!forward && hasPrevious(v)) {
                if (v == before) {
                    v = v.previousInstance(skipFirst);
                } else {
                    v = v.previousInstance();
                }
            } else {
                v = up(v, remove, forward);
            }
            result.add(v);
        } while (!(model.isLeaf(v) && model.isData(v) && virtualBlock.getModel().canEdit(v)));
        return result;
    }

    /**
     * Climbs from v's parent until an ancestor yields a sibling or another occurrence; reaching
     * the block root returns a new root instance.
     */
    protected VirtualElementInstance up(VirtualElementInstance v, Element remove, boolean forward) {
        v = v.getParentInstance();
        VirtualElementInstance found = null;
        while (found == null) {
            if (v.getVirtualElement() == virtualBlock.root) {
                found = new VirtualElementInstance(virtualBlock.root, virtualBlock);
                continue;
            }
            // An editable repeated ancestor other than the removed element steps to another
            // occurrence of itself before siblings are tried.
            if (v.isMultiple() && virtualBlock.getModel().canEdit(v) && !v.equals(remove)) {
                if (forward) {
                    found = v.nextInstance();
                } else {
                    found = v.previousInstance();
                }
            } else if (forward && hasNext(v)) {
                found = v.nextInstance();
            } else if (!forward && hasPrevious(v)) {
                found = v.previousInstance();
            } else {
                v = v.getParentInstance();
            }
        }
        return found;
    }

    public IteratorResult successorDataElement(int pos, Element remove, boolean forward)
            throws Exception {
        // The position is first mapped to its data element in the model.
        Element e = model.getDataElement(pos);
        return successorDataElement(e, remove, forward);
    }

    public IteratorResult nextDataElement(int pos) throws Exception {
        return successorDataElement(pos, null, true);
    }

    public IteratorResult previousDataElement(int pos) throws Exception {
        return successorDataElement(pos, null, false);
    }

    public IteratorResult nextDataElement(Element e) throws Exception {
        return successorDataElement(e, null, true);
    }

    public IteratorResult previousDataElement(Element e) throws Exception {
        return successorDataElement(e, null, false);
    }
}
