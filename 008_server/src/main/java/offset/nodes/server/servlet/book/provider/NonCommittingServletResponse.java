package offset.nodes.server.servlet.book.provider;

import java.util.Locale;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Response handed to pages rendered internally for a book. Such a page must neither commit nor
 * change the real response, which still has to carry the answer of the original request. So
 * status, headers, cookies, buffer handling and redirects are ignored, and the response never
 * reports itself as committed. Subclasses capture the output.
 */
public class NonCommittingServletResponse extends HttpServletResponseWrapper {

    public NonCommittingServletResponse(HttpServletResponse response) {
        super(response);
    }

    @Override
    public boolean isCommitted() {
        // Reports false whatever was written, since flushBuffer never passes anything on to the
        // real response.
        return false;
    }

    @Override
    public void flushBuffer() {
    }

    @Override
    public void reset() {
    }

    @Override
    public void resetBuffer() {
    }

    @Override
    public void setBufferSize(int size) {
    }

    /**
     * The length of an internal page would be wrong for the real response.
     */
    @Override
    public void setContentLength(int len) {
    }

    /**
     * The real response keeps its own charset and locale.
     */
    @Override
    public void setCharacterEncoding(String charset) {
    }

    @Override
    public void setLocale(Locale locale) {
    }

    @Override
    public void setStatus(int sc) {
    }

    @Override
    public void setStatus(int sc, String sm) {
    }

    /**
     * No exception is thrown and rendering continues; the error status never reaches the real
     * response.
     */
    @Override
    public void sendError(int sc) {
    }

    @Override
    public void sendError(int sc, String msg) {
    }

    /**
     * The redirect target is dropped, and the real response does not redirect.
     */
    @Override
    public void sendRedirect(String location) {
    }

    /**
     * Cookies set by an internal page never reach the client.
     */
    @Override
    public void addCookie(Cookie cookie) {
    }

    @Override
    public void setHeader(String name, String value) {
    }

    @Override
    public void addHeader(String name, String value) {
    }

    /**
     * The date and int header variants are overridden as well, otherwise the wrapper would pass
     * them to the real response.
     */
    @Override
    public void setDateHeader(String name, long date) {
    }

    @Override
    public void addDateHeader(String name, long date) {
    }

    @Override
    public void setIntHeader(String name, int value) {
    }

    @Override
    public void addIntHeader(String name, int value) {
    }
}
