package offset.nodes.server.virtual.model.sax;

import javax.jcr.RepositoryException;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * A source of SAX events: writes its content as one XML document to a content handler, e.g. the
 * transformer handler of a virtual page style sheet.
 */
public interface SAXContentSource {

    /**
     * Set the handler that receives the events of writeContent.
     *
     * @param handler the target handler
     */
    void setContentHandler(ContentHandler handler);

    /**
     * Write the content to the content handler, as a complete document.
     *
     * @throws RepositoryException if the repository can not be read
     * @throws SAXException if the handler fails
     */
    void writeContent() throws RepositoryException, SAXException;
}
