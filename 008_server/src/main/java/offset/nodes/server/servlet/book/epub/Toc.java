/*
 * Builds the NCX table of contents as a tree from a flat sequence of add calls and writes it as
 * nested navPoints. The cursor current marks the last added entry, and each level argument is
 * compared with the cursor's depth to decide whether the new entry becomes its child or its
 * sibling or hangs higher up. The root is a placeholder without name or href and is never written.
 */
package offset.nodes.server.servlet.book.epub;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import offset.nodes.client.model.SaxUtil;
import offset.nodes.client.virtual.model.jcr.PrintHandler;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/** Table of contents (NCX) of an Epub book.
 * 
 */
public class Toc {
	
	String title;
	String id;
	
	class TocEntry {
		String name;
		String href;
		
		TocEntry parent;
		List<TocEntry> children = new ArrayList<TocEntry>();
		
		public TocEntry(String name, String href) {
			this.name = name;
			this.href = href;
		}
		
		public void addChild(TocEntry child) {
			children.add(child);
			child.setParent(this);
		}
		
		public TocEntry getParent() {
			return parent;
		}
		
		public void setParent(TocEntry parent) {
			this.parent = parent;
		}

		public List<TocEntry> getChildren() {
			return children;
		}

		public String getHref() {
			return href;
		}

		public String getName() {
			return name;
		}
		
		/**
		 * Counts the steps up to root, so children of root are at depth 1 and root itself at 0.
		 */
		public int getLevel() {
			if(parent == null) {
				return 0;
			}
			int level = 0;
			for(TocEntry entry = this; entry != root; entry = entry.getParent()) {
				  level++;
			}
			return level;
		}
	}
	
	TocEntry root = new TocEntry(null, null); // dummy root entry
	TocEntry current;
	
	/**
	 * Negative levels are ignored. The first entry always becomes a child of root at depth 1,
	 * whatever level is passed. After that, a larger level makes the entry a child of current even
	 * when levels are skipped, so an entry at depth 1 followed by level 4 ends up at depth 2.
	 */
	public void add(String name, String href, int level) {
		if(level < 0) {
			return;
		}
		
		TocEntry entry = new TocEntry(name, href);
		if(current == null) {
			root.addChild(entry);
			current = entry;
			return;
		}
		int currentLevel = current.getLevel();
		if(currentLevel > level) {
			// This loop runs currentLevel - level + 1 times, stopping at the root; going from level 3
			// to 1 climbs three parents, to the root, whose child the new entry then is.
			for(int i = 0; i <= currentLevel-level && current != root; i++) {
				current = current.getParent();
			}
		}
		else if (currentLevel == level){
			// At the same depth, climb one step so the new entry becomes a sibling of current.
			current = current.getParent();
		}
		// else currentLevel < level: child of current:
	
		current.addChild(entry);
		current = entry;
	}
	
	public void write(OutputStream outputStream) throws SAXException {
		
		ContentHandler handler = new PrintHandler(outputStream);
		SaxUtil writer = new SaxUtil(handler);
		AttributesImpl atts = new AttributesImpl();

		writer.addAttribute(atts, "xmlns", "http://www.daisy.org/z3986/2005/ncx/");
		writer.addAttribute(atts, "version", "2005-1");
		writer.addAttribute(atts, "xml:lang", "en-EN");
		writer.startElement("ncx", atts);
		
		  writer.startElement("head");
		  atts = new AttributesImpl();
		  writer.addAttribute(atts, "name", "dc:title");
		  writer.addAttribute(atts, "content", title);
		  writer.startElement("meta", atts);
		  writer.endElement("meta");
		  atts = new AttributesImpl();
		  writer.addAttribute(atts, "name", "dtb:uid");
		  writer.addAttribute(atts, "content", id);
		  writer.startElement("meta", atts);
		  writer.endElement("meta");
		  writer.endElement("head");

		  writer.startElement("docTitle");
		    writer.startElement("text");
			writer.characters(title);
		    writer.endElement("text");
		  writer.endElement("docTitle");

		  writer.startElement("navMap");
		  for(TocEntry entry : root.getChildren()) {
			  writeEntry(entry, writer);
		  }
		  writer.endElement("navMap");
		writer.endElement("ncx");
	}
	
	/**
	 * An entry with no name or href is skipped together with all its children.
	 */
	protected void writeEntry(TocEntry entry, SaxUtil writer) throws SAXException {
		if(entry == null || entry.getName() == null || entry.getHref() == null) {
			return;
		}
	      AttributesImpl atts = new AttributesImpl(); 
	      // Ids and playOrder share one counter, so navPoints are numbered 1, 2, 3 and so on in
	      // depth-first order, with parents before their children.
	      String order = getOrder();
	      writer.addAttribute(atts, "id", order);
	      writer.addAttribute(atts, "playOrder", order);
	      writer.startElement("navPoint", atts);
		    writer.startElement("navLabel");
			  writer.startElement("text");
			    writer.characters(entry.getName());
			  writer.endElement("text");
		    writer.endElement("navLabel");
		    atts = new AttributesImpl(); 
		    writer.addAttribute(atts, "src", entry.getHref());
		    writer.startElement("content", atts);
		    writer.endElement("content");
		    
		  for(TocEntry child : entry.getChildren()) {
			  writeEntry(child, writer);
		  }
	      writer.endElement("navPoint");
		}

	/**
	 * Next navPoint number, shared by all writes of this instance.
	 */
	int order = 1;
	protected String getOrder() {
		return "" + order++;
	}

	/**
	 * Title and id come from the first page added to EpubBook. Until both are set, EpubBook adds
	 * no Toc entries for pages it refuses.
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
