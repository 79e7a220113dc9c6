package offset.nodes.client.veditor.model;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import javax.jcr.Node;
import javax.jcr.Value;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

import offset.nodes.client.chooser.model.GetNodeByPath;
import offset.nodes.client.editor.model.DocumentContext;
import offset.nodes.client.editor.model.EditorModel;
import offset.nodes.client.editor.model.StructureTree;
import offset.nodes.client.editor.model.messages.GetVirtualInformation;
import offset.nodes.client.editor.model.messages.UploadData;
import offset.nodes.client.model.CommentedUserRequest;
import offset.nodes.client.model.ServerModel;
import offset.nodes.client.virtual.model.SimpleQuery;
import offset.nodes.client.virtual.model.jcr.NodeReader;

/**
 * A class containing editor model functionality required by WebDAV servlet editors.
 */
public class DataModel extends EditorModel
{
    /**
     * Attribute names this model reads from and writes into the HTML elements of the edited
     * document.
     */
    public static final String ATTRIBUTE_NAME_DATA = "n-data";
    public static final String ATTRIBUTE_NAME_TEMPLATE = "n-template";
    public static final String ATTRIBUTE_NAME_SCHEMA = "n-schema";
    public static final String ATTRIBUTE_NAME_PATH = "n-path";
    public static final String ATTRIBUTE_NAME_ID = "n-id";
    public static final String ATTRIBUTE_NAME_VIEW = "n-view";
    public static final String ATTRIBUTE_NAME_EDIT = "n-edit";
    public static final String ATTRIBUTE_NAME_PRIMARY_REFERENCE = "n-primary-reference";
    public static final String ATTRIBUTE_NAME_BINARY = "n-binary";
    
    public static final String ATTRIBUTE_NAME_EXTERNAL_TEMPLATE = "n-external-template";
    public static final String ATTRIBUTE_NAME_SELECT = "n-select";
    public static final String ATTRIBUTE_NAME_PAGE = "n-page";

    public static final String ATTRIBUTE_VALUE_EXPLICIT = "explicit";
    public static final String ATTRIBUTE_VALUE_TRUE = "true";
    public static final String ATTRIBUTE_VALUE_FALSE = "false";
    /**
     * Written as the n-component-id value by markAsComponentReference.
     */
    public static final String ATTRIBUTE_VALUE_COMPONENT_ID = "{@jcr:uuid}";
    
    /**
     * Prefix of n-data values that belong to secondary queries, for example "/secondary3/Type".
     */
    public static final String SECONDARY_QUERY = "/secondary";
    public static final String ELEMENT_DOCUMENT = "document";
    public static final String XSLT_NAME = "name()";
    
    public static final HTML.Tag RUN_TAG = HTML.Tag.DFN;
    
    public static final String VIEW_SELECT_ENUMERATED_VALUE = "offset.nodes.editor.controller.EnumeratedValueChooser";
    
    /**
     * Request properties passed in at construction: "uploadTo" is the server URL, "instancePath"
     * is the instance node path, and "secondaryQueries" is a shared name-to-query map.
     */
    HashMap properties = null;
    
    public HashMap getProperties()
    {
        return properties;
    }
    
    /**
     * Get the transformation specifications of the given node
     * -- with metadata extensions.
     * @param transformationPath JCR path of the node for which we want information.
     * @return Specifications for the node, with metadata extensions.
     * @throws Exception
     */
    public GetVirtualInformation.Response readVirtualInformation( String transformationPath, String nodeTypeName) throws Exception
    {
        // Builds a new ServerModel for each call from the "uploadTo" property; a missing or
        // malformed URL fails here.
        String serverUrl = (String) properties.get( "uploadTo");
        String instancePath = (String) properties.get("instancePath");    
        ServerModel serverModel = new ServerModel( new URL( serverUrl));
        GetVirtualInformation.Request request = new GetVirtualInformation.Request();
        request.setNodeTypeName( nodeTypeName);
        request.setTransformationPath( transformationPath);
        request.setInstancePath( instancePath);
        GetVirtualInformation.Response response = (GetVirtualInformation.Response) serverModel.sendRequest( request);
        return response;
    }    
    
    /**
     * Fetches the node from the server as serialized bytes and rebuilds it locally with
     * NodeReader.
     */
    protected Node getNode( String path) throws Exception
    {
        String serverUrl = (String) properties.get( "uploadTo");
        ServerModel serverModel = new ServerModel( new URL( serverUrl));
        GetNodeByPath.Request request = new GetNodeByPath.Request();
        request.setPath( path);
        GetNodeByPath.Response response = (GetNodeByPath.Response) serverModel.sendRequest( request);
        NodeReader reader = new NodeReader();
        return reader.read( new ByteArrayInputStream( response.getNode().getBytes()));
    }    
    
    SecondaryQueries secondaryQueries = new SecondaryQueries();
    
    /**
     * Helper class for dealing with queries for secondary properties.
     *
     */
    class SecondaryQueries
    {
        HashMap<String, SimpleQuery> secondaryQueries = null;
        
        public SimpleQuery getQuery( String secondaryQueryName) throws Exception
        {
            // init() may return null, for example while uploading or when the instance has no
            // secondary queries. The cache then stays null and init() runs again on the next call.
            if( secondaryQueries == null)
                secondaryQueries = init();
            if( secondaryQueries == null)
                return null;
            return (SimpleQuery) secondaryQueries.get( secondaryQueryName);
        }
        
        protected HashMap<String, SimpleQuery> init() throws Exception
        {
            String instancePath = (String) properties.get( "instancePath");
            if( instancePath == null)
                return null; // Happens when uploading.
            Node instance = getNode( instancePath);
            if ( !instance.hasProperty("nodes:secondaryQuery"))
                return null; 
            Value[] secondaryQueries = instance.getProperty("nodes:secondaryQuery").getValues();
            HashMap<String, SimpleQuery> result = new HashMap<String, SimpleQuery>();
            for( int i=0; i < secondaryQueries.length; i++)
            {
                // Each stored value has the form {name}{query}; SecondaryQuery splits it into its
                // name and its query.
                String queryString = secondaryQueries[i].getString(); // {name}{query}
                SecondaryQuery secondaryQuery = new SecondaryQuery( queryString);
                SimpleQuery query = new SimpleQuery( secondaryQuery.getQuery());
                result.put( secondaryQuery.getName(), query);
            }
            return result;
        }
    }
    
    public SimpleQuery getSecondaryQuery( String name) throws Exception
    {
        return secondaryQueries.getQuery( name);
    }
       
    /**
     * Create a new web dav servlet data model based on the given context and properties.
     * @param context The document context of the document to be edited / create.
     * @param properties Attributes for the uploads with information about the source.
     */   
    public DataModel( DocumentContext context, HashMap properties)
    {
        super( context);
        this.properties = properties;
    }

    /**
     * Get the JCR path associated with the given element.
     * @param element
     * @return
     */
    public String getPath( Element element)
    {
        return (String) element.getAttributes().getAttribute( ATTRIBUTE_NAME_PATH);
    }

    /**
     * Get the mapping to an XSLT schema name for the given element.
     * @param element
     * @return
     */
    public String getSchemaName( Element element)
    {
        return (String) element.getAttributes().getAttribute( ATTRIBUTE_NAME_SCHEMA);
    }

