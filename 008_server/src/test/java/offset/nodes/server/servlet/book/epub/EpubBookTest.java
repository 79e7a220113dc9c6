/*
 * Builds small EpubBook instances in memory, writes each to a byte stream and reads the result
 * back as a zip archive. One test parses the "content.opf" entry with the JDK DOM parser and
 * compares its manifest hrefs and spine idrefs with the pages and resource added. It also checks
 * that the package has no creator. The other test checks the first entry of the archive. The
 * attributes helper turns a NodeList into the values of one attribute, so whole sequences can be
 * compared.
 */
package offset.nodes.server.servlet.book.epub;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import offset.nodes.server.servlet.book.BookInfo;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * The package document of a book lists the table of contents, every page and resource in the
 * manifest and the pages in reading order, also for a book whose root has no creator.
 */
public class EpubBookTest {

    /**
     * Format with two slots: the title first, then the paragraph text.
     */
    static final String PAGE = "<html><head><title>%s</title></head><body><p>%s</p></body></html>";

    @Test
    public void manifestOfTwoPageBookListsPagesAndStyleSheetAndSpineThePages() throws Exception {
        EpubBook book = new EpubBook();
        book.setLocale(Locale.ENGLISH);
        // An empty BookInfo; the last assertion of the first test expects no dc:creator element
        // for it.
        book.setInfo(new BookInfo());
        book.addPage("/site/one", "site-one.html", "One", String.format(PAGE, "One", "First"), 0);
        book.addResource("/site/style.css", "resource/style.css", "text/css", "h1 { color: navy; }");
        // The page is added after the resource, and the manifest below keeps the order of adding:
        // toc.ncx, page one, the style sheet, page two, each book href prefixed with "content/".
        book.addPage("/site/two", "site-two.html", "Two", String.format(PAGE, "Two", "Second"), 1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.write(out);

        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()));
        ZipEntry entry = zip.getNextEntry();
        // Skips entries until content.opf. The stream is then positioned at that entry's data, and
        // readAllBytes reads up to the end of that entry only.
        while (!entry.getName().equals("content.opf")) {
            entry = zip.getNextEntry();
        }
        Document opf = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(zip.readAllBytes()));
        assertEquals(Arrays.asList("toc.ncx", "content/site-one.html", "content/resource/style.css", "content/site-two.html"),
                attributes(opf.getElementsByTagName("item"), "href"));
        // Spine idrefs are the paths given to addPage, in reading order; the style sheet gets no
        // itemref.
        assertEquals(Arrays.asList("/site/one", "/site/two"), attributes(opf.getElementsByTagName("itemref"), "idref"));
        assertEquals(0, opf.getElementsByTagName("dc:creator").getLength());
    }

    @Test
    public void firstEntryIsTheUncompressedMimetype() throws Exception {
        EpubBook book = new EpubBook();
        book.setLocale(Locale.ENGLISH);
        book.setInfo(new BookInfo());
        book.addPage("/site/one", "site-one.html", "One", String.format(PAGE, "One", "First"), 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.write(out);

        ZipEntry entry = new ZipInputStream(new ByteArrayInputStream(out.toByteArray())).getNextEntry();
        assertEquals("mimetype", entry.getName());
        // An EPUB container expects the mimetype entry first and stored without compression, so a
        // reader can tell the file type from the archive's opening bytes.
        assertEquals(ZipEntry.STORED, entry.getMethod());
    }

    /**
     * Reads the named attribute of each element in document order, so the result matches the order
     * of items in content.opf.
     */
    List<String> attributes(NodeList elements, String name) {
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < elements.getLength(); i++) {
            values.add(((org.w3c.dom.Element) elements.item(i)).getAttribute(name));
        }
        return values;
    }
}
