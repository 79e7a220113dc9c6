package offset.nodes.server.servlet;

import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX content handler whose events all do nothing; subclasses override only the events they
 * need.
 */
public class DummyContentHandler extends DefaultHandler {
}
