/*
 * Acts as a Book that only answers the three queries PageParser makes of a book: the name builder,
 * the attributes filter and the scripting flag. Adding pages or resources, checking for a page,
 * setting locale or info, and writing all throw UnsupportedOperationException. A page can
 * therefore be parsed against this book, but nothing can be added to it or written out.
 */
package offset.nodes.server.servlet.book.component;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

import offset.nodes.server.servlet.book.AbstractBook;
import offset.nodes.server.servlet.book.AttributesFilter;
import offset.nodes.server.servlet.book.Book;
import offset.nodes.server.servlet.book.BookInfo;
import offset.nodes.server.servlet.book.NameBuilder;
import offset.nodes.server.servlet.book.html.NoOpAttributesFilter;

public class ComponentBook extends AbstractBook implements Book
{
    /**
     * Returned by getNameBuilder, so page, image and style sheet names in the book equal their
     * repository references.
     */
    NameBuilder nameBuilder = new NonFilteringNameBuilder();
    
    /**
     * Returned by getAttributesFilter; PageParser passes every element inside the content area
     * through it.
     */
    AttributesFilter attributesFilter = new NoOpAttributesFilter();
    
    public ComponentBook ()
    {
    
    }

    @Override
    public boolean addPage ( String repositoryReference, String bookReference, String title, String content, int tocLevel ) throws IOException
    {
        throw new UnsupportedOperationException( "Not supported yet." );
    }

    @Override
    public void addResource ( String repositoryReference, String bookReference, String contentType, byte[] content ) throws IOException
    {
        throw new UnsupportedOperationException( "Not supported yet." );
    }

    @Override
    public void addResource ( String repositoryReference, String bookReference, String contentType, String content ) throws IOException
    {
        throw new UnsupportedOperationException( "Not supported yet." );
    }

    @Override
    public void write ( OutputStream outputStream ) throws IOException
    {
        throw new UnsupportedOperationException( "Not supported yet." );
    }

    @Override
    public NameBuilder getNameBuilder ()
    {
        return nameBuilder;
    }

    @Override
    public void setLocale ( Locale locale )
    {
        throw new UnsupportedOperationException( "Not supported yet." );
    }

    @Override
    public boolean containsPage ( String repositoryReference, String bookReference )
    {
        throw new UnsupportedOperationException( "Not supported yet." );
    }

    @Override
    public void setInfo ( BookInfo info )
    {
        throw new UnsupportedOperationException( "Not supported yet." );
    }

    /**
     * Returns false, so PageParser.parse strips every script element from the markup text before
     * parsing starts.
     */
    public boolean isScriptingEnabled ()
    {
        return false;
    }

    public AttributesFilter getAttributesFilter ()
    {
        return attributesFilter;
    }

}
