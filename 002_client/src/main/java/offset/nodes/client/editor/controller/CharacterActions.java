/*
 * Builds the menu and keyboard actions that format the selected text as bold, italic, underline,
 * code or standard. Each action reads the selection start and end from the editor into a Range,
 * hands it to a new CharacterModel built over the document, and then calls refreshCaret with the
 * same range. Labels come from the EditorBundle resource bundle. Each action has a Ctrl key, with
 * Shift added for code, and the standard action has no icon.
 */
package offset.nodes.client.editor.controller;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import offset.nodes.client.editor.Editor;
import offset.nodes.client.editor.model.CharacterModel;
import offset.nodes.client.editor.model.DocumentContext;
import offset.nodes.client.editor.model.Range;

/**
 * All user actions relevant for the insertion and changing of character-type
 * markup.
 */
public class CharacterActions {

    /**
     * Common superstructure for all character actions.
     */
    public static abstract class AbstractCharacterAction extends EditorActions.AbstractEditorAction {

	public AbstractCharacterAction(String name, Editor editor) {
	    super(name, editor);
	}

	/**
	 * Builds a fresh model on every call, over the document context that the event leads to.
	 */
	protected CharacterModel getModel(ActionEvent ae) {
	    return new CharacterModel(getDocumentContext(ae));
	}

	/**
	 * Builds the same kind of model over a context made from the editor's browser pane, usable
	 * where no event is at hand.
	 */
	protected CharacterModel getModel(Editor editor) {
	    return new CharacterModel(new DocumentContext(editor.getBrowserPane()));
	}

    }

    public static class BoldAction extends AbstractCharacterAction {

	/**
	 * Sets the current selection to bold.
	 *
	 * @param e
	 */
	@Override
	public void action(ActionEvent e) throws Exception {
	    // Example: with characters 4 to 9 selected the range is (4, 9); with no selection, start
	    // and end are equal, both at the caret position.
	    Range range = new Range(getEditor(e).getSelectionStart(), getEditor(
		    e).getSelectionEnd());
	    getModel(e).setBold(range);
	    refreshCaret(e, range);
	}

	public BoldAction(Editor editor) {
	    // The name is looked up each time an action is built; a missing key throws
	    // MissingResourceException.
	    super(ResourceBundle.getBundle(
		    "offset/nodes/client/editor/view/resources/EditorBundle")
		    .getString("insert.character.bold"), editor);
	    setIcon(new ImageIcon(
		    getClass().getResource("/offset/nodes/client/editor/view/resources/sc_bold.png")));
	    setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B,
		    InputEvent.CTRL_MASK));
	}

    }

    public static class ItalicAction extends AbstractCharacterAction {

	/**
	 * Sets the current selection to italics.
	 *
	 * @param e
	 */
	@Override
	public void action(ActionEvent e) throws Exception {
	    Range range = new Range(getEditor(e).getSelectionStart(), getEditor(
		    e).getSelectionEnd());
	    getModel(e).setItalic(range);
	    refreshCaret(e, range);
	}

	public ItalicAction(Editor editor) {
	    super(ResourceBundle.getBundle(
		    "offset/nodes/client/editor/view/resources/EditorBundle")
		    .getString("insert.character.italic"), editor);
	    setIcon(new ImageIcon(
		    getClass().getResource("/offset/nodes/client/editor/view/resources/sc_italic.png")));
	    setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I,
		    InputEvent.CTRL_MASK));
	}

    }

    public static class UnderlineAction extends AbstractCharacterAction {

	/**
	 * Sets the current selection to underline.
	 *
	 * @param e
	 */
	@Override
	public void action(ActionEvent e) throws Exception {
	    Range range = new Range(getEditor(e).getSelectionStart(), getEditor(
		    e).getSelectionEnd());
	    getModel(e).setUnderline(range);
	    refreshCaret(e, range);
	}

	public UnderlineAction(Editor editor) {
	    super(ResourceBundle.getBundle(
		    "offset/nodes/client/editor/view/resources/EditorBundle")
		    .getString("insert.character.underline"), editor);
	    setIcon(new ImageIcon(
		    getClass().getResource("/offset/nodes/client/editor/view/resources/sc_underline.png")));
	    setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U,
		    InputEvent.CTRL_MASK));
	}

    }

    /**
     * Same steps as bold; only the model call, the icon and the key differ.
     */
    public static class CodeAction extends AbstractCharacterAction {

	/**
	 * Sets the current selection to code.
	 *
	 * @param e
	 */
	@Override
	public void action(ActionEvent e) throws Exception {
	    Range range = new Range(getEditor(e).getSelectionStart(), getEditor(
		    e).getSelectionEnd());
	    getModel(e).setCode(range);
	    refreshCaret(e, range);
	}

	public CodeAction(Editor editor) {
	    super(ResourceBundle.getBundle(
		    "offset/nodes/client/editor/view/resources/EditorBundle")
		    .getString("insert.character.code"), editor);
	    setIcon(new ImageIcon(
		    getClass().getResource("/offset/nodes/client/editor/view/resources/sc_codespan.png")));
	    setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,
		    InputEvent.CTRL_MASK + InputEvent.SHIFT_MASK));
	}

    }

    /**
     * Same steps again, but built without an icon.
     */
    public static class StandardAction extends AbstractCharacterAction {

	/**
	 * Sets the current selection to standard.
	 *
	 * @param e
	 */
	@Override
	public void action(ActionEvent e) throws Exception {
	    Range range = new Range(getEditor(e).getSelectionStart(), getEditor(
		    e).getSelectionEnd());
	    getModel(e).setStandard(range);
	    refreshCaret(e, range);
	}

	public StandardAction(Editor editor) {
	    super(ResourceBundle.getBundle(
		    "offset/nodes/client/editor/view/resources/EditorBundle")
		    .getString("insert.character.standard"), editor);
	    setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,
		    InputEvent.CTRL_MASK));
	}

    }

}