    /**
     * Get the name of the template containing the given element.
     * @param element
     * @return
     */
    public String getTemplateName( Element element)
    {
        return (String) element.getAttributes().getAttribute( ATTRIBUTE_NAME_TEMPLATE);
    }

    
    /**
     * Does the given element carry an XSL template?
     * @param element
     * @return
     */
    public boolean isTemplateElement( Element element)
    {
        return element.getAttributes().isDefined(ATTRIBUTE_NAME_TEMPLATE);
    }

    /**
     * Does the given element carry an XSL schema?
     * @param element
     * @return
     */
    public boolean isSchemaElement( Element element)
    {
        return element.getAttributes().isDefined(ATTRIBUTE_NAME_SCHEMA);
    }
    
    /**
     * Is the given element the top level node of a template?
     * @param e
     * @return
     */
    public boolean isTemplate( Element e)
    {
        // Any DIV counts as a template top level node; no attribute is checked.
        if( !e.getName().equals( HTML.Tag.DIV.toString()))
            return false;
        return true;    
    }
    
    /**
     * Is the given element in a template?
     * @param e
     * @return
     */
    public boolean isInTemplate( Element e)
    {
        if( e.getAttributes().getAttribute( ATTRIBUTE_NAME_TEMPLATE) == null)
            return false;
        return true;
    }
    
    /**
     * Is the character position in a template?
     * @param pos
     * @return
     */
    public boolean isInTemplate( int pos)
    {
        return isInTemplate( getDocument().getParagraphElement( pos));
    }

    /**
     * Get an input stream for the indicated file.
     * @param path
     * @return
     * @throws MalformedURLException 
     * @throws IOException 
     */
    public InputStream getInputStream( String path) throws MalformedURLException, IOException
    {
        // With a base URL that is not http(s), the path is opened as a local file.
        URL base = getDocument().getBase();
        if( !base.getProtocol().startsWith( "http"))
        {
            return new FileInputStream( path);
        }
        // Keeps only the first two segments of the base path as the server prefix. For example, a
        // base of /a/b/c/page and a path of /x give /a/b/x?mode=binary.
        StringTokenizer parser = new StringTokenizer( base.getPath(), "/");
        int i = 0;
        StringBuffer buf = new StringBuffer();
        while( parser.hasMoreTokens())
        {
            String token = parser.nextToken();
            buf.append( "/" + token);
            i++;
            if( i >= 2)
                break;
        }
        URL url = new URL( base.getProtocol(), base.getHost(), base.getPort(), buf.toString() + path + "?mode=binary");
        InputStream in = url.openConnection().getInputStream();
        return in;
    }
    
    /**
     * Create a view of the selected node.
     * @param pos The caret position after creating the view.
     * @return The document element for which a view has been created.
     * @throws Exception
     */
    public Element showView( int pos) throws Exception
    {
        // Looks up the virtual block from the character element, not the paragraph element.
        Element e = getDocument().getCharacterElement( pos);
        VirtualBlock vb = VirtualBlock.getVirtualBlock( e, this);
        return vb.showView();
    }
    
    /**
     * Assume that the user has moved the caret and update other views accordingly.
     * @param oldPos The old caret position.
     * @param newPos The new caret position.
     */
    public Element moveCaret( int oldPos, int newPos) throws Exception
    {
        Element e = getDocument().getCharacterElement( newPos);
        VirtualBlock vb = VirtualBlock.getVirtualBlock( e, this);
        return vb.moveCaret( oldPos, newPos);
    }
 
    /**
     * Get the virtual block element containing the element <code>e</code>.
     * @param e Element contained in a virtual block.
     * @return The root element of the virtual block. 
     * @throws Exception
     */
    public VirtualBlock getVirtualBlock( Element e) throws Exception
    {
        VirtualBlock virtualBlock = VirtualBlock.getVirtualBlock( e, this);
        if( virtualBlock == null)
            return null;
        return virtualBlock;
    }
   
    /**
     * Save component templates e.g. images.
     * @param e Element containing a template instance.
     * @param comment User feedback e.g. for version management purposes.
     * @exception Exception 
     */
    public void saveComponents( Element e, CommentedUserRequest comment) throws Exception
    {
        VirtualBlock vb = getVirtualBlock( e);
        if( vb == null)
            return; 
        vb.saveComponents( comment);
    }

    /**
     * Get the view/edit template for the indicated selected node.
     * @param e
     * @return 
     * @throws Exception
     */
    public Template getTemplate( Element e) throws Exception
    {
        VirtualBlock virtualBlock = VirtualBlock.getVirtualBlock( e, this);
        if( virtualBlock == null)
            return null;
        // The template is found by the element's data path with filter expressions removed.
        return virtualBlock.getTemplateByElementPath( getDataPath( e));
    }

    /**
     * Get the root element of this document.
     * @return
     */
    public Element getRoot()
    {
        return getDocument().getRootElements()[0];
    }

    /**
     * Get the named virtual block definition.
     * @param templateName
     * @return
     */
    public Element getTemplateElement( String templateName)
    {
        Element root = getDocument().getRootElements()[0];
        return getTemplateElement( root, templateName);
    }

    /**
     * Get the named virtual block definition in the subtree rooted at <code>e</code>.
     * @param e
     * @param templateName
     * @return
     */
    protected Element getTemplateElement( Element e, String templateName)
    {
        // Depth-first search: returns the first element, in document order, whose n-template
        // equals templateName.
        if( (e.getAttributes().isDefined( ATTRIBUTE_NAME_TEMPLATE))
        && ((String)e.getAttributes().getAttribute( ATTRIBUTE_NAME_TEMPLATE)).equals( templateName))
        {
            return e;
        }
        for( int i=0; i < e.getElementCount(); i++)
        {
            Element found = getTemplateElement( e.getElement(i), templateName);
            if( found != null)
                return found;
        }
        return null;
    } 

    /**
     * Get the template defining the payload of the given virtual element in the given virtual block.
     * @param e
     * @return
     */
    public Template getTemplate( VirtualElement e)
    {
        return e.getVirtualBlock().getTemplateByName( e.getName());
    }

    /**
     * Get the template defining the node <code>name</code>, for the given <code>styleSheetPath</code>.
     * @param styleSheetPath
     * @param name
     * @return
     * @throws Exception
     */
    public Template getTemplate( String styleSheetPath, String name) throws Exception
    {
        Element vb = getTemplateElement( styleSheetPath);
        if( vb == null)
            return null;
        VirtualBlock virtualBlock = VirtualBlock.getVirtualBlock( vb, this);
        if( virtualBlock == null)
            return null;
        return virtualBlock.getTemplateByElementPath( name);
    }

    /**
     * Add a template with path as indicated by <code>styleSheet</code>.
     * @param styleSheetElement
     * @param styleSheet
     */
    public void addTemplate( Element styleSheetElement, File styleSheet)
    {
        SimpleAttributeSet atts = new SimpleAttributeSet( styleSheetElement.getAttributes());
        atts.addAttribute( ATTRIBUTE_NAME_TEMPLATE, styleSheet.getPath());
        getDocument().setElementAttributes( styleSheetElement, atts, true);
    }

    /**
     * Return the first div capturing data entry elements
     * in the subtree rooted at <code>e</code>.
     * @param e define the subtree to be searched on.
     * @return
     */
    public Element findTemplate( Element e)
    {
        // Only a DIV that carries n-data counts; a DIV without n-data is searched through like any
        // other element.
        if( e.getName().equals( HTML.Tag.DIV.toString()) 
        &&  e.getAttributes().isDefined(DataModel.ATTRIBUTE_NAME_DATA) )
               return e;
        for( int i=0; i < e.getElementCount(); i++)
        {
            Element result = findTemplate( e.getElement( i));
            if( result != null)
                return result;
        }
        return null;
    }
    
