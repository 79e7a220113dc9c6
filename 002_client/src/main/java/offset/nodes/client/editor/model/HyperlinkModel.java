/*
 * Replaces a range inside one paragraph with an A element that points either into the repository
 * or at an external URL, by rewriting the paragraph's outer HTML. A range whose start and end lie
 * in different paragraphs is left untouched.
 */
package offset.nodes.client.editor.model;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

import offset.nodes.client.editor.Editor;
import offset.nodes.client.editor.view.hyperlink.ExternalHyperlinkInfo;
import offset.nodes.client.editor.view.hyperlink.InternalHyperlinkInfo;
import offset.nodes.client.model.HttpUtils;

public class HyperlinkModel extends EditorModel {

  public final static String NODE_REFERENCE = "reference";
  public final static String DATA_REFERENCE = "ref";
  public final static String REPOSITORY_URL = "/nodes/registry";
  Editor editor;

  public HyperlinkModel(DocumentContext context, Editor editor) {
    super(context);
    this.editor = editor;
  }

  public Editor getEditor() {
    return editor;
  }

  /**
   * This element to be inserted is very simple: a matched A/A element and some inner HTML.
   *
   * @param range
   * @param info
   * @throws java.lang.Exception
   */
  public void insertInternalHyperlink(Range range, InternalHyperlinkInfo info)
          throws Exception {
    // Both ends must resolve to the same paragraph, or the method returns without any change.
    Element e = getRealParagraph(range.getStartOffset());
    if (getRealParagraph(range.getEndOffset()) != e) {
      return;
    }
    // The internal link rewrites the element that getParagraphWithNoImpliedSiblings returns for
    // the paragraph, rather than the paragraph itself.
    e = getParagraphWithNoImpliedSiblings(e);
    String hyperlink = null;
    String hrefValue = "";
    // A reference takes priority over the path: reference abc gives /nodes/registry?reference=abc,
    // while path /a/b with no reference gives /nodes/registry/a/b.
    if (info.getReference() != null) {
      hrefValue = REPOSITORY_URL + "?reference=" + info.getReference();
    } else {
      hrefValue = REPOSITORY_URL + info.getPath();
    }
    // A non-empty value property is added as a propertyName parameter through
    // HttpUtils.addParameter.
    if (info.getValueProperty() != null && info.getValueProperty().length() > 0) {
      hrefValue = HttpUtils.addParameter(hrefValue, "propertyName", info.getValueProperty());
    }
    if (info.getReference() != null) {
      hyperlink = "<" + HTML.Tag.A.toString() + " " + HTML.Attribute.HREF.toString() + "=\"" + hrefValue + "\">" + info.getValue() + "</" + HTML.Tag.A.toString() + ">";
    } else {
      hyperlink = "<" + HTML.Tag.A.toString() + " " + HTML.Attribute.HREF.toString() + "=\"" + hrefValue + "\">" + info.getValue() + "</" + HTML.Tag.A.toString() + ">";
    }
    // The link markup and the range go to substituteRange, and setOuterHTML puts its result in
    // place of the element.
    String html = substituteRange(e, hyperlink, range.getStartOffset(), range.getEndOffset());
    setOuterHTML(e, html);
  }

  public void insertExternalHyperlink(Range range, ExternalHyperlinkInfo info) throws Exception {
    Element e = getRealParagraph(range.getStartOffset());
    if (getRealParagraph(range.getEndOffset()) != e) {
      return;
    }
    // Unlike the internal link, the element from getRealParagraph is rewritten directly.
    String hyperlink = "<" + HTML.Tag.A.toString() + " " + HTML.Attribute.HREF.toString() + "=\"" + info.getUrl() + "\">" + info.getText() + "</" + HTML.Tag.A.toString() + ">";
    String html = substituteRange(e, hyperlink, range.getStartOffset(), range.getEndOffset());
    setOuterHTML(e, html);
  }

}
