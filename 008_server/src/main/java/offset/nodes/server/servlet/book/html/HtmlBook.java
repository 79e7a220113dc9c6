/*
 * Collects book pages and resources as entries of a zip archive spooled to a temporary file, then
 * streams that archive to a caller. Pages must first pass the inherited addPage check before they
 * are zipped. Every entry goes through ZipEntries, which drops repeated names. write closes the
 * archive, copies the file to the output and deletes it, so it must follow all add calls and works
 * only once per instance.
 */
package offset.nodes.server.servlet.book.html;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import offset.nodes.server.servlet.book.AbstractBook;
import offset.nodes.server.servlet.book.AttributesFilter;
import offset.nodes.server.servlet.book.Book;
import offset.nodes.server.servlet.book.BookInfo;
import offset.nodes.server.servlet.book.NameBuilder;
import offset.nodes.server.servlet.book.epub.EpubNameBuilder;

public class HtmlBook extends AbstractBook implements Book{

	/**
	 * Temporary file backing the zip; it is deleted at the end of write.
	 */
	File file;
	ZipOutputStream zip;
	ZipEntries zipEntries=new ZipEntries();
	
	/**
	 * Tracks entry names already written, because ZipOutputStream throws on a repeated entry name.
	 */
	class ZipEntries{
		HashSet<String>entries=new HashSet<String>();	

		// Writes each entry name only once; returns false for duplicates
		public boolean add(ZipEntry entry,byte[]content)throws IOException{
			boolean add=true;
				if(add&&!entries.contains(entry.getName())){				
					zip.putNextEntry(entry);
					zip.write(content);	
					entries.add(entry.getName());
					return true;				
				}
			return false;
		}
	}
	
	public static final String RESOURCE_PATH="resource/";
	
	Locale locale=null;
	BookInfo info=null;
	NameBuilder nameBuilder=new EpubNameBuilder();
	AttributesFilter attributesFilter=new NoOpAttributesFilter();

	public HtmlBook()throws IOException{
		// The temp file name gets the "html" prefix and the default ".tmp" suffix.
		file=File.createTempFile("html", null);	
		zip=new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file)));	
		zipEntries=new ZipEntries();
	}

	@Override
	public void setInfo(BookInfo info) {
		this.info=info;		
	}	

	@Override
	public void setLocale(Locale locale) {
		this.locale=locale;
	}	

	protected void addFile(String path,String content)throws IOException{
		ZipEntry entry=new ZipEntry(path);	
		// The text is encoded with the platform default charset.
		zipEntries.add(entry, content.getBytes());
	}

	@Override
	public boolean addPage(String repositoryReference,String bookReference,String name,String content,int tocLevel) throws IOException{
		// The base class decides whether the page belongs in the book; a refused page never
		// reaches the archive.
		boolean addPage=super.addPage(repositoryReference, bookReference, name, content, tocLevel);
		if (!addPage){
			return false;
		}	
		// The book reference becomes the entry path inside the zip.
		ZipEntry entry=new ZipEntry(bookReference);		
		if(!zipEntries.add(entry, content.getBytes()))
			return false;
		return true;
	}

	@Override
	public void addResource(String repositoryReference,String relativeack,String contentType, byte[] content)throws IOException{					
		// Resources are stored under their relative reference, and a second resource with the same
		// name is silently skipped.
		ZipEntry entry=new ZipEntry(relativeack);
		if(!zipEntries.add(entry, content))
			return;			
	}

	@Override
	public void addResource(String repositoryReference,String relativeack,String contentType, String content)throws IOException{			
		addResource(repositoryReference,relativeack, contentType,content.getBytes());
	}

	@Override
	public void write(OutputStream output)throws IOException {
        BufferedInputStream input=null;
        byte []buf=new byte[4096];      
        try
        {
        	// The zip must be closed so its central directory is written before the file is a
        	// readable archive.
        	zip.flush();	        
        	zip.close();
        }
        catch(Exception ex)
        {
            Logger.getLogger(HtmlBook.class.getName()).log(Level.SEVERE,null,ex);
            // Rewrapped so callers only deal with IOException.
            throw new IOException(ex.getMessage());
        }		
        try
        {
        	input=new BufferedInputStream(new FileInputStream(file));	        
        	int count=0;
        	// Copies in 4096-byte chunks until read reports the end of the stream.
        	while((count=input.read(buf))>0)       
        		output.write(buf,0,count);      
        }
        finally
        {
        	input.close();
        	// Because the file is deleted here, a second write call finds no file.
        	file.delete();
        }
	}

	@Override
	public NameBuilder getNameBuilder() {
		return nameBuilder;
	}

	@Override
	public boolean isScriptingEnabled() {
		// HTML output is built with scripting turned off.
		return false;
	}

	@Override
	public AttributesFilter getAttributesFilter() {
		return attributesFilter;
	}
	
}