    /**
     * Return the first div capturing data entry elements.
     * @return first HTML div definining data to be edited
     */
    public Element findTemplate()
    {
        return findTemplate( getDocument().getRootElements()[0]);
    }
    
    /**
     * Save a template as string.
     * @param editor Switch indicating wheather the editor version (true), or the html (false) version shall be saved.
     * @return The template in string form.
     */
    public String saveTemplate( boolean editor) throws BadLocationException
    {
        // If no template DIV exists, a null template is handed to StyleSheetWriter.
        Element template = findTemplate( getDocument().getRootElements()[0]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream pout = new PrintStream( out);
        StyleSheetWriter writer = new StyleSheetWriter( template, editor, this);
        writer.write( pout);
        // Converts using the platform default charset, the same one the PrintStream wrote with.
        return new String( out.toByteArray());
    }
    
    /**
     * Save the editor format template.
     * @return
     * @throws BadLocationException
     */
    public String saveEditorTemplate() throws BadLocationException
    {
        return saveTemplate( true);
    }
    
    /**
     * Save the HTML format template.
     * @return
     * @throws BadLocationException
     */
    public String saveTemplate() throws BadLocationException
    {
        return saveTemplate( false);
    }
    
    /**
     * Export a virtual block.
     * @param styleSheetElement
     * @param out
     * @throws BadLocationException
     */
    public void saveTemplate( Element styleSheetElement, OutputStream out) throws BadLocationException
    {
        PrintStream pout = new PrintStream( out);
        StyleSheetWriter writer = new StyleSheetWriter( styleSheetElement, this);
        writer.write( pout);
    }
    
    public String getDataPath( Element e)
    {
        return discardFilters( getData( e));
    }
    
    public String getData( Element e)
    {
        String data = null;
        // For an artificial element wrapping an inline tag, the n-data lives in the inline tag's
        // attribute set, not on the element itself.
        if( isArtificialWithInlineElement( e))
        {
            data = (String) getFirstInlineAttributes( e).getAttribute( ATTRIBUTE_NAME_DATA);
        } else
        {
        	data = (String) e.getAttributes().getAttribute( ATTRIBUTE_NAME_DATA);
        }
        return data;
    }
    
    public String getId( Element e)
    {
        String id = (String) e.getAttributes().getAttribute( ATTRIBUTE_NAME_ID);
        return id;
    }

    /**
     * Get the data element for the current position.
     * @param pos The model position in the document.
     * @return The element defining the data entry at pos.
     */
    public Element getDataElement( int pos)
    {
        // Data on an inline run inside the paragraph takes priority; after that comes the nearest
        // ancestor, starting at the paragraph, that carries n-data.
        Element e = getHtmlElement( getDocument().getParagraphElement( pos));
        // Check for runs within paragraphs.
        for( int i=0; i < e.getElementCount(); i++)
        {
            if( e.getElement(i).getAttributes().isDefined( ATTRIBUTE_NAME_DATA))
                return e.getElement(i);
        }
        // Any n-data attribute dominating e?
        for( ; e != null && !isData( e); e = e.getParentElement())
        { }
        return e;
    }

    public Element getVirtualSection(int pos) 
    {
    	Element binary = getBinary(pos);
    	if (binary != null)
    		return binary;
    	return getRealParagraph( pos);
    }
    
    public boolean inBinary(int pos) 
    {
    	return getBinary(pos) != null;
    }
    
    public Element getBinary( int pos)
    {
        // The nearest ancestor of the paragraph marked n-binary, or null when there is none.
        for( Element e = getDocument().getParagraphElement( pos); e != null; e = e.getParentElement())
        {
        	if( e.getAttributes().isDefined( "n-binary"))
                return e;
        }
        return null;
    }
    
    /**
     * Does the paragraph at the position carry a data entry?
     * @param pos
     * @return true if the paragraph at pos is a data entry, false otherwise.
     */
    public boolean isData( int pos)
    {
        return isData( getDocument().getParagraphElement( pos));
    }
    
    public boolean isData( Element e)
    {
        if( e.getAttributes().isDefined( ATTRIBUTE_NAME_DATA))
            return true;
        return false;
    }

    public boolean isData( AttributeSet atts)
    {
        if( atts.isDefined( ATTRIBUTE_NAME_DATA))
            return true;
        return false;
    }
    
    public boolean hasData( Element e)
    {
        if( hasInlineDataElement( e))
            return true;
        if( isData( e))
            return true;
        return false;
    }

    /**
     * Is there a data entry at this position?
     * @param pos A model position in the document.
     * @return true if an editable entry has been inserted, false otherwise.
     */
    public boolean hasData( int pos)
    {
        Element e = getHtmlElement( getDocument().getParagraphElement( pos));
        if( e.getAttributes().isDefined( ATTRIBUTE_NAME_DATA))
            return true;
        // Check for runs within paragraphs.
        for( int i=0; i < e.getElementCount(); i++)
        {
            if( e.getElement(i).getAttributes().isDefined( ATTRIBUTE_NAME_DATA))
                return true;
        }
        return false;
    }
    
    public boolean onlyDescriptionText( Element e) throws Exception
    {    
        String templateName = getTemplateName( e);
        Template template = getTemplate( templateName, discardFilters( getData( e)));
        int length = e.getEndOffset() - e.getStartOffset();
        // length-1 drops the trailing character at the element end, so only the visible text is
        // compared.
        String text = getDocument().getText( e.getStartOffset(), length-1);
        String description = template.getDescriptionText();
        if( text.equals( description))
            return true;
        // Allow one additional trailing character for inline elements.
        if( isArtificialWithInlineElement( e)
        ||  (e instanceof EditorModel.InlineHtmlElement))
        {
            // One extra trailing character is tolerated. For example, text "Name " matches a
            // description "Name" of length 4.
            if( text.length() == description.length() + 1
            &&  text.substring( 0, text.length()-1).equals( description))                   
                return true;                       
        }
        
        return false;
    }
    
    /**
     * Is this a plain content element?
     * @param e
     * @return
     */
    public boolean isContent( Element e)
    {
        String name = e.getName();
        if( !name.equals( HTML.Tag.IMPLIED.toString())
        &&  !name.equals( HTML.Tag.CONTENT.toString()))
            return false; 
        if( isArtificialWithInlineElement( e))
            return false;
        return true;    
    }
    
    public boolean isBinary( Element e)
    {
        if( e.getAttributes().isDefined( ATTRIBUTE_NAME_BINARY))
            return true;
        return false;
    }

    public boolean isComponent( Element e)
    {
        if( e.getAttributes().isDefined( "n-component-id"))
            return true;
        return false;
    }
    public boolean isEmptyBinary( Element e)
    {
        if( !isBinary( e))
            return false;
        // A binary element of at most one character holds no content beyond the end character.
        if( e.getEndOffset() - e.getStartOffset() > 1)
            return false;
        return true;
    }

    public boolean isInlineDataElement( Element e)
    {
        AttributeSet atts = getInlineAttributes( e);
        if( atts == null)
            return false; 
        return isData( atts);
    }
    
    public AttributeSet getFirstInlineAttributes( Element e)
    {
        String name = e.getName();
        if( name.equals( HTML.Tag.IMPLIED.toString())
        ||  name.equals( HTML.Tag.P.toString()))
        {
            for( int i=0; i < e.getElementCount(); i++)
            {
                HTML.Tag tag = getInlineElementTag( e.getElement(i));
                if( tag != null)
                    return (AttributeSet) e.getElement(i).getAttributes().getAttribute( tag);
            }
        }    
        return null;
    }
    
    /**
     * Unlike getFirstInlineAttributes, this looks only inside IMPLIED elements and not inside P.
     */
    public HTML.Tag getFirstInlineTag( Element e)
    {
        String name = e.getName();
        if( name.equals( HTML.Tag.IMPLIED.toString()))
        {
            for( int i=0; i < e.getElementCount(); i++)
            {
                HTML.Tag tag = getInlineElementTag( e.getElement(i));
                if( tag != null)
                    return tag;
            }
        }    
        return null;
    }
    
    /**
     * Is it an artifical element with an inline tag, which defines data?
     * @param e
     * @return
     */
    public boolean hasInlineDataElement( Element e)
    {
        if( !isArtificialWithInlineElement( e))
            return false;
        AttributeSet atts = getFirstInlineAttributes( e);
        // Assumes isArtificialWithInlineElement implies getFirstInlineAttributes returns a
        // non-null set.
        if( atts.isDefined( DataModel.ATTRIBUTE_NAME_DATA))
            return true;
        return false;    
    }
    
    /**
     * Helper class for implementing inline artifical elements mimicking
     * inline html elements.
     *
     */
    class InlineElement implements Element
    {
        Element leaf = null;
        HTML.Tag tag = null;
        SimpleAttributeSet attributes = null;
        
        public InlineElement( Element leaf, HTML.Tag tag, AttributeSet atts)
        {
            this.leaf = leaf;
            this.tag = tag;
            attributes = new SimpleAttributeSet( atts);          
            // A copy of the tag attributes with NameAttribute set, so getName and the name
            // attribute agree.
            attributes.addAttribute( StyleConstants.NameAttribute, tag.toString());
        }
        
        public boolean isLeaf()
        {
            return leaf.isLeaf();
        }
        
        public int getStartOffset()
        {
            return leaf.getStartOffset();
        }

        public Element getParentElement()
        {
            return leaf.getParentElement();
        }

        public String getName()
        {
            return tag.toString();
        }

        public int getEndOffset()
        {
            return leaf.getEndOffset();
        }

        public int getElementIndex( int offset1)
        {
            return leaf.getElementIndex( offset1);
        }

        public int getElementCount()
        {
            return leaf.getElementCount();
        }

        public Element getElement( int index)
        {
            return leaf.getElement( index);
        }

        public Document getDocument()
        {
            return leaf.getDocument();
        }

        public AttributeSet getAttributes()
        {
            return attributes;
        }
    }
    
    /**
     * Is it a hyperlink element? 
     * @param e
     * @return
     */
    public boolean isHyperlink( Element e)
    {
        String name = e.getName();
        if( isArtificialElement( e))
        {
            if( e.getElementCount() > 0
            &&  e.getElement(0).getAttributes().getAttribute( HTML.Tag.A) != null)
                return true;
        } else
        if( isInlineElement( e))
        {
            if( e.getAttributes().getAttribute( HTML.Tag.A) != null) {
                return true;
            }
        }
        return false;
    }

    public boolean isDataHyperlink( Element e)
    {
        String name = e.getName();
        if( name.equals( HTML.Tag.IMPLIED.toString()))
        {
            if( e.getElementCount() > 0
            &&  e.getElement(0).getAttributes().getAttribute( HTML.Tag.A) != null
            &&  ((AttributeSet)e.getElement(0).getAttributes().getAttribute( HTML.Tag.A)).isDefined( ATTRIBUTE_NAME_DATA))
                return true;
        } else
        if( isInlineElement( e))
        {
            if( e.getAttributes().getAttribute( HTML.Tag.A) != null
            &&  ((AttributeSet)e.getAttributes().getAttribute( HTML.Tag.A)).isDefined( ATTRIBUTE_NAME_DATA))
                return true;
        }
        return false;
    }
    
    @Override
    public Element getRealParagraph( int pos)
    {
        Element e = getDocument().getParagraphElement(pos);
        if( isDataHyperlink( e))
            return e;
        return super.getRealParagraph( pos);
    }

    /**
     * Is it an element without descendants?
     * @param e
     * @return
     */
    public boolean isLeaf( Element e)
    {
        // An element also counts as a leaf when all of its children are plain content, except for
        // StructureTree.XMLElement, which never does.
        if( e.isLeaf())   
            return true;
        if( e instanceof StructureTree.XMLElement)
            return false;
        for( int i=0; i < e.getElementCount(); i++)
        {
             if( !isContent( e.getElement(i)))
                 return false;
        }    
        return true;
    }
    
    /**
     * Export the data of the given virtual block.
     * @param styleSheetElement
     * @return
     * @throws Exception
     */
    public String exportData( Element styleSheetElement) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataWriter writer = new DataWriter( this);
        writer.write( styleSheetElement, out);
        return out.toString();
    }
    
