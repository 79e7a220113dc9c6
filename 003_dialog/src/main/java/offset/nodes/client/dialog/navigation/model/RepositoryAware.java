package offset.nodes.client.dialog.navigation.model;

/**
 * The applet hands the repository URL prefix to every navigation card that implements this.
 */
public interface RepositoryAware {

    public void setRepository(String repository);

}
