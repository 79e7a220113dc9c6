/*
 * Extends the Swing HTML editor kit with selection-aware copy and paste, structure-aware keyboard
 * actions, component views and an editor-specific document. On write, MarkingHTMLWriter finds the
 * lowest non-artificial element enclosing the selected paragraphs and writes it whole, placing
 * COPY_MARK_START and COPY_MARK_END comments around the selected part and dropping that element's
 * children. On read, MarkedHTMLReader takes the text between those marks, picks a container
 * element and rebuilds that container's inner HTML with the fragment spliced in at the insertion
 * point. Both helpers build an EditorModel from the pane field, which only install() sets, so
 * install() must run before read() or write().
 */
package offset.nodes.client.editor.controller;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;

import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Keymap;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.HTMLWriter;
import javax.swing.text.html.StyleSheet;

import offset.nodes.client.editor.Editor;
import offset.nodes.client.editor.controller.component.ComponentKit;
import offset.nodes.client.editor.model.DocumentContext;
import offset.nodes.client.editor.model.EditorDocument;
import offset.nodes.client.editor.model.EditorModel;
import offset.nodes.client.editor.view.EditorCaret;

/**
 * HTMLEditorKit adjusted to work with the Structure Model.
 * 
 */
public class EditorKit extends HTMLEditorKit {

    Editor editor;

    /**
     * Set only in install(); both reader and writer helpers build their EditorModel from it.
     */
    JEditorPane pane;

    /**
     * Built once in the constructor through the overridable createComponentKit(), and consulted by
     * the view factory for every element.
     */
    ComponentKit componentKit;

    /**
     * Comment markers that bracket the selected part inside copied HTML; read() takes its custom
     * path only when both appear in the input.
     */
    public static final String COPY_MARK_START = "<!--StartFragment-->";

    public static final String COPY_MARK_END = "<!--EndFragment-->";

    /**
     * One shared instance, returned by getViewFactory() on every call.
     */
    EditorViewFactory viewFactory = new EditorViewFactory();

    public EditorKit(Editor editor) {
	this.editor = editor;
	// An override of createComponentKit() runs here, before a subclass's own field initializers,
	// so it must not depend on them.
	componentKit = createComponentKit();
    }

    public Editor getEditor() {
	return editor;
    }

    public ComponentKit getComponentKit() {
	return componentKit;
    }

    protected ComponentKit createComponentKit() {
	return new ComponentKit(editor);
    }

    /**
     * Linear search of the pane's actions by Action.NAME, returning the first match or null if
     * none matches; install() uses it to capture the default actions before rebinding their keys.
     */
    protected Action getAction(String name, JEditorPane pane) {
	Action[] actions = pane.getActions();
	for (int i = 0; i < actions.length; i++) {
	    if (name.equals((String) actions[i].getValue(Action.NAME))) {
		return actions[i];
	    }
	}
	return null;
    }

    /**
     * Loads the standard parser delegator reflectively; any Throwable is swallowed and null is
     * returned, which createDefaultDocument() then passes to setParser.
     */
    @Override
    protected HTMLEditorKit.Parser getParser() {
	HTMLEditorKit.Parser parser = null;
	try {
	    Class parserClass = Class.forName("javax.swing.text.html.parser.ParserDelegator");
	    parser = (HTMLEditorKit.Parser)parserClass.newInstance();
	    return parser;
	} catch (Throwable e) {
	}
	return null;
    }

