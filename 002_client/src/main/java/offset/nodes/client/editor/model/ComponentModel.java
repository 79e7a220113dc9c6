/*
 * Builds placeholder DIV markup for embedded components and inserts it into the editor document
 * later on the Swing event thread. It also passes save, exit, component checks and focus requests
 * to the ComponentKit, which it reaches through the pane's EditorKit. insertComponent sets a wait
 * cursor and queues an InsertComponentRunner. That runner hands the markup to
 * splitElementAndInsertBetween, and any BadLocationException or IOException thrown there is only
 * logged.
 */
package offset.nodes.client.editor.model;

import java.awt.Cursor;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

import offset.nodes.client.editor.Editor;
import offset.nodes.client.editor.controller.EditorKit;
import offset.nodes.client.editor.controller.component.ComponentKit;
import offset.nodes.client.model.CommentedUserRequest;
import offset.nodes.client.view.ProgressDialog;
import offset.nodes.client.view.component.ComponentEditor;

public class ComponentModel extends EditorModel {

  public final static String ATT_COMPONENT_ID = "n-component-id";
  public final static String ATT_COMPONENT_PATH = "n-component-path";
  Editor editor;

  public ComponentModel(DocumentContext context, Editor editor) {
    super(context);
    this.editor = editor;
  }

  protected ComponentKit getComponentKit() {
    return ((EditorKit) getContext().getPane().getEditorKit()).getComponentKit();
  }

  /**
   * Holds the paragraph, position and markup captured when insertComponent runs, so the insert can
   * happen after insertComponent has returned.
   */
  class InsertComponentRunner implements Runnable {

    Element element;
    int pos;
    String componentHtml;
    ProgressDialog progress;

    public InsertComponentRunner(Element element, int pos, String componentHtml) {
      this.element = element;
      this.pos = pos;
      this.componentHtml = componentHtml;
    }

    public void run() {
      try {
        splitElementAndInsertBetween(element, pos, componentHtml);
      } catch (BadLocationException ex) {
        java.util.logging.Logger.getLogger(ComponentModel.class.getName()).log(Level.SEVERE, null, ex);
      } catch (IOException ex) {
        java.util.logging.Logger.getLogger(ComponentModel.class.getName()).log(Level.SEVERE, null, ex);
      }
    }
  }

  public void insertComponent(int pos, String uuid, String path)
          throws BadLocationException, IOException {
    getContext().getPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    StringBuilder buf = new StringBuilder();
    // A non-null uuid wins, so the DIV carries n-component-id and the path is ignored; only with a
    // null uuid is n-component-path written, e.g. uuid abc gives <div n-component-id="abc"></div>.
    if (uuid != null) {
      buf.append("<" + HTML.Tag.DIV.toString() + " " + ATT_COMPONENT_ID + "=\"" + uuid + "\"></" + HTML.Tag.DIV.toString() + ">");
    } else {
      buf.append("<" + HTML.Tag.DIV.toString() + " " + ATT_COMPONENT_PATH + "=\"" + path + "\"></" + HTML.Tag.DIV.toString() + ">");
    }

    // The paragraph is looked up against the document as it is at call time, while the insertion
    // itself is deferred with invokeLater.
    Element e = getDocument().getParagraphElement(pos);
    SwingUtilities.invokeLater(new InsertComponentRunner(e, pos, buf.toString()));
  }

  public void saveComponents(CommentedUserRequest comment) {
    // Every component editor is saved with the same comment object.
    for (ComponentEditor component : getComponentKit().getComponentEditors()) {
      component.save(comment);
    }
  }

  public void exitComponents() {
    EditorKit kit = (EditorKit) getContext().getPane().getEditorKit();
    for (ComponentEditor component : kit.getComponentKit().getComponentEditors()) {
      component.exit();
    }
  }

  public boolean isComponent(Element element) {
    return getComponentKit().isComponent(element);
  }

  /**
   * Does nothing when the kit returns no pane for the element.
   */
  public void grabFocus(Element element) {
    JComponent pane = getComponentKit().getComponentPane(element);
    if (pane != null) {
      pane.grabFocus();
    }
  }
}