    /**
     * Export the data of the default virtual block.
     * @return
     * @throws Exception
     */
    public String exportData() throws Exception
    {
        Element styleSheetElement = findTemplate( getDocument().getRootElements()[0]);
        return exportData( styleSheetElement);
    }
    
    /**
     * Add upload requests for the data mappings in the subtree rooted at <code>e</code> to <code>mappings</code>.
     * @param e
     * @param mappings
     * @throws Exception 
     */
    public void addDataMappings( Element e, Collection mappings) throws Exception
    {
        // Stops at the first template DIV on each branch, so nested DIVs below it produce no
        // separate upload.
        if( isTemplate( e))
        {
            String data = exportData( e);
            String path = getPath( e); // n-path
            String type = getSchemaName( e); // n-schema
            UploadData.Request upload = new UploadData.Request();
            upload.setPath( path);
            upload.setData( data);
            upload.setType( type);
            mappings.add( upload);
            return;
        }
        for( int i=0; i < e.getElementCount(); i++)
            addDataMappings( e.getElement(i), mappings);
    }
    
    /**
     * Get the data mappings generated for the whole document.
     * @return collection of upload requests
     * @throws Exception
     */
    public Collection getDataMappings() throws Exception
    {
        ArrayList mappings = new ArrayList();
        Element root = getDocument().getRootElements()[0];
        addDataMappings( root, mappings);
        return mappings;
    }
    
    /**
     * Get the maxmimum secondary query index for secondary queries in this document.
     * @return
     */
    public int getMaximumSecondaryQueryIndex()
    {
        Element root = getDocument().getRootElements()[0];
        // Starts from 0, so a document without secondary queries yields 0.
        return getMaximumSecondaryQueryIndex( root, 0);
    }

    /**
     * Get the maximum secondary query index for secondary queries in the subtree rooted at
     * <code>e</code>.
     * @param e
     * @param max
     * @return
     */
    protected int getMaximumSecondaryQueryIndex( Element e, int max)
    {
        int index = getSecondaryQueryIndex( e);
        if( index > max)
            max = index;
        for( int i=0; i < e.getElementCount(); i++)
            max = getMaximumSecondaryQueryIndex( e.getElement(i), max);
        return max;
    }
    
