/*
 * Assembles an EPUB archive in a temporary file and copies it to the caller's stream at the end.
 * The constructor opens the zip and writes the mimetype and container entries first. Pages and
 * resources then go straight into the zip, while Opf and Toc only gather their entries in memory.
 * write appends content.opf and toc.ncx from that state, closes the zip and streams the file out,
 * so it must be the last call on the book.
 */
package offset.nodes.server.servlet.book.epub;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import offset.nodes.server.servlet.book.AbstractBook;
import offset.nodes.server.servlet.book.AttributesFilter;
import offset.nodes.server.servlet.book.Book;
import offset.nodes.server.servlet.book.BookInfo;
import offset.nodes.server.servlet.book.NameBuilder;

import org.xml.sax.SAXException;

public class EpubBook extends AbstractBook implements Book {

	File file;
	Toc toc;
	Opf opf;
	ZipOutputStream zip;
	ZipEntries zipEntries = new ZipEntries(); 
	static final String PAGE_PATH = "content/";
	public static final String RESOURCE_PATH = "resource/";
	static final String OPF_PATH = "content.opf";
	static final String TOC_PATH = "toc.ncx";
	static final String MIMETYPE_PATH = "mimetype";
	static final String MIMETYPE_CONTENT = "application/epub+zip";
	static final String CONTAINER_PATH ="META-INF/container.xml";
	static final String CONTAINER_CONTENT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\" version=\"1.0\"><rootfiles><rootfile full-path=\"" + OPF_PATH + "\"  media-type=\"application/oebps-package+xml\"/></rootfiles></container>"; 
	Locale locale = null;
	BookInfo info = null;
	XHTMLVersionPostProcessor postProcessor = new XHTMLVersionPostProcessor();
	NameBuilder nameBuilder = new EpubNameBuilder();
	AttributesFilter attributesFilter =  new NodesAttributesFilter();

	/**
	 * Guards the zip against duplicate entry names, which ZipOutputStream rejects. A repeated name
	 * is skipped and reported as false, so callers can skip the matching Opf and Toc bookkeeping.
	 */
	class ZipEntries {
		HashSet<String> entries = new HashSet<String>();
		// Writes an entry to the zip only once per entry name.
		public boolean add(ZipEntry entry, byte[] content) throws IOException {
			boolean add = true;
			if(add && !entries.contains(entry.getName())) {
				zip.putNextEntry(entry);
				zip.write(content);
				entries.add(entry.getName());
				return true;
			}
			return false;
		}
	}
	
	public EpubBook() throws IOException {
		file = File.createTempFile("epub", null);
		zip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
		toc = new Toc();
		opf = new Opf();		
		zipEntries = new ZipEntries();
		// init must run before anything else is added, because the EPUB container format requires
		// mimetype to be the first entry.
		init();
	}
	
	@Override
	public void setInfo(BookInfo info) {
		this.info = info;
		opf.setBookInfo(info);
	}
	
	@Override
	public void setLocale(Locale locale) {
		this.locale = locale;
		opf.setLocale(locale);
	}
	
	protected void addFile(String path, String content) throws IOException {
		ZipEntry entry = new ZipEntry(path);
		// Text is encoded with the platform default charset.
		byte[] bytes = content.getBytes();
		// The mimetype entry is stored uncompressed. ZipOutputStream needs the size, compressed
		// size and CRC before it writes a STORED entry, so they are computed from the bytes here.
		if(MIMETYPE_PATH.equals(path)) {
			CRC32 crc = new CRC32();
			crc.update(bytes);
			entry.setMethod(ZipEntry.STORED);
			entry.setSize(bytes.length);
			entry.setCompressedSize(bytes.length);
			entry.setCrc(crc.getValue());
		}
		zipEntries.add(entry, bytes);
	}

	protected void init() throws IOException {
		addFile(MIMETYPE_PATH, MIMETYPE_CONTENT);
		addFile(CONTAINER_PATH, CONTAINER_CONTENT);
	}
	
	@Override
	public boolean addPage(String reference, String path, String title, String pagecontent, int level) throws IOException {
		pagecontent = postProcessor.postProcessPage(pagecontent);
		boolean result = super.addPage(reference, path, title, pagecontent, level);
		// When the base class refuses the page but containsPage reports it, the existing page
		// still gets another Toc entry at this position, once the Toc has its title and id.
		// Nothing is written to the zip in that case.
		if(result == false) {
			if(containsPage(reference, path) && toc.isInitialized()) {


				this.toc.add(title, PAGE_PATH + path, level);
			}
			return false;
		}
		path = PAGE_PATH + path;
		
		ZipEntry entry = new ZipEntry(path);
		if(!zipEntries.add(entry, pagecontent.getBytes())) {
			return false;
		}
		
		// The first page written supplies the book title and id: the reference for the Opf and the
		// zip path for the Toc.
		if(!opf.isInitialized()) {
			opf.setTitle(title);
			opf.setId(reference);
		}
		if(!toc.isInitialized()) {
			toc.setTitle(title);
			toc.setId(path);
		}
		// Opf rejects a page whose content hash matches an earlier page. That page stays in the
		// zip and the manifest but gets no spine or Toc entry, and the method still returns true.
		if (opf.addPage(reference, path, pagecontent)) {
			this.toc.add(title, path, level);
		}
		return true;
	}
	
	@Override
	public void addResource(String reference, String name, String mediaType, byte[] content) throws IOException {
		// Resources share the content/ folder with pages, and names from EpubNameBuilder already
		// begin with resource/, so those land in content/resource/.
		ZipEntry entry = new ZipEntry(PAGE_PATH + name);
		if(!zipEntries.add(entry, content)) {
			return;
		}
		
		opf.addResource(reference, PAGE_PATH + name, mediaType);
	}
	
	@Override
	public void addResource(String reference, String name, String mediaType, String content) throws IOException {
		addResource(reference, name, mediaType, content.getBytes());
	}

	@Override
	public void write(OutputStream out) throws IOException {
		InputStream in = null;
		try {
			// The zip is flushed, the two generated entries are added and the zip is closed, which
			// finishes the archive before it is read back. SAX errors are logged and rethrown as
			// IOException carrying only the message.
			zip.flush();
			ZipEntry entry = new ZipEntry(OPF_PATH);
			zip.putNextEntry(entry);
			opf.write(zip);
	
			entry = new ZipEntry(TOC_PATH);
			zip.putNextEntry(entry);
			toc.write(zip);
			zip.close();
			in = null;
			
		} catch(SAXException ex) {
			Logger.getLogger(EpubBook.class.getName()).log(Level.SEVERE, null, ex);
			throw new IOException(ex.getMessage());
		}
		
		// Copies the finished archive in 4096-byte blocks, then deletes the temp file.
		try {
			in = new BufferedInputStream(new FileInputStream(file));
			byte[] buf = new byte[4096];
			int count = 0;
			while ((count = in.read(buf)) > 0) {
				out.write(buf, 0, count);
			}
		} finally {
			in.close();
			file.delete();
		}
	}

	@Override
	public NameBuilder getNameBuilder() {
		return nameBuilder;
	}

	@Override
	public boolean isScriptingEnabled() {
		return false;
	}

	@Override
	public AttributesFilter getAttributesFilter() {
		return attributesFilter;
	}
}
