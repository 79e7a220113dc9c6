/*
 * Checks that building a Page for an HtmlBook parses the raw HTML at once. The title becomes the
 * page name, and only the children of the div with id "content" go into the body. Links to
 * registry style sheets and images are rewritten to "resource/" names and counted as resources.
 * Each test writes the book to a throwaway stream after building the page, then asserts on the
 * page's content and book reference.
 */
package offset.nodes.server.servlet.book.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import offset.nodes.server.servlet.book.html.HtmlBook;

import org.junit.Test;

/**
 * Parsing a page keeps its head and the content element, rewrites references to book names and
 * collects the referenced resources.
 */
public class PageParserTest {

    /**
     * The content div sits between a menu and a footer, so the missing "Menu" and "Footer" show
     * that only the content element is kept. Its style sheet and image are the two resources
     * counted below.
     */
    static final String PAGE = "<html><head><title>Start</title>"
            + "<link rel=\"stylesheet\" type=\"text/css\" href=\"/nodes/registry/css/main.css\"/></head>"
            + "<body><div id=\"menu\">Menu</div>"
            + "<div id=\"content\"><p>Text <img src=\"/nodes/registry/images/logo.png\"/></p></div>"
            + "<div id=\"footer\">Footer</div></body></html>";

    @Test
    public void contentAndResourcesAreTakenOver() throws Exception {
        HtmlBook book = new HtmlBook();
        Page page = new Page(book, 0, "/start", PAGE, null, false, BookPageType.inTree);
        // Writing removes the book's temporary file.
        book.write(new ByteArrayOutputStream());

        assertEquals("Start", page.getName());
        String content = page.getContent().getString();
        // Empty elements come back as open and close tag pairs: "<img ...></img>" here,
        // "<br></br>" in the second test.
        assertTrue(content.contains("<body><p>Text <img src=\"resource/logo.png\"></img></p></body>"));
        assertTrue(content.contains("href=\"resource/main.css\""));
        assertFalse(content.contains("Menu"));
        assertFalse(content.contains("Footer"));
        assertEquals(2, page.getResources().size());
        // The page path "/start" is turned into the book reference "start.html".
        assertEquals("start.html", page.getBookRef());
    }

    @Test
    public void everyChildOfTheContentElementIsTakenOver() throws Exception {
        HtmlBook book = new HtmlBook();
        Page page = new Page(book, 0, "/start", "<html><head><title>Start</title></head>"
                + "<body><div id=\"content\"><p>One<br/>more</p><p>Two</p></div></body></html>",
                null, false, BookPageType.inTree);
        book.write(new ByteArrayOutputStream());

        // Both paragraphs and the br between the words stay in order, so every child of the
        // content element is taken over, not only the first.
        assertTrue(page.getContent().getString().contains("<body><p>One<br></br>more</p><p>Two</p></body>"));
    }
}