    /**
     * Is this element containing a secondary query?
     * @param e
     * @return
     */
    public boolean isSecondaryQuery( Element e)
    {
        AttributeSet atts = null;
        if( isArtificialWithInlineElement( e))
            atts = getFirstInlineAttributes( e);
        else
            atts = e.getAttributes();
        if( !atts.isDefined( DataModel.ATTRIBUTE_NAME_DATA))
            return false;
        String data = (String) atts.getAttribute( DataModel.ATTRIBUTE_NAME_DATA);
        // Only n-data values starting with "/secondary" count as secondary queries.
        if( !data.startsWith( SECONDARY_QUERY))
            return false;
        return true;
    }
    
    /**
     * Is this the root element of a secondary query definition.
     * @param e
     * @return
     */
    public boolean isSecondaryQueryRoot( Element e)
    {
        AttributeSet atts = null;
        if( isArtificialWithInlineElement( e))
            atts = getFirstInlineAttributes( e);
    	else
    		atts = e.getAttributes();
    	if( !atts.isDefined( DataModel.ATTRIBUTE_NAME_DATA))
    		return false;
    	String data = (String) atts.getAttribute( DataModel.ATTRIBUTE_NAME_DATA);
    	if( !data.startsWith( SECONDARY_QUERY))
    		return false;
        // A root is a secondary query element that also carries n-schema.
        return atts.isDefined(DataModel.ATTRIBUTE_NAME_SCHEMA);
    }

    /**
     * Get the secondary query key plus delimiting '/' for a given element, or null if it
     * is not a secondary query.
     * @param e
     * @return
     */
    public String getSecondaryQueryKey( Element e)
    {
        if( !isSecondaryQuery( e))
            return null;
        AttributeSet atts = null;
        if( isArtificialWithInlineElement( e))
            atts = getFirstInlineAttributes( e);
        else
        	atts = e.getAttributes();
        String data = (String) atts.getAttribute( DataModel.ATTRIBUTE_NAME_DATA);
        if( !data.startsWith( SECONDARY_QUERY))
            return null;
        // The key ends before the slash that follows the prefix. For example,
        // "/secondary3/Type/@p" gives "/secondary3". The data must contain a '/' after the prefix.
        return data.substring( 0, data.indexOf( "/", SECONDARY_QUERY.length())); // incl. first '/'
    }

    /**
     * Get an non secondary data entry value higher up in the template hierarchy.
     * @param e
     * @param nodeTypeName
     * @return
     */
    public String getRootData(Element e, String nodeTypeName) 
    {
    	// Walks up the parents until an n-data value ends with nodeTypeName; every element passed
    	// must carry n-data.
    	String data = (String) e.getAttributes().getAttribute( DataModel.ATTRIBUTE_NAME_DATA);
    	if (data.endsWith(nodeTypeName))
    		return data;
    	return getRootData(e.getParentElement(), nodeTypeName);
	}

    /**
     * Get the value of secondary query.
     * @param e The secondary query to be analysed.
     * @return The secondary query value or null if <code>e</code> is not a secondary query.
     */
    public String getSecondaryQueryValue( Element e)
    {
        if( !isSecondaryQuery( e))
            return null;
        AttributeSet atts = null;
        if( isArtificialWithInlineElement( e))
            atts = getFirstInlineAttributes( e);
        else
        	atts = e.getAttributes();
        String data = (String) atts.getAttribute( DataModel.ATTRIBUTE_NAME_DATA);
        if( !data.startsWith( SECONDARY_QUERY))
            return null;
        // The remainder after the key and its slash. For example, "/secondary3/Type/@p" gives
        // "Type/@p".
        return data.substring( data.indexOf( "/", SECONDARY_QUERY.length()) + 1);
    }
    
    /**
     * Get the secondary query number for the secondary query <code>e</code>.
     * @param e
     * @return
     */
    protected int getSecondaryQueryIndex( Element e)
    {
    	String secondaryQueryKey = getSecondaryQueryKey( e);
    	if( secondaryQueryKey == null)
    		return 0;
    	int index = 0;
    	try {
			// For the key "/secondary3", this parses "3". A key that cannot be parsed counts as
			// index 0.
			index = Integer.parseInt( secondaryQueryKey.substring( SECONDARY_QUERY.length()));
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
		}
    	return index;
    }
    
    /**
     * Helper function for removing all secondary queries starting with <code>key</code> from 
     * subtree rooted at <code>e</code>.
     * @param e
     * @param key
     */
    protected void removeSecondaryQueries( Element e, String key)
    {
    	// Strips n-data from every element in the subtree whose value starts with the key, which
    	// includes the element itself. "/secondary1" is also a prefix of "/secondary12...".
    	if(    e.getAttributes().isDefined( DataModel.ATTRIBUTE_NAME_DATA)
    		&& ((String)e.getAttributes().getAttribute( DataModel.ATTRIBUTE_NAME_DATA)).startsWith( key))
    	{
    		removeAttribute( e, DataModel.ATTRIBUTE_NAME_DATA);
    	}
    	for( int i=0; i < e.getElementCount(); i++)
    		removeSecondaryQueries( e.getElement(i), key);
    }
    
    /**
     * Remove the secondary query containing/dominated <code>e</code>.
     * @param e The secondary queried or a subnode of it.
     */
    public void removeSecondaryQueries( Element e)
    {
    	String key = getSecondaryQueryKey(e);
        if( key == null)
            return; 
    	removeSecondaryQueries( e, key);	
    }
    
    /**
     * Get the secondary queries coded in the current document as hash map.
     * @return
     */
    public HashMap<String, String> getSecondaryQueriesFromHtml()
    {
    	HashMap<String, String> result = new HashMap<String, String>();
		Element root = getContext().getDocument().getRootElements()[0];
		addSecondaryQueries( root, result);
        return result;
    }
    
    /**
     * Helper method for getSecondaryQueriesFromHtml().
     * @param e
     * @param secondaryQueries
     */
    protected void addSecondaryQueries( Element e, HashMap<String, String> secondaryQueries)
    {
    	if( isSecondaryQueryRoot( e))
    		secondaryQueries.put( getSecondaryQueryKey( e).substring( 1), // exclude '/'
    								 getSecondaryQueryValue( e));
        for( int i=0; i < e.getElementCount(); i++)
        	addSecondaryQueries( e.getElement(i), secondaryQueries);
    }
    
    /**
     * Set or remove the schema name reference of the element <code>e</code>.
     * @param e Element to be mapped.
     * @param schema Name of the mapped schema.
     */
    public void mapSchemaElement( Element e, String schema) throws BadLocationException, IOException
    {
    	if( (schema == null) || (schema.length() == 0))
    		removeAttribute( e, ATTRIBUTE_NAME_SCHEMA);
    	else
    		addAttribute( e, ATTRIBUTE_NAME_SCHEMA, schema);
    }
    
    /**
     * Set or remove the data entry of the element <code>e</code>.
     * @param e Element to be mapped.
     * @param data Name of the mapped element.
     */
    public void mapDataElement( Element e, String data) throws BadLocationException, IOException
    {
        mapDataElement(e, data, null);
    }

