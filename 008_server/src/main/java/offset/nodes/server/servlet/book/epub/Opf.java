/*
 * Gathers the package document of an EPUB 2 book in memory and serializes it as SAX events through
 * PrintHandler. EpubBook feeds pages and resources into the manifest and pages into the spine,
 * sets the title and id from the first page, and calls write once at the end. The constructor
 * seeds the ncx item, so it is always the first manifest item, and the first page or resource
 * added is the second.
 */
package offset.nodes.server.servlet.book.epub;

import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import offset.nodes.client.model.SaxUtil;
import offset.nodes.client.virtual.model.jcr.PrintHandler;
import offset.nodes.server.servlet.book.BookInfo;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class Opf {
	String title = null;
	String id = null;
	Locale locale = null;
	BookInfo bookInfo;
	
	/**
	 * Resource bundle base name; write reads the "book.description" pattern from it.
	 */
	public static final String OPF_BUNDLE = "offset/nodes/server/view/ApplicationResource";

	class ManifestEntry {
		String id;
		String href;
		String mediaType;
		
		public ManifestEntry(String id, String href) {
			this(id, href, "application/xhtml+xml");
		}

		public ManifestEntry(String id, String href, String mediaType) {
			this.id = id;
			this.href = href;
			this.mediaType = mediaType;
		}
		
		public String getHref() {
			return href;
		}

		public String getId() {
			return id;
		}

		public String getMediaType() {
			return mediaType;
		}
	}
	List<ManifestEntry> manifest = new ArrayList<ManifestEntry>();
	
	/**
	 * Holds the reading order of page ids. Pages are told apart by the hashCode of their content,
	 * so a page whose text hashes like an earlier one is left out, whether the text is equal or
	 * merely collides.
	 */
	class Spine {
		List<String> ids = new ArrayList<String>();
		HashSet<Integer> contents = new HashSet<Integer>();
		public boolean add(String id, String content) {
			if(contents.contains(new Integer(content.hashCode()))) {
				return false;
			}
			ids.add(id);
			int hash = content.hashCode();
			contents.add(new Integer(hash));
			return true;
		}
		
		public List<String> getIds() {
			return ids;
		}
	};
	Spine spine = new Spine();
	
	public Opf(){
		manifest.add(new ManifestEntry("ncx", "toc.ncx", "application/x-dtbncx+xml"));
	}
	
	public void setLocale(Locale locale) {
		this.locale = locale;
	}
	
	public void setBookInfo(BookInfo bookInfo) {
		this.bookInfo = bookInfo;
	}

	/**
	 * The manifest always gets the page, even when the spine rejects it as duplicate content. The
	 * return value tells the caller whether a spine entry was made.
	 */
	public boolean addPage(String id, String href, String content) {
		manifest.add(new ManifestEntry(id, href));
		return spine.add(id, content);
	}
	
	public void addResource(String id, String name, String mediaType) {
		manifest.add(new ManifestEntry(id, name, mediaType));
	}
	
	/**
	 * setLocale and setBookInfo must be called first: getBundle rejects a null locale, and
	 * bookInfo is read without a check. The language element gets a fixed value; the locale only
	 * selects the bundle.
	 */
	public void write(OutputStream out) throws IOException, SAXException {

		ResourceBundle bundle = ResourceBundle.getBundle(OPF_BUNDLE, locale);

		ContentHandler handler = new PrintHandler(out);
		SaxUtil writer = new SaxUtil(handler);
		AttributesImpl atts = new AttributesImpl();
		writer.addAttribute(atts, "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		writer.addAttribute(atts, "xmlns:dc", "http://purl.org/dc/elements/1.1/");
		writer.addAttribute(atts, "xmlns:opf", "http://www.idpf.org/2007/opf");
		writer.addAttribute(atts, "xmlns", "http://www.idpf.org/2007/opf");
		writer.addAttribute(atts, "version", "2.0");
		writer.addAttribute(atts, "unique-identifier", "nodes_id");
		writer.startElement("package", atts);
		
		// metadata
		writer.startElement("metadata");
		atts = new AttributesImpl();
		writer.addAttribute(atts, "xsi:type", "dcterms:RFC3066");
		writer.startElement("dc:language", atts);
		writer.characters("en-EN");
		writer.endElement("dc:language");
		writer.startElement("dc:title");
		writer.characters(title);
		writer.endElement("dc:title");
		atts = new AttributesImpl();
		writer.addAttribute(atts, "id", "nodes_id");
		writer.startElement("dc:identifier", atts);
		writer.characters(id);
		writer.endElement("dc:identifier");
		if(bookInfo.getCreator() != null) {
			writer.startElement("dc:creator");
			writer.characters(bookInfo.getCreator());
			writer.endElement("dc:creator");
		}
		if(bookInfo.getVersion() != null) {
			writer.startElement("dc:coverage");
			writer.characters(bookInfo.getVersion());
			writer.endElement("dc:coverage");
		}
		// The description pattern receives the book id as argument {0}.
		String pattern = bundle.getString("book.description");
		if(pattern != null) {
			MessageFormat formatter = new MessageFormat(pattern);
			String value = formatter.format(new Object[] {id});
			writer.startElement("dc:description");
			writer.characters(value);
			writer.endElement("dc:description");
			writer.endElement("metadata");
		}
		
		// manifest
		writer.startElement("manifest");
		
		for(Iterator<ManifestEntry> i = manifest.iterator(); i.hasNext();){
			ManifestEntry entry = i.next();
			atts = new AttributesImpl();
			writer.addAttribute(atts, "id", entry.getId());
			writer.addAttribute(atts, "href", entry.getHref());
			writer.addAttribute(atts, "media-type", entry.getMediaType());
			writer.startElement("item", atts);
			writer.endElement("item");
		}
		writer.endElement("manifest");
		
		// spine
		atts = new AttributesImpl();
		writer.addAttribute(atts, "toc", "ncx");
		writer.startElement("spine", atts);
		for(Iterator<String> i = spine.getIds().iterator(); i.hasNext();){
			String entry = i.next();
			atts = new AttributesImpl();
			writer.addAttribute(atts, "idref", entry);
			writer.startElement("itemref", atts);
			writer.endElement("itemref");
		}
		writer.endElement("spine");
		
		// guide: a link to the "cover" page
		writer.startElement("guide");
		atts = new AttributesImpl();
		// The cover guide points at the second manifest item, the first page or resource added
		// after ncx, so write needs at least one of them.
		writer.addAttribute(atts, "href", manifest.get(1).getHref());
		writer.addAttribute(atts, "type", "cover");
		writer.addAttribute(atts, "title", "Cover");
		writer.startElement("reference", atts);
		writer.endElement("reference");
		writer.endElement("guide");
		writer.endElement("package");		
	}

	/**
	 * EpubBook checks this so that only the first page sets the title and id.
	 */
	public boolean isInitialized() {
		return title != null && id != null;
	}

	public void setId(String id) {
		this.id = id;
		
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
