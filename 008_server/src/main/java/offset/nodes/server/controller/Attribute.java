package offset.nodes.server.controller;

/**
 * Base of the objects the controllers hand to the views as request or session attributes; the id
 * is the attribute name they are stored under.
 */
public class Attribute {

    String id;

    /**
     * Leaves the id null until setId is called.
     */
    public Attribute() {
    }

    public Attribute(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