    /**
     * Set or remove the data entry of the element <code>e</code>.
     * @param e Element to be mapped.
     * @param data Name of the mapped element.
     * @param view Optional widget view, if it is other than the first one.
     */
    public void mapDataElement( Element e, String data, String view) throws BadLocationException, IOException
    {
    	if( (data == null) || (data.length() == 0))
    		removeAttribute( e, ATTRIBUTE_NAME_DATA);
    	else
    		addAttribute( e, ATTRIBUTE_NAME_DATA, data);
    	if( (view == null) || (view.length() == 0))
    		removeAttribute( e, ATTRIBUTE_NAME_VIEW);
    	else
    		addAttribute( e, ATTRIBUTE_NAME_VIEW, view);
    }

    /**
     * Inline the data entry into the document with the selected document text.
     * @param start Selection start position.
     * @param end Selection end position.
     * @param data Name of the mapped element.
     */
    public void mapDataElement( int start, int end, String data) throws BadLocationException, IOException
    {
        Element e = getDocument().getParagraphElement( start);
        // Works only when start and end fall in the same paragraph; otherwise nothing changes.
        if( e != getDocument().getParagraphElement( end))
            return; // Sorry - mixed paragraph data entry no supported.
        SimpleAttributeSet att = new SimpleAttributeSet();
        att.addAttribute( ATTRIBUTE_NAME_DATA, data);
        StringBuffer buf = new StringBuffer();
        // Rebuilds the paragraph as text before the selection, a span carrying n-data around the
        // selection, and the text after it.
        int length = start - e.getStartOffset();
        if( length > 0)
            buf.append( getDocument().getText( e.getStartOffset(), length).replace( "&", "&amp;").replace( "<", "&lt;"));
        buf.append( "<span " + ATTRIBUTE_NAME_DATA + "=\"" + data + "\"" + ">");
        length = end - start;
        if( length > 0)
            buf.append( getDocument().getText( start, length).replace( "&", "&amp;").replace( "<", "&lt;"));
        buf.append( "</span>");
        length = e.getEndOffset() - end;
        if (length > 0)
            buf.append( getDocument().getText( end, length).replace( "&", "&amp;").replace( "<", "&lt;"));
        // Text is inserted with '&' and '<' escaped.
        getDocument().setInnerHTML( e, buf.toString()); 
    }

    /**
     * Indicate the template s.t. the corresponding data entries are pasted into the template
     * @param start Outer html template container (div) start element.
     * @param end Outer html template container (div) end element.
     * @param schema Schema file containing the template instance.
     * @param template Template file name.
     */
    public Element insertDataBlock( Element start, Element end, File schema, String schemaRoot, File template) throws BadLocationException, IOException
    {
        // Both elements must be siblings; otherwise null is returned and the document is
        // unchanged.
        if( start.getParentElement() != end.getParentElement())
            return null; // Different paragraphs not yet supported.
        // Saved before the edits; afterwards, the DIV that now starts here is found again by
        // position.
        int pos = start.getStartOffset();
        int startIndex = getChildIndex( start);
        int endIndex = getChildIndex( end);
        Element parent = start.getParentElement();
        // Wrap the selected paragraphs in a div.
        StringBuffer buf = new StringBuffer();
        buf.append( "<" + HTML.Tag.DIV);
        if( schema != null)
            buf.append( " " + DataModel.ATTRIBUTE_NAME_SCHEMA + "=\"" + schema.getPath() + "\"");
        buf.append( ">");
        for( int i=startIndex; i <= endIndex; i++)
            buf.append( getOuterHTML( parent.getElement(i)));
        buf.append( "</" + HTML.Tag.DIV + ">");
        // Drop all paragraphs in between and the end one.
        if( startIndex < endIndex)
        {
            Element e = null;
            do
            {
                // Always removes the element at startIndex+1, because each removal shifts the
                // following siblings down, until end itself is gone.
                e = parent.getElement( startIndex+1);
                remove( e);
            } while( e != end);
        }
        // Drop first paragraph, and insert buf at the same location
        getDocument().setOuterHTML( start, buf.toString());
        // Set template name
        Element templateElement = getAncestor( pos, HTML.Tag.DIV);
        addAttribute( templateElement, DataModel.ATTRIBUTE_NAME_TEMPLATE, template.getPath());
        addAttribute( templateElement, DataModel.ATTRIBUTE_NAME_DATA, schemaRoot);
        // Write the template file.
        BufferedOutputStream out = new BufferedOutputStream( new FileOutputStream( template));
        saveTemplate( templateElement, out);
        out.close();
        return templateElement;
    }
    
    /**
     * Remove the data entry for this element from the document.
     * @param e Element carrying the data entry.
     */
    public void removeDataElement( Element e) throws BadLocationException, IOException
    {
        String secondaryQueryKey = null;
        if( isSecondaryQuery( e))
        {
        	String value = getSecondaryQueryValue( e);
            // A value without '/' marks the root definition. Removing it clears the cached query
            // and every element sharing its key; the element's own n-data goes with them.
            if( value.indexOf( "/") < 0)
            {
            	// Root secondary query definition.
                // Clean up model cache for the other secondary queries.
                String key = getSecondaryQueryKey( e);
                HashMap<String, String> queries = (HashMap<String, String>)getProperties().get( "secondaryQueries");
                // The cache keys have no leading '/', matching addSecondaryQueries.
                queries.remove( key.substring( 1)); // assuming / prefix
                // Clean up other elements with same root.
                removeSecondaryQueries( e);
                return;
            }
        }    
        removeAttribute( e, ATTRIBUTE_NAME_DATA);
    }

    /**
     * Remove the scheme-template plus reference from the document.
     * @param template Template div.
     */
    public void removeDataBlock( Element template) throws BadLocationException, IOException
    {
        String innerHtml = getInnerHTML( template);
        // Replaces the DIV with its content, so the children stay and the template attributes go.
        getDocument().setOuterHTML( template, innerHtml);
    }
    
    /**
     * Get the parent node name for a node def <code>name</code>.
     * @param name
     * @return
     */
    protected String getParentName( String name)
    {
        // A name without '/' is returned unchanged. For example, "a/b/c" gives "a/b".
        if( name.indexOf( "/") < 0)
            return name;
        else
            return name.substring( 0, name.lastIndexOf( "/"));
    }

    /**
     * Insert the data element <code>name</code> into the template element <code>parent</code>.
     * @param name The name of the data element to be added.
     * @param parent The template element to insert into.
     * @throws Exception 
     */
    public void insertDataElement( String name, Element parent) throws Exception
    {
    	if( parent == null)
    		return;
    	String styleSheet = (String) parent.getAttributes().getAttribute( DataModel.ATTRIBUTE_NAME_TEMPLATE);
    	String schema = (String) parent.getAttributes().getAttribute( DataModel.ATTRIBUTE_NAME_SCHEMA);

    	Template template = getTemplate( styleSheet, getParentName( name));
        if( template == null)
            return; 
    	insertDataElement( name, parent, template.getRoot());
    }
    
    /**
     * Remove filter expressions in brackets from a data path.
     * @param name
     * @return
     */
    protected String discardFilters( String name)
    {
    	// Each filter is removed from its '[' up to the next ']'. For
    	// example, "item[@x='1']" gives "item".
    	return name.replaceAll( "\\[[^\\]]*\\]", ""); // Escaped brackets match literally.
    }
    
    public String getElementName( Element e)
    {
    	if( isData( e))
    		return discardFilters( getData( e));
    	else
    		return e.getName();
    }
    
