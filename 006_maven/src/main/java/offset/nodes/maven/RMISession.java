package offset.nodes.maven;

import java.rmi.ServerException;

import javax.jcr.Repository;
import javax.jcr.Session;
import javax.jcr.SimpleCredentials;

import org.apache.jackrabbit.rmi.client.ClientRepositoryFactory;
import org.apache.maven.plugin.AbstractMojo;

/**
 * Gives Maven goals a shared static way to open a repository session over RMI.
 */
public abstract class RMISession extends AbstractMojo {

    public static final String URL_RMI = "nodes";

    /**
     * Logs in to the repository reachable over RMI.
     *
     * @param userName the user to log in as
     * @param password the user's password
     * @param rmiUrl the RMI url of the repository, or null for {@link #URL_RMI}
     * @return the jcr session object
     * @throws ServerException if the login fails
     */
    public static Session initSession(final String userName, final String password, String rmiUrl)
            throws ServerException {
        try {
            rmiUrl = (rmiUrl == null) ? URL_RMI : rmiUrl;
            final ClientRepositoryFactory factory = new ClientRepositoryFactory();
            final Repository repository = factory.getRepository(rmiUrl);
            // A null password throws here before login, and is reported as a ServerException by
            // the handler below.
            final Session session = repository.login(new SimpleCredentials(userName, password.toCharArray()));
            return session;
        } catch (Exception ex) {
            // Every failure reaches the caller as a ServerException: one already of that type is
            // rethrown unchanged, anything else is wrapped with its message and cause.
            if (ex instanceof ServerException) {
                throw (ServerException) ex;
            } else {
                throw new ServerException(ex.getMessage(), ex);
            }
        }
    }

}
