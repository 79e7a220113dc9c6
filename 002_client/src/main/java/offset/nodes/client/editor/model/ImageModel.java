/*
 * Replaces a range in one paragraph with an IMG element whose source is the repository URL plus a
 * ref parameter holding the given uuid. A null or empty uuid, or a range that spans two
 * paragraphs, leaves the document unchanged.
 */
package offset.nodes.client.editor.model;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

import offset.nodes.client.editor.Editor;

public class ImageModel extends EditorModel {

    Editor editor;
 
    public ImageModel(DocumentContext context, Editor editor) {
        super(context);
        this.editor = editor;
    }

    public Editor getEditor() {
        return editor;
    }

    /**
     * Replace the range by an image referencing the repository node with the given uuid.
     *
     * @param range
     * @param uuid
     * @throws java.lang.Exception
     */
    public void insertRepositoryImage(Range range, String uuid)
            throws Exception {
        // Returns before any paragraph lookup when the uuid is null or empty.
        if (uuid == null || uuid.length() == 0) {
            return;
        }
        Element e = getRealParagraph(range.getStartOffset());
        if (getRealParagraph(range.getEndOffset()) != e) {
            return;
        }
        e = getParagraphWithNoImpliedSiblings(e);
        String image = null;
        // For example, uuid abc gives src="/nodes/registry?ref=abc".
        image = "<" + HTML.Tag.IMG.toString() + " " + HTML.Attribute.SRC.toString() + "=\"" + HyperlinkModel.REPOSITORY_URL + "?" + HyperlinkModel.DATA_REFERENCE + "=" + uuid + "\"/>";
        String html = substituteRange(e, image, range.getStartOffset(), range.getEndOffset());
        setOuterHTML(e, html);
    }

    public void insertLocalImage(Range range, String uuid)
            throws Exception {
        if (uuid == null || uuid.length() == 0) {
            return;
        }
        // As for repository images, both ends of the range must lie in the same paragraph.
        Element e = getRealParagraph(range.getStartOffset());
        if (getRealParagraph(range.getEndOffset()) != e) {
            return;
        }
        e = getParagraphWithNoImpliedSiblings(e);
        String path = (String) editor.getProperties().get("documentPath");
        path = path.replaceAll(" ", "+");
        // The source is built the same way as in insertRepositoryImage, from the uuid alone.
        String image = "<" + HTML.Tag.IMG.toString() + " " + HTML.Attribute.SRC.toString() + "=\"" + HyperlinkModel.REPOSITORY_URL + "?" + HyperlinkModel.DATA_REFERENCE + "=" + uuid + "\"/>";
        String html = substituteRange(e, image, range.getStartOffset(), range.getEndOffset());
        setOuterHTML(e, html);
    }
}