    public String getDataName( VirtualElement e)
    {
    	return getElementName( e);                                                                    
    }
    
    /**
     * Can this element occur more than once within this document?
     * @param element
     * @return
     * @throws Exception
     */
    public boolean occursMultiple( Element element) throws Exception
    {
    	String templateName = getTemplateName( element);
    	if( templateName == null)
    		return false;
        VirtualBlock virtualBlock = VirtualBlock.getVirtualBlock( templateName, this);
        if( virtualBlock != null) {
        	Template template = virtualBlock.getTemplateByElementPath( discardFilters( getData( element)));
        	if( (template != null) && template.occursMultiple())
        		return true;
        }
        return false;
    }
    
    public boolean occursMultipleVirtual( VirtualElement v) throws Exception
    {
    	VirtualBlock virtualBlock = v.getVirtualBlock();
        if( virtualBlock != null) {
        	if( !isData( v))
        		return false;
        	Template template = virtualBlock.getTemplateByElementPath( discardFilters( getData( v)));
        	if( (template != null) && template.occursMultiple())
        		return true;
        }
        return false;    	
    }
    
    /**
     * Helper function for traversing virtual branch for the first occurance of <code>name</code>
     * in the document subtree rooted at <code>element</code>.
     * @param name
     * @param element
     * @param data
     * @return True if the branch for <code>name</code> can be inserted from virtual template, without walking the document to the leafes.
     * @throws Exception 
     */
    protected boolean insertDataElement( String name, Element element, VirtualElement data) throws Exception
    {
        boolean found = false;
        StringBuffer buf = new StringBuffer();
        Element child = null;
        int i = 0;
        int j = 0;
        // i walks the virtual children and j the document children. A matching document child
        // advances j, and for a multiple-occurring virtual node the loop continues without
        // advancing i, so further document children can match the same node.
        while( i < data.getElementCount())
        {
            VirtualElement childData = (VirtualElement) data.getElement(i);
            if( element.getElementCount() > j)
            	child = element.getElement( j);
            else
            	child = null;
            // Does the document node match the virtual node?
            if( (child != null) && getElementName( child).equals( getDataName( childData)))
            {   
                // A deeper insertion ends the whole search at once, because that call already
                // rewrote its own subtree.
                if( insertDataElement( name, child, childData))
                	// The event for insertion has been
                	// handled and don't continue.
                    return true;
                // Document children that match are kept as they are when this element is rebuilt.
                buf.append( getOuterHTML( child));
                j++;
                // Further document nodes may match the same virtual node.
                if( occursMultiple( childData))
                    continue;
            } else 
            // Is the virtual node the one to be inserted?
            if( (childData != null) && childData.isDataElement())
            {   
                Template template = childData.getVirtualBlock().getTemplateByName( childData.getName());
                if( (template != null) && template.getElementPath().equals( name))
                {
                	// The requested node is inserted from its template HTML in the position of the
                	// virtual order.
                	buf.append( template.getHtml());
                	found = true;
                }    
            }
            i++;
        }
        if( found)
        {
        	// Only rewritten when the requested node was found at this level; buf then holds the
        	// kept children and the new entry in template order.
        	getDocument().setInnerHTML( element, buf.toString());
        }    
        return found;
    }

    /**
     * Get the next data element after caret position <code>pos</code> from its virtual block.
     * @param pos
     * @throws Exception 
     */
    public Element nextDataElement( int pos) throws Exception
    {
        String name = getTemplateName( getDocument().getParagraphElement( pos));
        VirtualBlock virtualBlock = VirtualBlock.getVirtualBlock( name, this);
        // Assumes the paragraph at pos lies in a named virtual block.
        return virtualBlock.nextDataElement( pos);
    }
    
    /**
     * Get the previous data element before caret position <code>pos</code> from its virtual block.
     * @param pos The caret position for the virtual block in which we search
     * for the element.
     */
    public Element previousDataElement( int pos) throws Exception
    {
        String name = getTemplateName( getDocument().getParagraphElement( pos));
        VirtualBlock virtualBlock = VirtualBlock.getVirtualBlock( name, this);
        return virtualBlock.previousDataElement( pos);
    }

    public static boolean isSecondaryQueryRoot( String name)
    {
    	if( !name.startsWith( SECONDARY_QUERY))
    		return false;
    	// For example, "/secondary3/Type" splits into "", "secondary3" and "Type", which is three
    	// parts and therefore a root.
    	String[] parts = name.split( "/");
    	if( parts.length == 3)
    		return true;
    	return false;
    }
    
    public void markReadOnly(Element e) 
    {
        SimpleAttributeSet atts = new SimpleAttributeSet( e.getAttributes());
        // Mark model.
        atts.addAttribute( ATTRIBUTE_NAME_EDIT, ATTRIBUTE_VALUE_FALSE);
        getDocument().setElementAttributes( e, atts, true);
	}

    public void markBinary(Element e) 
    {
        SimpleAttributeSet atts = new SimpleAttributeSet( e.getAttributes());
        // Mark model.
        atts.addAttribute( ATTRIBUTE_NAME_BINARY, ATTRIBUTE_VALUE_TRUE);
        getDocument().setElementAttributes( e, atts, true);
	}

	public void markReadWrite(Element e) 
    {
    	if( !e.getAttributes().isDefined( ATTRIBUTE_NAME_EDIT))
    		return;
        SimpleAttributeSet atts = new SimpleAttributeSet( e.getAttributes());
    	// remove model.
        atts.removeAttribute( ATTRIBUTE_NAME_EDIT);
        // n-binary is removed only when its value is "true".
        if( atts.containsAttribute( ATTRIBUTE_NAME_BINARY, ATTRIBUTE_VALUE_TRUE))
	        atts.removeAttribute( ATTRIBUTE_NAME_BINARY);
	    getDocument().setElementAttributes( e, atts, true);
	}

    public boolean isReadOnly( Element e)
    {
    	if( !e.getAttributes().isDefined( ATTRIBUTE_NAME_EDIT))
    		return false;
    	if( e.getAttributes().getAttribute( ATTRIBUTE_NAME_EDIT).equals( ATTRIBUTE_VALUE_FALSE))
    		return true;
    	return false;
    }

	public boolean canEdit(Element e) 
	{
		AttributeSet atts = null;
		if( isInlineDataElement( e))
			atts = getInlineAttributes( e);
		else
			atts = e.getAttributes();
		// An n-edit of "true" or "false" on the element decides. Any other value falls through to
		// the ancestors.
		if( atts.isDefined( ATTRIBUTE_NAME_EDIT))
		{
			String editValue = (String)atts.getAttribute( ATTRIBUTE_NAME_EDIT);
			if( editValue.equals( ATTRIBUTE_VALUE_TRUE))
				return true;
			else if( editValue.equals( ATTRIBUTE_VALUE_FALSE))
				return false;
		}
		// Default to parent.
		for( Element parent = e.getParentElement(); parent != null; parent = parent.getParentElement())
		{
			// The nearest ancestor with n-edit decides, and any value other than "true" denies
			// editing. With no n-edit anywhere, editing is allowed.
			if( parent.getAttributes().isDefined( ATTRIBUTE_NAME_EDIT))
			{
				String edit = (String)parent.getAttributes().getAttribute( ATTRIBUTE_NAME_EDIT);
				if( edit.equals( ATTRIBUTE_VALUE_TRUE))
					return true;
				return false;
			}
		}
		return true;
	}

