package offset.nodes.client.dialog.navigation.model;

/**
 * Informed by a card panel when the user selects a single entry of its tree.
 */
public interface NodeSelectionListener {

    /**
     * @param path what identifies the selection for the panel: the repository path of a node,
     * the text of a heading or the name of a virtual element
     */
    public void nodeSelected(String path);

}
