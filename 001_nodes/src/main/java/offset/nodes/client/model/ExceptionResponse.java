package offset.nodes.client.model;

/**
 * Response sent instead of the regular one when the server failed to handle a request. The client
 * shows it as an alert.
 */
public class ExceptionResponse extends ServerResponse {

    /**
     * Title and text of the alert shown by the client.
     */
    String title;
    String message;
    /**
     * How serious the failure is; it goes with the alert.
     */
    Severity severity;

    /**
     * The result code is 0, which no message uses for success.
     */
    public ExceptionResponse(String title, String message, Severity severity) {
        super(0);
        this.title = title;
        this.message = message;
        this.severity = severity;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public Severity getSeverity() {
        return severity;
    }
}