	public boolean canEdit(int pos) 
	{
		return canEdit( getDocument().getCharacterElement( pos));
	}

	public boolean readOnly(Element e) 
	{
		if( !e.getAttributes().isDefined( ATTRIBUTE_NAME_EDIT))
			return false;
		if( e.getAttributes().getAttribute( ATTRIBUTE_NAME_EDIT).equals( ATTRIBUTE_VALUE_FALSE))
			return true;
		return false;
	}

	/**
	 * Get the node type name associated with the given element.
	 * @param e Element to be tested.
	 * @return The node type name of the containing node-instance element.
	 */
	public String getParentNodeType( Element e) 
	{
		String result = null;
		// Walks up past elements without n-data or whose n-data names a property ('@'), and
		// returns the first node-level data value, or null.
		for( ; (result == null) && (e != null); )
		{
			String data = (String) e.getAttributes().getAttribute( ATTRIBUTE_NAME_DATA);
			if( (data == null) || (data.indexOf( "@") >= 0))
			{
				e = e.getParentElement();
				continue;
			}
			result = data;
		}
		return result;
	}

	/**
	 * Is the data entry at <code>pos</code> in a table row carrying a primary reference?
	 * @param pos
	 * @return
	 */
	public boolean isFromThisTable( int pos) 
	{
		// True if any ancestor TR of the paragraph carries n-primary-reference.
		for( Element e = getDocument().getParagraphElement( pos); e != null; e = e.getParentElement()) {
			if( e.getName().equals( HTML.Tag.TR.toString()))
				if( e.getAttributes().isDefined( DataModel.ATTRIBUTE_NAME_PRIMARY_REFERENCE))
					return true;
		}
		return false;
	}
	
	public String getExistingTemplateUuid( Element e)
	{
		return (String) e.getAttributes().getAttribute( ATTRIBUTE_NAME_EXTERNAL_TEMPLATE);
	}
	
	/**
	 * Insert an existing template into the document at the element <code>e</code>.
	 * @param e
	 * @param nodeType The template can carry properties of other node types.
	 * Therefore we define the node type for which the template is inserted independently from the
	 * template node type name.
	 * @param templateUuid
	 * @param templateHtml
	 * @throws IOException 
	 * @throws BadLocationException 
	 */
	public void setExistingTemplate( Element e, String nodeType, String templateUuid, String templateHtml) throws BadLocationException, IOException 
	{
		// Insert content.
		String data = getData( e); // Assume data is set in model.
		// Does nothing unless the element already has n-data.
		if( data == null)
			return;
		String schema = "";
		if( e.getAttributes().isDefined( ATTRIBUTE_NAME_SCHEMA))
		{
			schema = ATTRIBUTE_NAME_SCHEMA + "=\"" + e.getAttributes().getAttribute( ATTRIBUTE_NAME_SCHEMA) + "\" ";
			// Reset the secondary queries of the model.
			HashMap<String, String> secondaryQueries = (HashMap<String, String>) properties.get( "secondaryQueries");
			// A schema-carrying element starts a new set of secondary queries, so the shared cache
			// is emptied first.
			if( secondaryQueries != null) {
				secondaryQueries.clear();
			}
		}
		// Keeps only the content of the outer DIV: from after the first "<div" tag's '>' up to the
		// last "</div".
		int start = templateHtml.indexOf( "<" + HTML.Tag.DIV.toString());
		if( start < 0)
			return;
		start = templateHtml.indexOf( ">", start);
		start++;
		int end = templateHtml.lastIndexOf( "</" + HTML.Tag.DIV.toString());
		templateHtml = templateHtml.substring( start, end);
		// Replace the template node type by the data path.
		templateHtml = templateHtml.replaceAll( "\"" + nodeType, "\"" + data);
		// Label the paragraphs with secondary queries for the model.
		SecondaryQueryAdjuster adjuster = new SecondaryQueryAdjuster( templateHtml, (HashMap<String, String>) properties.get( "secondaryQueries"));
		adjuster.adjust();
		templateHtml = adjuster.getHtml();
		// The element is replaced by a DIV carrying the same data, the optional schema and the
		// template UUID.
		setOuterHTML( e, "<div " + schema + ATTRIBUTE_NAME_DATA + "=\"" + data + "\" "
						+ ATTRIBUTE_NAME_EXTERNAL_TEMPLATE + "=\"" + templateUuid + "\">"
						+ templateHtml 
						+ "</div>");		
	}

	public String getQueryName(Element e) 
	{
		if( !e.getAttributes().isDefined( ATTRIBUTE_NAME_SELECT))
			return null;
		return (String)e.getAttributes().getAttribute( ATTRIBUTE_NAME_SELECT);
	}
	
	public void setQueryName(Element e, String queryName) 
	{
		if( (queryName == null) || (queryName.length() == 0))
			removeAttribute( e, ATTRIBUTE_NAME_SELECT);
		else
			addAttribute( e, ATTRIBUTE_NAME_SELECT, queryName);
	}
	
	/**
	 * Get the select query names used in the current document.
	 * @return
	 */
	public String[] saveSelectQueries()
	{
		List<String> queries = new LinkedList<String>();
		Element root = getContext().getDocument().getRootElements()[0];
		addSelectQueries( root, queries);
		return (String[]) queries.toArray( new String [ queries.size()]);
	}
	
    /**
     * Helper method for saveSelectQueries().
     * @param e
     * @param queries
     */
    public void addSelectQueries( Element e, List<String> queries)
    {
    	String query = getQueryName( e);
    	if( query != null)
    		queries.add( query);
        for( int i=0; i < e.getElementCount(); i++)
        	addSelectQueries( e.getElement(i), queries);
    }
    
	public void markAsPageReference(Element e, boolean mark) 
	{
		if( mark)
			addAttribute( e, ATTRIBUTE_NAME_PAGE, ATTRIBUTE_VALUE_TRUE);
		else
			removeAttribute( e, ATTRIBUTE_NAME_PAGE);
	}
	
	public void markAsComponentReference(Element e, boolean mark) 
	{
		if( mark)
			addAttribute( e, "n-component-id", ATTRIBUTE_VALUE_COMPONENT_ID);
		else
			removeAttribute( e, "n-component-id");		
	}
	
	public boolean isProperty( Element e) 
	{
		String data = getData( e);
		// Property paths contain '@'; getData must not be null here.
		return data.indexOf("@") >= 0;
	}
	/**
	 * Get the start tag of <code>e1</code>, taking the component reference from <code>e2</code>.
	 * @param e1
	 * @param e2
	 * @return
	 */
	public String getStartTag( Element e1, Element e2) 
	{
		// Copies e1's start tag, taking the n-component-id value from e2 when e1 has that
		// attribute.
		if( !e1.getAttributes().isDefined( "n-component-id"))
			return getStartTag( e1.getAttributes()); // No component reference.
		return getStartTag( substituteAttribute( e1.getAttributes(), "n-component-id", e2.getAttributes().getAttribute( "n-component-id")));
	}
	public String getStartTag( Element e1, Element e2, String additionalAttribute) 
	{
		if( !e1.getAttributes().isDefined( "n-component-id"))
			return getStartTag( e1.getAttributes(), additionalAttribute); // No component reference.
		return getStartTag( substituteAttribute( e1.getAttributes(), "n-component-id", e2.getAttributes().getAttribute( "n-component-id")), additionalAttribute);
	}
}
