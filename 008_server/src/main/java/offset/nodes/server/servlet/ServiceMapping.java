package offset.nodes.server.servlet;

/**
 * Ties a request id to the service that answers it and to the container the service belongs to.
 * MessageServlet hands the current HTTP request, response and servlet to the container before it
 * calls the service.
 */
public class ServiceMapping {

    /**
     * No setter exists, so the constructor fixes the id, service and container of a mapping.
     */
    String id;
    Service service;
    ServiceContainer container;

    /**
     * @param id the id of the request class, as returned by its getId()
     * @param service the handler for requests with this id
     * @param container the container that provides the handler
     */
    public ServiceMapping(String id, Service service, ServiceContainer container) {
        this.id = id;
        this.service = service;
        this.container = container;
    }

    public String getId() {
        return id;
    }

    public Service getService() {
        return service;
    }

    /**
     * The container, not the service, is handed the request, response and servlet.
     */
    public ServiceContainer getContainer() {
        return container;
    }
}
