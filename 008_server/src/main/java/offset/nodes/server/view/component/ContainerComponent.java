package offset.nodes.server.view.component;

/**
 * Components which has subcomponents.
 */
public interface ContainerComponent
{
    /**
     * Initialize components.
     *
     */
    void initComponents();
}
