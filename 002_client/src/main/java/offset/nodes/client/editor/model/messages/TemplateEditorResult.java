package offset.nodes.client.editor.model.messages;

import java.io.Serializable;

/**
 * The parts of a template as edited in the virtual page editor: the sample page, its
 * transformations, an optional style sheet and the template's queries.
 */
public class TemplateEditorResult implements Serializable {

    /**
     * All fields are strings or string arrays, so serializing this object needs no further classes
     * on either side.
     */
    String sampleHtml;
    /**
     * The XSL transformation that renders the data.
     */
    String styleSheet;
    /**
     * The XSL transformation used for the data in the editor.
     */
    String editorStyleSheet;
    /**
     * The CSS of the page, or null when there is none.
     */
    String cascadingStyleSheet;
    /**
     * Entries of the form "name=query".
     */
    String[] secondaryQueries;
    /**
     * Entries of the form "name=query".
     */
    String[] selectQueries;

    public String getSampleHtml() {
        return sampleHtml;
    }

    public void setSampleHtml(String sampleHtml) {
        this.sampleHtml = sampleHtml;
    }

    public String getStyleSheet() {
        return styleSheet;
    }

    public void setStyleSheet(String styleSheet) {
        this.styleSheet = styleSheet;
    }

    public String getEditorStyleSheet() {
        return editorStyleSheet;
    }

    public void setEditorStyleSheet(String editorStyleSheet) {
        this.editorStyleSheet = editorStyleSheet;
    }

    public String getCascadingStyleSheet() {
        return cascadingStyleSheet;
    }

    public void setCascadingStyleSheet(String cascadingStyleSheet) {
        this.cascadingStyleSheet = cascadingStyleSheet;
    }

    /**
     * Returns the stored array, not a copy; the same holds for selectQueries.
     */
    public String[] getSecondaryQueries() {
        return secondaryQueries;
    }

    public void setSecondaryQueries(String[] secondaryQueries) {
        this.secondaryQueries = secondaryQueries;
    }

    public String[] getSelectQueries() {
        return selectQueries;
    }

    public void setSelectQueries(String[] selectQueries) {
        this.selectQueries = selectQueries;
    }
}
