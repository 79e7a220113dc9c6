/*
 * Edits HTML lists in a Swing text document by reading the element tree around a caret position or
 * Range, rebuilding the affected fragment as an HTML string, and writing it back through the
 * document's setOuterHTML or setInnerHTML. The query methods find the LI, UL or OL that encloses a
 * position, and the editing methods (toggle, indent, merge, insert, remove) use them to choose
 * what to rebuild. String building relies on lastTag, firstTag and mergeAdjacentLists, so
 * consecutive fragments of the same list type join into one list instead of stacking separate
 * lists. Element references read before a rewrite belong to the structure that the write replaces.
 */
package offset.nodes.client.editor.model;

import java.io.IOException;
import java.util.HashSet;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public class ListModel extends EditorModel {
  public ListModel(DocumentContext context) {
    super(context);
  }
  
  /**
   * True only for OL and UL elements; an LI is not a list.
   */
  public boolean isList(Element e) {
    return isElementTag(e, HTML.Tag.OL) || isElementTag(e, HTML.Tag.UL);
  }
  
  public boolean hasList(Element e) {
    return getList(e) != null;
  }
  
  /**
   * Scans direct children only and returns the first one that is a list; indentRight uses this to
   * find a nested list inside the item before a selection.
   */
  public Element getList(Element e) {
    for(int i = 0; i < e.getElementCount(); i++) {
      if(isList(e.getElement(i)))
        return e.getElement(i);
    }
    return null;
  }
  
  /**
   * True when any UL or OL ancestor exists at the position, however deeply the position is nested
   * inside it.
   */
  public boolean isList(int pos) {
    return getAncestor(pos, HTML.Tag.UL) != null || getAncestor(pos, HTML.Tag.OL) != null;
  }
  
  /** Returns true if the parent is the <li> tag (i.e. we're inside the paragraph) 
   * or if we're at the outer <li> tag. (i.e. right before the paragraph). 
   * This possibility arises as the paragraph tag might not exist. */
  public boolean isListItem(int position) {
    return isElementTag(position, HTML.Tag.LI) || isParentElementTag(position, HTML.Tag.LI);
  }
  
  public boolean isFirstListItem(int position) {
    if(!isListItem(position))
      return false;
    Element li = getAncestor(position, HTML.Tag.LI);
    // The index counts every child of the list, including nested lists, not just LI siblings.
    return getChildIndex(li) == 0;
  }
  
  public boolean isLastListItem(int position) {
    if(!isListItem(position))
      return false;
    Element li = getAncestor(position, HTML.Tag.LI);
    return getChildIndex(li) == li.getParentElement().getElementCount()-1;
  }
  
  
  /** A list item spanning at most one character (i.e. '\n') is considered empty. */
  public boolean isEmptyListItem(int pos) throws BadLocationException {
    // Only positions whose parent element is an LI are considered.
    if(!isParentElementTag(pos, HTML.Tag.LI))
      return false;
    Element li = getAncestor(pos, HTML.Tag.LI);
    // Example: an LI spanning offsets 10 to 11 holds just its newline, so 11 - 10 = 1 and it
    // counts as empty.
    return li.getEndOffset() - li.getStartOffset() <= 1;
  }
  
  public boolean isStartOfListItem(int pos) {
    if(!isParentElementTag(pos, HTML.Tag.LI))
      return false;
    // The paragraph at the position must be an implied or explicit P; otherwise the position is
    // not treated as an item start.
    if(!isElementTag(getDocument().getParagraphElement(pos), HTML.Tag.IMPLIED) &&  !isElementTag(getDocument().getParagraphElement(pos), HTML.Tag.P)) 
      return false;
    Element li = getAncestor(pos, HTML.Tag.LI);
    int start = li.getStartOffset();
    // Compares with the LI's start rather than the paragraph's, so the start of a second paragraph
    // inside the same item gives false.
    return pos == start;
  }
  
  
  public boolean isStartOfListItemParagraph(int pos) {
    Element e = getDocument().getParagraphElement(pos);
    // No LI check is made, so this is true at the start of any explicit P.
    return isElementTag(e, HTML.Tag.P) && pos == e.getStartOffset();
  }
  
  /**
   * Joins paragraph toMerge into the content before it by rebuilding the whole enclosing LI: when
   * the buffer so far ends with </p>, that tag is dropped, toMerge's inner HTML is appended, and
   * </p> is added back, so both texts share one paragraph.
   */
  public void mergeListItemParagraph(int pos) throws BadLocationException, IOException {
    Element toMerge = getDocument().getParagraphElement(pos);
    if(!isElementTag(toMerge, HTML.Tag.P))
      return;
    // Assumes the P's parent is the LI; that LI is replaced in one write.
    Element li = toMerge.getParentElement();
    StringBuffer buf = new StringBuffer("<li>");
    for(int i = 0; i < li.getElementCount(); i++) {
      Element e = li.getElement(i);
      if(e == toMerge) {
        String lastTag = lastTag(buf.toString());
        if(lastTag.equals("/" + HTML.Tag.P.toString()))
          buf = new StringBuffer(removeLastTag(buf.toString()));
        buf.append(getInnerHTML(toMerge));
        if(lastTag.equals("/" + HTML.Tag.P.toString()))
          buf.append("<" + lastTag + ">");
      } else
        buf.append(getOuterHTML(e));
    }
    buf.append("</li>");
    getDocument().setOuterHTML(li, buf.toString());
  }
  
  /** Concatenate two html list elements such that no superfluous 
   * new list tags are created. */
  public StringBuffer mergeAdjacentLists(StringBuffer first, StringBuffer second) {
    // While first ends with the closing tag of the UL or OL that second opens, both tags are cut.
    // Example: "<ul><li>a</li></ul>" + "<ul><li>b</li></ul>" gives
    // "<ul><li>a</li><li>b</li></ul>"; "</ul></ul>" followed by "<ul><ul>" loops twice. A UL next
    // to an OL stops the loop. first is modified and returned.
    String firstTag;
    while(lastTag(first.toString()).equals("/"+(firstTag = firstTag(second.toString()))) && (firstTag.equals(HTML.Tag.UL.toString()) || firstTag.equals(HTML.Tag.OL.toString()))) {
      // Cuts from the last '<', which removes the closing tag that lastTag reported.
      first.delete(first.lastIndexOf("<"), first.length());
      // Cuts through the first '>', which removes the opening tag that firstTag reported.
      second.delete(0, second.indexOf(">")+1);
    }
    return first.append(second);
   }

  public boolean isEndOfListItem(int pos) {
    if(!isParentElementTag(pos, HTML.Tag.LI))
      return false;
    Element li = getAncestor(pos, HTML.Tag.LI);
    // The last offset of an LI holds its trailing newline, so the end of its text is one before.
    // Example: LI 20 to 26, end position 25.
    int end = li.getEndOffset() - 1;
    return pos == end;
  }
  
  public Element getList(int pos) {
    // Looks for an OL ancestor first and falls back to UL only when there is none.
    Element list = getAncestor(pos, HTML.Tag.OL);
    if(list == null)
      list = getAncestor(pos, HTML.Tag.UL);
    return list;
  }

  public void insertListItem(int pos) throws BadLocationException, IOException {
    Element li = getAncestor(pos, HTML.Tag.LI);
    // At the end of an item, the item is replaced by itself plus an empty LI; anywhere else the
    // item is split at pos.
    if(isEndOfListItem(pos))
      getDocument().setOuterHTML(li, getOuterHTML(li) + "<li></li>");
    else 
      splitElement(li, pos);
  }
  
  public void removeList(int pos) throws BadLocationException, IOException {
    Element li = getAncestor(pos, HTML.Tag.LI);
    // Removes the whole list that holds the item at pos.
    remove(li.getParentElement());
  }
  
  public void removeListItem(int pos) throws BadLocationException, IOException {
    Element li = getAncestor(pos, HTML.Tag.LI);
    remove(li);
  }
  
  /**
   * Chooses the direction of a toggle. If any container child overlapping the range is a plain
   * paragraph, or a list holding a list of another type, the range becomes list items of tag; if
   * all are already lists of tag, the items are turned back into paragraphs.
   */
  public void toggleListParagraphs(Range range, HTML.Tag tag) throws BadLocationException, IOException {
    Element paragraph = getRealParagraph(range.getStartOffset());
    // When no paragraph exists inside the item, the real paragraph is the LI itself, so the search
    // steps up to its list.
    if(paragraph.getName().equals(HTML.Tag.LI.toString()))
      paragraph = paragraph.getParentElement();
    Element container = getContainer(paragraph);
    boolean doParagraphToListItem = false;
    for(int i = 0; i < container.getElementCount(); i++) {
      Element e = container.getElement(i);
      // Children ending before the range are skipped, and the scan stops at the first child
      // starting after it.
      if(e.getEndOffset() >= range.getStartOffset()) {
        if(e.getStartOffset() > range.getEndOffset())
          break;
        else if(e.getName().equals(HTML.Tag.IMPLIED.toString()) || e.getName().equals(HTML.Tag.P.toString())) {
          doParagraphToListItem = true;
          break;
        } else if(isList(e) && includesDifferentListTypes(e, tag)) {
          doParagraphToListItem = true;
          break;
        }
      }
    }
    if(doParagraphToListItem)
      paragraphsToListItems(range, tag);
    else
      listItemsToParagraphs(range);
  }
  
  /** Returns true if the list or any nested list is not of the given type. */
  protected boolean includesDifferentListTypes(Element list, HTML.Tag tag) {
    // Recurses through lists that are direct children of this list.
    if(!list.getName().equals(tag.toString()))
      return true;
    for(int i = 0; i < list.getElementCount(); i++) {
      Element e = list.getElement(i);
      if(isList(e) && includesDifferentListTypes(e, tag))
        return true;
    }
    return false;
  }
  
    
  /**
   * Rebuilds a list so items within range take tag and the rest keep the list's own type. Each
   * item is wrapped in its own list tags and merged, so runs of one type rejoin. Example: UL items
   * a, b, c with b in range and tag OL gives
   * "<ul><li>a</li></ul><ol><li>b</li></ol><ul><li>c</li></ul>".
   */
  public String setListType(Element list, HTML.Tag tag, Range range) throws BadLocationException, IOException {
    StringBuffer buf = new StringBuffer();
    for(int i = 0; i < list.getElementCount(); i++) {
      Element e = list.getElement(i);
      if(e.getName().equals(HTML.Tag.LI.toString())) {
        StringBuffer listItem = new StringBuffer();
        String listType = list.getName();
        if(isWithinRange(e, range))
          listType = tag.toString();
        listItem.append("<" + listType + ">" + getOuterHTML(e) + "</" + listType + ">");
        buf = mergeAdjacentLists(buf, listItem);
      } else if(isList(e)) {
        // For a nested list, the buffer's final closing tag is removed, the converted nested list
        // is appended, and the tag is restored, keeping the nested list inside its enclosing list.
        String lastTag = lastTag(buf.toString());
        buf = new StringBuffer(removeLastTag(buf.toString()));
        StringBuffer l = new StringBuffer(setListType(e, tag, range));
        l.append("<" + lastTag + ">");
        buf = mergeAdjacentLists(buf, l);
      }
    }
    return buf.toString();
   }
  
  /**
   * Items within range become one P per child element, with no list wrapping; items outside range
   * are wrapped in level copies of this list's tag to keep their depth, then merged. Example:
   * level 2 item x outside range gives "<ul><ul><li>x</li></ul></ul>".
   */
  public String listItemsToParagraphs(Element list, Range range, int level) throws BadLocationException, IOException {
    StringBuffer buf = new StringBuffer();
    for(int i = 0; i < list.getElementCount(); i++) {
      Element e = list.getElement(i);
      if(!isWithinRange(e, range)) {
        if(e.getName().equals(HTML.Tag.LI.toString())) {
          StringBuffer li = new StringBuffer();
          for(int l = 0; l < level; l++) {
            li.append("<" + list.getName() + ">");
          }
          li.append(getOuterHTML(e));
          for(int l = 0; l < level; l++) {
            li.append("</" + list.getName() + ">");
          }
          buf = mergeAdjacentLists(buf, li);
        } else if(isList(e)) {
          StringBuffer html = new StringBuffer(listItemsToParagraphs(e, range, level+1));
          buf = mergeAdjacentLists(buf, html);
        }
      } else if(e.getName().equals(HTML.Tag.LI.toString())) {
        for(int j = 0; j < e.getElementCount(); j++) {
          buf.append("<p>" + getInnerHTML(e.getElement(j)) + "</p>");
        }
      } else if(isList(e)) {
        StringBuffer html = new StringBuffer(listItemsToParagraphs(e, range, level+1));
        buf = mergeAdjacentLists(buf, html);
      }
    }
    return buf.toString();
   }
  
   /**
    * Rebuilds every child of the container: children outside range are copied, lists in range are
    * retyped, and paragraphs in range are wrapped in their own list and LI. Merging joins new
    * items with adjacent lists of the same type, and the container content is replaced in one
    * write.
    */
   public void paragraphsToListItems(Range range, HTML.Tag tag) throws BadLocationException, IOException {
     Element paragraph = getRealParagraph(range.getStartOffset());
     if(paragraph.getName().equals(HTML.Tag.LI.toString()))
       paragraph = paragraph.getParentElement();
     Element parent = getContainer(paragraph);
     StringBuffer buf = new StringBuffer();
     for(int i = 0; i < parent.getElementCount(); i++) {
       Element e = parent.getElement(i);
       if(!isWithinRange(e, range))
         buf = mergeAdjacentLists(buf, new StringBuffer(getOuterHTML(e)));
       else {
         StringBuffer html = new StringBuffer();
         if(isList(e))
           html.append(setListType(e, tag, range));
         else if(isParagraph(e)) {
           html.append("<" + tag.toString() + ">" + "<li>" + getInnerHTML(e) + "</li>" + "</" + tag.toString() + ">");
         } else
           html.append(getOuterHTML(e));
         buf = mergeAdjacentLists(buf, html);
       }
     }
     getDocument().setInnerHTML(parent, buf.toString());
   }
  
  /**
   * Walks up from the paragraph to the nearest list and returns that list's parent, such as the
   * body or an enclosing LI; null when there is no list above.
   */
  public Element getListContainer(int pos) {
    Element e = context.getDocument().getParagraphElement(pos);
    while(e != null && !isList(e))
      e = e.getParentElement();
    if(e != null)
      e = e.getParentElement();
    return e;
  }
  
  /**
   * Converts each list child of the container that lies within range.
   */
  public void listItemsToParagraphs(Range range) throws BadLocationException, IOException {
    Element container = getListContainer(range.getStartOffset());
    for(int i = 0; i < container.getElementCount(); i++) {
      Element e = container.getElement(i);
      if(isWithinRange(e, range) && isList(e)) {
        Element parent = e.getParentElement();
        // When the list sits inside an LI, the whole parent LI is rewritten with the converted
        // HTML substituted for the list.
        if(parent.getName().equals(HTML.Tag.LI.toString()))
          setOuterHTML(parent, getStartTag(parent) + substituteElementByOuterHTMLGetParentInnerHTML(e, listItemsToParagraphs(e, range, 1)) + getEndTag(parent));
        else
          setOuterHTML(e, listItemsToParagraphs(e, range, 1));
      }
    }
  }
  
  /**
   * Turns an item into an extra paragraph of the closest earlier LI sibling, skipping non-LI
   * siblings such as nested lists.
   */
  protected void listItemToListParagraph(Element li) throws BadLocationException, IOException {
    Element previous = getPreviousSibling(li);
    while(previous != null && !previous.getName().equals(HTML.Tag.LI.toString()))
      previous = getPreviousSibling(previous);
    if(previous == null) {
      // With no earlier item, the item's plain text replaces it as a P; & is escaped before < so
      // the new "&lt;" is not escaped a second time.
      String text = getDocument().getText(li.getStartOffset(), li.getEndOffset() - li.getStartOffset()).replace("&", "&amp;").replace("<", "&lt;");
      getDocument().setOuterHTML(li, "<p>" + text + "</p>");
      return;
    }
    StringBuffer buf = new StringBuffer("<li>" + getInnerHTML(previous));
    // The item's first child becomes a P and its other children are copied as they are.
    buf.append("<p>" + getInnerHTML(li.getElement(0)) + "</p>");
    for(int i = 1; i < li.getElementCount(); i++)
      buf.append(getOuterHTML(li.getElement(i)));
    buf.append("</li>");
    getDocument().setOuterHTML(previous, buf.toString());
    // The item is removed only after the previous item has been rewritten to hold its content.
    remove(li);
  }
  
  public void listItemToListParagraph(int pos) throws BadLocationException, IOException {
    Element li = getAncestor(pos, HTML.Tag.LI);
    listItemToListParagraph(li);
  }
  
  /**
   * Moves the selected items into a nested list of the same type inside the item just before them.
   * Both ends must share one parent list, and the first item must not be the list's first child.
   * Example: UL a, b, c with b selected gives "<ul><li>a<ul><li>b</li></ul></li><li>c</li></ul>".
   */
  public void indentRight(Range range) throws BadLocationException, IOException {
    Element firstLI = getAncestor(range.getStartOffset(), HTML.Tag.LI);
    Element lastLI = getAncestor(range.getEndOffset(), HTML.Tag.LI);
    if(firstLI.getParentElement() != lastLI.getParentElement())
      return;
    Element list = firstLI.getParentElement();
    int first = getChildIndex(firstLI);
    if(first == 0) 
      return;
    int last = getChildIndex(lastLI);
    boolean listBefore = false;
    boolean listAfter = false;
    // If the previous item already has a nested list of the same type, its items are placed before
    // the moved ones in one combined list.
    if(first > 0 && hasList(list.getElement(first - 1)) && getList(list.getElement(first-1)).getName().equals(list.getName()))
      listBefore = true;
    StringBuffer indentListBuf = new StringBuffer("<" + list.getName() + ">");
    if(listBefore)
      indentListBuf.append(getInnerHTML(getList(list.getElement(first-1))));
    for(int i = first; i <= last; i++) {
      Element li =  list.getElement(i);
      indentListBuf.append(getOuterHTML(li));
    }
    indentListBuf.append("</" + list.getName() + ">");

    // The moved items are left out when the outer list is rebuilt.
    HashSet removes = new HashSet();
    for(int i = first; i <= last; i++) {
      removes.add(list.getElement(i));
    }
    Element insert = first > 0 ? list.getElement(first-1) : list.getElement(first);

    StringBuffer listBuf = new StringBuffer();
    listBuf.append("<" + list.getName() + ">");
    for(int i = 0; i < list.getElementCount(); i++) {
      Element e = list.getElement(i);
      if(e == insert) {
        if(first == 0) {
          listBuf.append(getStartTag(insert) + indentListBuf.toString() + getEndTag(insert));
        } else if(listBefore) {
          listBuf.append(getStartTag(insert));
          // The previous item's child with the list's tag name is replaced by the combined list;
          // its other children are copied.
          for(int j = 0; j < insert.getElementCount(); j++) {
            if(insert.getElement(j).getName().equals(list.getName()))
              listBuf.append(indentListBuf.toString());
            else 
              listBuf.append(getOuterHTML(insert.getElement(j)));
          }
          listBuf.append(getEndTag(insert));
        } else {
          // Without such a list, the new nested list is appended after the previous item's
          // content.
          listBuf.append(getStartTag(insert) + getInnerHTML(insert) + indentListBuf.toString() + getEndTag(insert));
        }
      } else {
          if(!removes.contains(e)) 
            listBuf.append(getOuterHTML(e));
      }
    }
    listBuf.append("</" + list.getName() + ">");
    getDocument().setOuterHTML(list, listBuf.toString());
  }
  
  /**
   * Outdents the selected items, which must share one parent list.
   */
  public void indentLeft(Range range) throws BadLocationException, IOException {
    Element firstLI = getAncestor(range.getStartOffset(), HTML.Tag.LI);
    Element lastLI = getAncestor(range.getEndOffset(), HTML.Tag.LI);
    if(firstLI.getParentElement() != lastLI.getParentElement())
      return;
    Element list = firstLI.getParentElement();
    
    // A list whose grandparent is a UL or OL is nested inside an item, so its items move up one
    // level; otherwise they leave the list as paragraphs. This assumes the list has a grandparent.
    boolean listWithinList = list.getParentElement().getParentElement().getName().equals(HTML.Tag.UL.toString()) || list.getParentElement().getParentElement().getName().equals(HTML.Tag.OL.toString());
    
    if(listWithinList) {
      indentLeftWithinList(firstLI, lastLI);
      return;
    }
    
    
    int first = getChildIndex(firstLI);
    int last = getChildIndex(lastLI);
    
    // Splits the list into the items before the selection, the selected items as P elements, and
    // the items after it. Example: UL a, b, c with b selected gives
    // "<ul><li>a</li></ul><p>b</p><ul><li>c</li></ul>". Selected non-LI children are copied
    // unchanged.
    StringBuffer buf = new StringBuffer();
    if(first != 0)
      buf.append("<" + list.getName() + ">");
    for(int i = 0; i < first; i++) {
      buf.append(getOuterHTML(list.getElement(i)));
    }
    if(first != 0)
      buf.append("</" + list.getName() + ">");
    for(int i = first; i <= last; i++) {
      Element e =  list.getElement(i);
      if(e.getName().equals(HTML.Tag.LI.toString()))
        buf.append("<p>" + getInnerHTML(e) + "</p>");
      else
        buf.append(getOuterHTML(e));
    }
    if(last + 1 < list.getElementCount())
      buf.append("<" + list.getName() + ">");
    for(int i = last+1; i < list.getElementCount(); i++) {
      buf.append(getOuterHTML(list.getElement(i)));
    }
    if(last + 1 < list.getElementCount())
      buf.append("</" + list.getName() + ">");
    if(listWithinList) {
      setOuterHTML(list, buf.toString());
    } else {
      getDocument().setOuterHTML(list, buf.toString());
    }
  }
  
  /**
   * Moves items from a nested list up into the outer list, after the item that held them. Example:
   * "<li>a<ul><li>b</li><li>c</li><li>d</li></ul></li>" with c selected gives
   * "<li>a<ul><li>b</li></ul></li><li>c<ul><li>d</li></ul></li>".
   */
  protected void indentLeftWithinList(Element firstLI, Element lastLI) throws BadLocationException, IOException {
    Element list = firstLI.getParentElement();
    Element parentLI = list.getParentElement();
    int first = getChildIndex(firstLI);
    int last = getChildIndex(lastLI);
    boolean hasContent = false;
    for(int i = 0; i < parentLI.getElementCount(); i++) {
      if(!parentLI.getElement(i).getName().equals(HTML.Tag.LI.toString()))
        hasContent = true;
    }
   
    boolean parentLIBecomesEmpty = false;
    // Check if we're going outside the current parent list item.
    if(!hasContent && first == 0 && last == list.getElementCount()-1) {
      parentLIBecomesEmpty = true;
    }
    
    StringBuilder buf = new StringBuilder();
    if(!parentLIBecomesEmpty) {
      buf.append(getStartTag(parentLI));
      for(int j = 0; j < parentLI.getElementCount(); j++) {
        if(parentLI.getElement(j) != list) {
          buf.append(getOuterHTML(parentLI.getElement(j)));
        } else if(first > 0) {
          buf.append(getStartTag(list));
          for(int k = 0; k < list.getElementCount(); k++) {
            if(k < first)
              buf.append(getOuterHTML(list.getElement(k)));
          }
          buf.append(getEndTag(list));
        }
      }
      buf.append(getEndTag(parentLI));
    }
    if(first != last) {
      for(int j = first; j < last; j++) {
        buf.append(getOuterHTML(list.getElement(j)));
      }
    }
    
    // Items after the selection become a nested list under the last selected item, keeping their
    // order.
    buf.append(getStartTag(lastLI));
    buf.append(getInnerHTML(lastLI));
    
    if(last != list.getElementCount() - 1) {
      buf.append("<" + list.getName() + ">");
      for(int k = last + 1; k < list.getElementCount(); k++) {
        buf.append(getOuterHTML(list.getElement(k)));
      }
      buf.append("</" + list.getName()+ ">");
    }
    buf.append(getEndTag(lastLI));
    // The parent item and the promoted items replace the parent item in one write.
    getDocument().setOuterHTML(parentLI, buf.toString());
  }

  public void mergeParagraphWithList(int pos) throws BadLocationException, IOException {
    Element p = getDocument().getParagraphElement(pos);
    // The element at pos - 1 is the paragraph just before pos; p's content is appended to it and p
    // is removed. pos must be at least 1.
    Element pli = getDocument().getParagraphElement(pos-1);
    getDocument().setInnerHTML(pli, getInnerHTML(pli) + getInnerHTML(p));
    remove(p);
  }
  
}
