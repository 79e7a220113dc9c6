/*
 * Passes a SAX stream to the output handler, adding user and comment attributes to primary
 * elements and linking each secondary root element to the primary node by its UUID. The
 * constructor registers the filter as a node observer on the updater, so nodeCreated runs between
 * SAX callbacks and moves the filter from the primary phase to the envelope phase once the primary
 * node exists. startElement and endElement share the state field and the level counter, which
 * counts forwarded elements still open. The outer document element and each numbered envelope
 * element are never forwarded.
 */
package offset.nodes.server.virtual.services;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jcr.Node;
import javax.jcr.Session;

import offset.nodes.server.core.services.XMLToJCRUpdater;
import offset.nodes.server.servlet.EmptyFilter;
import offset.nodes.server.servlet.NodeObserver;
import offset.nodes.server.servlet.XMLFilter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class SecondaryQueryFilter extends EmptyFilter implements XMLFilter,NodeObserver {

    
    /**
     * Indexed by envelope number minus one; secondaryQuery holds the index for the envelope being
     * processed.
     */
    SecondaryQueryInfo[] secondaryQueries;
    int secondaryQuery=0;
    XMLToJCRUpdater observable;
    Session session;
    /**
     * Depth of forwarded elements still open; zero means the filter is between top-level elements,
     * where the document element and envelopes are recognized.
     */
    int level=0;
    
     public static final int STATE_CREATING_PRIMARY=0;
    public static final int STATE_PROCESSING_SECONDARY_ENVELOPE=1;
    public static final int STATE_CREATING_SECONDARY_ROOT=2;
    public static final int STATE_CREATING_SECONDARY=3;
    
    /**
     * Goes from primary to envelope in nodeCreated, then from envelope to secondary root to
     * secondary and back, as startElement and endElement drive it.
     */
    int state=STATE_CREATING_PRIMARY;
    
    String userPropertyPrimaryQuery;
    String commentPropertyPrimaryQuery;
    String userName;
    String comment;
    /**
     * UUID of the saved primary node, written into each secondary root's reference property; it
     * stays null if the primary node is not mix:referenceable.
     */
    String primaryUuid=null;

    public SecondaryQueryFilter(Session session, XMLToJCRUpdater observable, String userName, String comment,String userPropertyPrimaryQuery, String commentPropertyPrimaryQuery, SecondaryQueryInfo[] secondaryQueries) {
        this.session = session;
        this.secondaryQueries = secondaryQueries;
        this.observable = observable;
        this.userPropertyPrimaryQuery=userPropertyPrimaryQuery;
        this.commentPropertyPrimaryQuery=commentPropertyPrimaryQuery;
        this.userName=userName;
        this.comment=comment;
        observable.addNodeObserver(this);
    }

    
    /**
     * Acts only on a notification at depth zero in the primary phase: the session is saved before
     * the UUID is read, and the state switch keeps later notifications from doing it again.
     * Exceptions are logged, not rethrown, so if save or getUUID fails the state stays primary.
     */
    public void nodeCreated(Node node) {
        if (level==0) {
            try {
                if (state==STATE_CREATING_PRIMARY) {
                    session.save();
                    if (node.isNodeType("mix:referenceable")) {
                        primaryUuid=node.getUUID();                    
                    }
                    state=STATE_PROCESSING_SECONDARY_ENVELOPE;
                }
            } catch (Exception ex) {
                Logger.getLogger(SecondaryQueryFilter.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // The enclosing document element was never forwarded, so its end is swallowed as well.
        if ((level==0)&&(getName(uri, localName, qName).equals("document"))) {
            return;
        } else {
            // At depth zero in this state the closing tag belongs to the envelope element, which
            // was not forwarded either; the filter then waits for the next envelope.
            if ((level==0)&&(state==this.STATE_CREATING_SECONDARY_ROOT)) {
                state=STATE_PROCESSING_SECONDARY_ENVELOPE;
                return;
            }
            level--;
            getOutputHandler().endElement(uri, localName, qName);        
            // Closing a secondary root returns to the root state, so one envelope may hold several
            // root elements, each linked to the primary node.
            if ((level==0)&&(state==this.STATE_CREATING_SECONDARY)) {
                state=STATE_CREATING_SECONDARY_ROOT;
            }
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        AttributesImpl attributes;
        switch(state) {
            case STATE_CREATING_PRIMARY:
                if (getName(uri, localName, qName).equals("document")) {
                    return;
                } else {
                    attributes = new AttributesImpl(atts);
                    // Every forwarded element in the primary phase gets the user attribute, and
                    // the comment only together with it; a missing property name or value skips
                    // them.
                    if ((userPropertyPrimaryQuery!=null)&&(userName!=null)) {
                        attributes.addAttribute("", "", userPropertyPrimaryQuery, "CDATA",userName);                        
                        if ((commentPropertyPrimaryQuery!=null)&&(comment!=null)) {
                            attributes.addAttribute("", "", commentPropertyPrimaryQuery, "CDATA",comment);                                    
                        }        
                    }                            
                    getOutputHandler().startElement(uri, localName, qName, attributes);                    
                    level++;
                }
                break;
            case STATE_PROCESSING_SECONDARY_ENVELOPE:
                // Envelope names carry a 1-based number after a nine-character prefix: for
                // secondary2, substring(9) gives 2, so the index is 1. A name without a numeric
                // suffix throws NumberFormatException, and a number beyond the array throws on the
                // next line.
                secondaryQuery = Integer.parseInt(getName(uri, localName, qName).substring("/secondary".length() - 1)) - 1;
                state = STATE_CREATING_SECONDARY_ROOT;
                // Secondary nodes are created under this query's data root rather than where the
                // primary node went.
                observable.setParent(secondaryQueries[secondaryQuery].getDataRoot());
                break;
            case STATE_CREATING_SECONDARY_ROOT:
                attributes = new AttributesImpl(atts);
                // A secondary query that only lists nodes (no reference property) links nothing.
                if (secondaryQueries[secondaryQuery].getReferenceProperty()!=null) {
                    attributes.addAttribute("", "", 
                        secondaryQueries[secondaryQuery].getReferenceProperty(), "CDATA",primaryUuid);
                    // Registers the reference property for elements named qName with the updater.
                    observable.addExtendOnlyProperty(qName, secondaryQueries[secondaryQuery].getReferenceProperty());
                }
                if ((secondaryQueries[secondaryQuery].getUserProperty()!=null)&&(userName!=null)) {
                    attributes.addAttribute("", "", 
                        secondaryQueries[secondaryQuery].getUserProperty(), "CDATA",userName);
                    if ((secondaryQueries[secondaryQuery].getCommentProperty()!=null)&&(comment!=null)) {
                        attributes.addAttribute("", "", 
                            secondaryQueries[secondaryQuery].getCommentProperty(), "CDATA",comment);
                    }
                }

                getOutputHandler().startElement(uri, localName, qName, attributes);                    
                state=STATE_CREATING_SECONDARY;
                level++;
                break;
            case STATE_CREATING_SECONDARY:
                // Descendants of a secondary root pass through unchanged.
                getOutputHandler().startElement(uri, localName, qName, atts);                    
                level++;
        }
    }

    @Override
    public void characters(char ch[], int start, int length)throws SAXException {
        // Character data is forwarded in every state, including text between elements that are not
        // forwarded.
        getOutputHandler().characters(ch,start, length);
    }           

    /**
     * Matching uses the qualified name only, so a prefixed document element does not match
     * document.
     */
    String getName(String uri, String localName, String qName) {
        return qName;
    }
}