    /**
     * Read all characters from a reader into a String.
     */
    protected String readString(Reader in) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[1024];
        int count = 0;
        // Reader.read returns -1 only at end of stream, so a read of zero characters keeps
        // looping.
        while((count = in.read(buf)) >= 0) {
            sb.append(buf, 0, count);
        }
        return sb.toString();
    }

    @Override
    public void read(Reader in, Document doc, int pos)
            throws IOException, BadLocationException {
        // Use custom reader if the inserted Reader contains two COPY_MARKS.
        // The COPYMARKS indicate to which paragraph/tag the highlighted part
        // of the HTML belongs to.
        if (doc instanceof HTMLDocument) {
            // The whole input is buffered so it can be searched for the marks and, if the custom
            // path is not taken, replayed to the default reader through a StringReader.
            String input = readString(in);
            MarkedHTMLReader filter =
                new MarkedHTMLReader(input, (HTMLDocument)doc, pos);
            // Needs both marks and a container; with no marks the constructor returns early,
            // leaving container null.
            if(filter.useReader()){
                filter.read();
                return;
            }
            in = new StringReader(input); // reset txt
        }
        // else use the default reader
        super.read(in, doc, pos);
    }

    /**
     * Inserts a marked fragment by rewriting a whole container element rather than inserting at a
     * single offset.
     */
    class MarkedHTMLReader {

        String html;
        String marked;
        HTMLDocument doc;
        // location to insert the html
        int pos;
        EditorModel model;
        Element container; // element receiving the inserted html

        public MarkedHTMLReader(String html, HTMLDocument doc, int insert)
                throws BadLocationException, IOException {
            // Depends on pane having been set by install().
            this.model = new EditorModel(new DocumentContext(pane));
            this.html = html;
            this.doc = doc;
            this.pos = insert;
            if (!hasMark()) {
                return;
            }
            // Only the text strictly between the marks is kept; markup outside them, such as the
            // enclosing tags written by the copy side, is dropped.
            this.marked = getMarkedHTML(html);
            // Prefers a structure ancestor matching the fragment's first tag; when none exists the
            // fragment loses its leading structure tags and goes into the model's ordinary
            // container for the position.
            container = getMarkedElementContainer(insert);
            if (container == null) {
                // if no structuretag as ancestor
                // just by-pass the selected tag
                marked = stripStructureElements(marked);
                container = model.getContainer(insert);
            }
        }

        /**
         * Rebuilds the whole container's inner HTML as text before pos, then the marked fragment,
         * then text after pos. The fragment is the one prepared in the constructor, stripped of
         * structure tags when the fallback container is used.
         */
        public void read() throws BadLocationException, IOException{
            // Example: container spanning offsets 10 to 30 with pos 15 gives first from 10 to 15
            // and second from 15 to 30, and the fragment lands between them.
            String first =
                model.getInnerHTML(container,
                    container.getStartOffset(), pos);
            String second =
                model.getInnerHTML(container, pos, container.getEndOffset());
            // Replaces every child of the container, so content outside the container is
            // untouched.
            doc.setInnerHTML(container, first +
                    marked + second);
        }

        /**
         * Checks only that both marks occur somewhere; their order is not checked.
         */
        public boolean hasMark() {
            if (html.indexOf(EditorKit.COPY_MARK_START) >= 0 &&
                    html.indexOf(EditorKit.COPY_MARK_END) >= 0) {
                return true;
            }
            return false;
        }

        public boolean useReader() {
            if (hasMark() && container != null) {
                return true;
            }
            return false;
        }

        /**
         * Example: "<p>ab<!--StartFragment-->cd<!--EndFragment-->e</p>" yields "cd". If the end
         * mark comes before the start mark, substring throws StringIndexOutOfBoundsException.
         */
        protected String getMarkedHTML(String html) {
            return
                html.substring(
                        html.indexOf(EditorKit.COPY_MARK_START) +
                        EditorKit.COPY_MARK_START.length(),
                        html.indexOf(EditorKit.COPY_MARK_END)
                );
        }
        /**
         * Unwraps leading structure tags one level at a time until the first tag is not a
         * structure tag, or until nothing is left to unwrap (text without a tag).
         */
        protected String stripStructureElements(String marked) {
            while(model.isStructureTag(model.getFirstTag(marked))) {
                String inner = model.getInnerHTML(marked);
                // Stops when unwrapping no longer changes the string, which prevents an endless
                // loop.
                if (inner.equals(marked))
                    break;
                marked = inner;
            }
            return marked;
        }

        /**
         * Starts from the paragraph at the insertion point and asks the model for a structure
         * ancestor matching the fragment's first tag; null means no such ancestor.
         */
        protected Element getMarkedElementContainer(int insert) {
            Element current = doc.getParagraphElement(insert);
            return model.getStructureParent(
                    current, model.getFirstTag(marked));
        }
    }

    @Override
    public void write(Writer out, Document doc, int pos, int len)
            throws IOException, BadLocationException {
        // The whole document is written with its last newline: an element holding only that, such
        // as a component at the end of a page, would be left out.
        if (pos == 0 && len == doc.getLength())
            len++;
        // Only HTML documents get the marking writer; others fall back to the standard writer.
        if(doc instanceof HTMLDocument) {
            HTMLWriter w = new MarkingHTMLWriter(out, (HTMLDocument)doc, pos, len);
            w.write();
        } else {
            super.write(out, doc, pos, len);
        }
    }

    /**
     * Writes the range normally except for markedElement, which startTag emits as one hand-built
     * string with marks, after which the skip flag suppresses every nested tag until the marked
     * element's own end or empty tag arrives.
     */
    class MarkingHTMLWriter extends HTMLWriter {
        EditorModel model;
        /**
         * True from the marked element's start tag to its matching end tag.
         */
        boolean skip = false;
        // skip all sub tags of the elements from start to mark end
        Element markedElement;

        public MarkingHTMLWriter(Writer w, HTMLDocument doc, int pos, int len) {
            super(w, doc, pos, len);
            this.model = new EditorModel(new DocumentContext(pane));
            // Computed after super() so getStartOffset and getEndOffset already reflect pos and
            // len.
            this.markedElement = getMarkedElement((HTMLDocument)doc);
        }

        void writeLine(String string) throws IOException {
            write(string);
            writeLineSeparator();
        }

        /**
         * True when e has no children or when any one child is a leaf or artificial, not only when
         * all are.
         */
        protected boolean hasNoOrLeafChildren(Element e) {
            if (e.getElementCount() == 0) {
                return true;
            }
            for (int i = 0; i < e.getElementCount(); i++) {
                Element child = e.getElement(i);
                if (child.isLeaf() || model.isArtificialElement(child)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Search the lowest Element which surrounds the selected area.
         * @param doc - The document containing the selected area
         * @return a browser html Element object.
         */
        protected Element getMarkedElement(HTMLDocument doc) {
            // Paragraph elements at each end of the written range.
            Element start = doc.getParagraphElement(this.getStartOffset());
            Element end = doc.getParagraphElement(this.getEndOffset());
            int startDepth = getDepth(start);
            int endDepth = getDepth(end);
            // up to the same level
            if (startDepth > endDepth) {
                start = up(start, startDepth - endDepth);
            } else if (endDepth > startDepth) {
                end = up(end, endDepth - startDepth);
            }
            boolean found = false;
            // Both climb together until they meet at a non-leaf, non-artificial element; neither
            // climbs past BODY, and null returns only if a pointer runs past the root.
            while (start != null && end != null) {
                // common, non artificial ancestor found
                if (start == end && !model.isArtificialElement(start)
                        && !start.isLeaf()) {
                    return start;
                }
                // move both up, but not beyond the body
                if (!model.isElementTag(start, HTML.Tag.BODY)) {
                    start = start.getParentElement();
                }
                if (!model.isElementTag(end, HTML.Tag.BODY)) {
                    end = end.getParentElement();
                }
            }
            return null;
        }

        /**
         * Move up a Element in the hierarchy by level steps.
         * @param e A html Element object.
         * @param level determined the number of steps to move up.
         * @return a html Element object higher up in the hierachy.
         */
        protected Element up(Element e, int level) {
            // Stops early at null if the root is passed before level steps.
            for (int i = 0; i < level && e != null; i++, e = e.getParentElement());
            return e;
        }

        protected int getDepth(Element e) {
            int depth = 0;
            // Counts the element itself, so a root has depth 1 and null has depth 0.
            for (; e != null; e = e.getParentElement(), depth++);
            return depth;
        }

        @Override
        protected void startTag(Element elem)
                throws IOException, BadLocationException {
            if (skip) {
                return;
            }
            if (elem == markedElement) {
                skip = true; // do not copy sub elements of marked element
                StringBuilder buf = new StringBuilder();
                // Write StartMark
                if (elem.getStartOffset() == this.getStartOffset()) {
                    buf.append(EditorKit.COPY_MARK_START);
                }
                buf.append(model.getStartTag(elem));
                // If marked offset not equal to leaf beginning
                // make sure to mark the beginning
                if (elem.getStartOffset() < this.getStartOffset()) {
                    buf.append(model.getInnerHTML(elem, elem.getStartOffset(),
                            this.getStartOffset()));
                    buf.append(EditorKit.COPY_MARK_START);
                }
                buf.append(model.getInnerHTML(elem,
                            this.getStartOffset(),
                            this.getEndOffset()));
                // Comparing with getEndOffset() - 1 treats the element's trailing newline as its
                // end, so a selection reaching that point puts END after the end tag instead.
                if (elem.getEndOffset() - 1 > this.getEndOffset()) {
                    buf.append(EditorKit.COPY_MARK_END);
                }
                if (elem.getEndOffset() - 1 > this.getEndOffset()) {
                    buf.append(model.getInnerHTML(elem,
                                this.getEndOffset(),
                                elem.getEndOffset()));
                }
                buf.append(model.getEndTag(elem));
                // If marked offset not equal to leaf ending
                // make sure to mark the end
                if (elem.getEndOffset() - 1 == this.getEndOffset()) {
                    buf.append(EditorKit.COPY_MARK_END);
                }
                // Written in one piece; from here skip drops the element's children, which are
                // already covered by the inner HTML above.
                write(buf.toString());
            } else {
                super.startTag(elem);
            }
        }

        @Override
        protected void emptyTag(Element elem)
                throws BadLocationException, IOException {
            // Only the marked element itself ends skipping; any other empty tag inside it is
            // dropped.
            if (skip && markedElement == elem) {
                skip = false;
            } else if (!skip) {
                super.emptyTag(elem);
            }
        }
        @Override
        protected void endTag(Element elem) throws IOException {
            // Same rule as emptyTag: only the marked element's own end tag clears skip.
            if (skip && markedElement == elem) {
                skip = false;
            } else if (!skip) {
                super.endTag(elem);
            }
        }
    }

    @Override
    public Document createDefaultDocument() {
	StyleSheet styles = getStyleSheet();
	// A fresh EditorStyleSheet per document, with the kit's shared sheet added as a linked sheet.
	StyleSheet ss = new EditorStyleSheet();
	ss.addStyleSheet(styles);
	HTMLDocument doc = new EditorDocument(ss);
	doc.setParser(getParser());
	// A negative priority makes HTMLDocument load synchronously rather than on a separate thread.
	doc.setAsynchronousLoadPriority(-1);
	// Number of parsed tokens buffered before they are inserted into the document.
	doc.setTokenThreshold(100);
	return doc;
    }

    /**
     * These factories are overridable, and each call returns a new action bound to the editor.
     */
    protected Action getInsertBreakAction() {
        return new EditorActions.InsertBreakAction(editor);
    }

    protected Action getTabAction() {
        return new EditorActions.TabAction(editor);
    }

    protected Action getBackTabAction() {
        return new EditorActions.BackTabAction(editor);
    }

    protected Action getCaretLeftAction() {
        return new EditorActions.CaretLeftAction(editor);
    }

    protected Action getCaretRightAction() {
        return new EditorActions.CaretRightAction(editor);
    }

    protected Action getCaretUpAction() {
        return new EditorActions.CaretUpAction(editor);
    }

    protected Action getCaretDownAction() {
        return new EditorActions.CaretDownAction(editor);
    }

    @Override
    public void install(JEditorPane pane) {
        // Stored before super.install so the reader and writer helpers can reach the pane.
        this.pane = pane;
        super.install(pane);
        Keymap defaultMap = pane.getKeymap();
        // The new keymap's parent is the pane's current keymap, so keys not bound here fall
        // through to the defaults.
        Keymap map = JEditorPane.addKeymap("editor-keymap", defaultMap);
        // ENTER
        EditorActions.setDefaultInsertBreakAction(getAction("insert-break", pane));
        // Each default action is captured and handed to EditorActions before its key is rebound,
        // so the replacement actions can delegate to it.
        map.addActionForKeyStroke(
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0), getInsertBreakAction());
        // Tab
        EditorActions.setDefaultInsertTabAction(getAction("insert-tab", pane));
        map.addActionForKeyStroke(
                KeyStroke.getKeyStroke(KeyEvent.VK_TAB,0), getTabAction());
        // Up Arrow
        EditorActions.setDefaultCaretUpAction(getAction("caret-up", pane));
        map.addActionForKeyStroke(
                KeyStroke.getKeyStroke(KeyEvent.VK_UP,0), getCaretUpAction());
        // Down Arrow
        EditorActions.setDefaultCaretDownAction(getAction("caret-down", pane));
        map.addActionForKeyStroke(
                KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,0), getCaretDownAction());
        // Left Arrow
        EditorActions.setDefaultCaretLeftAction(getAction("caret-backward", pane));
        map.addActionForKeyStroke(
                KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,0), getCaretLeftAction());
        // Right Arrow
        EditorActions.setDefaultCaretRightAction(getAction("caret-forward", pane));
        map.addActionForKeyStroke(
                KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,0), getCaretRightAction());
        // SHIFT + Tab
        map.addActionForKeyStroke(
                KeyStroke.getKeyStroke(
                    KeyEvent.VK_TAB, InputEvent.SHIFT_MASK), getBackTabAction());
        // Delet on Backspace
        EditorActions.setDefaultDeletePreviousAction(getAction("delete-previous", pane));
        map.addActionForKeyStroke(KeyStroke.getKeyStroke(
                    KeyEvent.VK_BACK_SPACE, 0, false),
                new EditorActions.DeletePrevCharAction(editor));
        // Key release and the typed '\b' are bound to NullAction, so only the press binding
        // performs the deletion.
        map.addActionForKeyStroke(KeyStroke.getKeyStroke(
                    KeyEvent.VK_BACK_SPACE, 0, true),
                new EditorActions.NullAction(editor));
        map.addActionForKeyStroke(
                KeyStroke.getKeyStroke('\b'),
                new EditorActions.NullAction(editor));
        // Undo
        map.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_Z,
                    InputEvent.CTRL_MASK, false), editor.getUndoAction()) ;
        // Redo
        map.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_Y,
                    InputEvent.CTRL_MASK, false), editor.getRedoAction()) ;

        pane.setKeymap(map);
        // The caret is replaced after the keymap is set.
        pane.setCaret(new EditorCaret(null, editor));
    }

    public void addActionForKeyStroke(KeyStroke stroke, Action action){
        // Uses whatever keymap the editor's browser pane holds at call time.
        Keymap map = editor.getBrowserPane().getKeymap();
        map.addActionForKeyStroke(stroke, action);
    }

    /**
     * Elements ComponentKit recognizes get its views; all others get the standard HTML views.
     */
    class EditorViewFactory extends HTMLEditorKit.HTMLFactory implements ViewFactory {
        @Override
        public View create(Element elem) {
            if(componentKit.isComponent(elem)){
                return componentKit.create(elem);
            }
            return super.create(elem);
        }
    }

    @Override
    public ViewFactory getViewFactory() {
        return viewFactory;
    }
}
