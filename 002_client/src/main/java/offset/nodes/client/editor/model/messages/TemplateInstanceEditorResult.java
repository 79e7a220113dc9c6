package offset.nodes.client.editor.model.messages;

import java.io.Serializable;

/**
 * The queries of a virtual page instance as edited in the virtual page editor.
 */
public class TemplateInstanceEditorResult implements Serializable {

    /**
     * Entries of the form "name=query".
     */
    String[] secondaryQueries;
    /**
     * Entries of the form "name=query".
     */
    String[] selectQueries;

    /**
     * Returns the stored array, not a copy; changing it changes what is sent.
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
