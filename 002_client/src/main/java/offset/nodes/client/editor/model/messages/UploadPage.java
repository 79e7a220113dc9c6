package offset.nodes.client.editor.model.messages;

import java.util.Calendar;

import offset.nodes.client.model.CommentedUserRequest;
import offset.nodes.client.model.ServerResponse;

/**
 * Request and response pair for storing an edited HTML page in the repository.
 */
public class UploadPage {

    /**
     * The page text and HTML, with the user's comment inherited from CommentedUserRequest.
     */
    public static class Request extends CommentedUserRequest {

        String path;
        String text;
        String html;
        /**
         * The page's last-modified stamp in milliseconds. A Calendar is not kept here: a
         * serialized GregorianCalendar carries sun.util.calendar classes, which the server's
         * class filter refuses. Until a stamp is set it is the time the request was created.
         */
        long lastModified = System.currentTimeMillis();

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getHtml() {
            return html;
        }

        public void setHtml(String html) {
            this.html = html;
        }

        /**
         * The server refuses the page when the stored node was modified after this time.
         * @return a new Calendar for the stored stamp
         */
        public Calendar getLastModified() {
            // Builds a new Calendar in the default time zone on every call, so changing it does
            // not change the stored stamp.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(lastModified);
            return calendar;
        }

        /**
         * Only the milliseconds are kept; a null Calendar throws NullPointerException.
         */
        public void setLastModified(Calendar lastModified) {
            this.lastModified = lastModified.getTimeInMillis();
        }
    }

    /**
     * Callers tell a stored page from a concurrent change by the result code passed in.
     */
    public static class Response extends ServerResponse {

        /**
         * @param result 1 when the page was stored, 2 when the node was modified concurrently
         */
        public Response(int result) {
            super(result);
        }
    }
}
