package offset.nodes.client.model;

import org.xml.sax.ext.DefaultHandler2;

/**
 * A SAX handler whose content and lexical events all do nothing; subclasses override only the
 * events they need.
 */
public class DummyContentHandler extends DefaultHandler2 {
}
