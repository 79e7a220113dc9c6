/*
 * Builds one book page. The raw markup is stored first and then parsed by PageParser, which writes
 * the rewritten markup into a buffer. During that pass PageParser records images, style sheets and
 * scripts as resources, hyperlinks to book pages as sublinks, and the title as the page name.
 * After parsing, the repository reference is settled: for a URL whose query has a "ref" parameter,
 * that value is used, otherwise the reference as given. The book reference is then built from it
 * by the book's name builder.
 */
package offset.nodes.server.servlet.book.content;

import java.io.ByteArrayOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import offset.nodes.client.model.HttpUtils;
import offset.nodes.client.virtual.model.jcr.PrintHandler;
import offset.nodes.server.servlet.book.Book;
import offset.nodes.server.servlet.book.provider.NodeProvider;

public class Page extends Resource implements Cloneable
{
    private String name;

    private int level;

    /**
     * Filled by PageParser.processHyperlink in document order; the list itself is returned, so
     * callers can change it.
     */
    private List<BookHyperlink> sublinks = new ArrayList<BookHyperlink>();

    /**
     * Keyed by repository reference; a second resource with the same reference replaces the first.
     */
    private HashMap<String, Resource> resources = new HashMap<String, Resource>();

    private NodeProvider nodeProvider;

    boolean followLinks;

    BookPageType type;

    public Page ( Book book, int level, String repositoryRef, String content, NodeProvider nodeProvider, boolean followLinks, BookPageType type ) throws Exception
    {
        // Passes null substitutions, so no element text is replaced during parsing.
        this( book, level, repositoryRef, content, nodeProvider, followLinks, type, null );
        // Assigned only after init has run; parsing gets the provider as an argument instead.
        this.nodeProvider = nodeProvider;
    }

    public Page ( Book book, int level, String repositoryRef, String content, NodeProvider nodeProvider, boolean followLinks, BookPageType type, HashMap<String, String> substitutions ) throws Exception
    {
        super( repositoryRef );

        this.level = level;

        this.followLinks = followLinks;

        this.type = type;

        // Holds the raw markup until init replaces it with the parser's output.
        setContent( new StringContent( content ) );

        init( book, repositoryRef, content, nodeProvider, substitutions );
    }

    protected void init ( Book book, String reference, String content, NodeProvider nodeProvider, HashMap<String, String> substitutions ) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        PageParser parser = new PageParser( book, new PrintHandler( out ), nodeProvider, this, followLinks );

        if ( substitutions != null )
        {
            parser.setSubstitutions( substitutions );
        }

        // The markup is encoded and decoded again with the platform default charset before
        // parsing.
        parser.parse( new String(content.getBytes()));

        // The rewritten markup, decoded with the platform default charset, becomes the page
        // content.
        setContent( new StringContent( out.toString() ) );
        
        try
        {
            // A reference that is not an absolute URL throws MalformedURLException and is used
            // unchanged in the catch block. A URL with query "ref=/a/b" gives the repository
            // reference "/a/b".
            URL url = new URL( reference );
            
            if (url.getQuery() != null)
            {
                HashMap<String,String> parameters = HttpUtils.getParameters( reference );
                
                if (parameters.get( "ref" ) != null)
                {
                    setRepositoryRef( parameters.get( "ref" ) );
                }
                else
                {
                    setRepositoryRef( reference );
                }
            }
            else
            {
                setRepositoryRef( reference );
            }
            
            // Built only after the repository reference is final, so the book name follows the
            // "ref" value when one was present.
            setBookRef( book.getNameBuilder().buildPageName( getRepositoryRef() ) );
        }
        catch ( MalformedURLException mfe )
        {
            setRepositoryRef( reference );
            setBookRef( book.getNameBuilder().buildPageName( getRepositoryRef() ) );
        }
    }

    public int getLevel ()
    {
        return level;
    }

    public void setLevel ( int level )
    {
        this.level = level;
    }

    public String getName ()
    {
        return name;
    }

    public void setName ( String name )
    {
        this.name = name;
    }

    public List<BookHyperlink> getSublinks ()
    {
        return sublinks;
    }

    public BookPageType getType ()
    {
        return type;
    }

    public Collection<Resource> getResources ()
    {
        return resources.values();
    }

    public void addResource ( Resource resource )
    {
        resources.put( resource.getRepositoryRef(), resource );
    }

    @Override
    public Object clone () throws CloneNotSupportedException
    {
        // Object.clone is shallow, so the copy shares the sublinks list, the resources map and the
        // content with the original.
        return super.clone();
    }
}
