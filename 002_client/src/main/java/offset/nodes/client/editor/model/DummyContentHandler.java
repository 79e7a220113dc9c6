package offset.nodes.client.editor.model;

/**
 * A SAX handler whose content and lexical events all do nothing, for the editor's handlers; it is
 * the common offset.nodes.client.model.DummyContentHandler.
 */
public class DummyContentHandler extends offset.nodes.client.model.DummyContentHandler {
}
