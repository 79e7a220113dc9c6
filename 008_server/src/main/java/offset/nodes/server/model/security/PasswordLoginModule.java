/*
 * Authenticates repository users against user nodes and password nodes stored in the repository
 * itself, as a Jackrabbit login module. doInit keeps the session handed in by the framework in a
 * static field, and every later query runs through it. getPrincipal turns credentials into an
 * anonymous principal or one wrapping the user node found by name. getAuthentication then looks up
 * the password node that references that user and wraps its value. Impersonation is allowed only
 * for a subject holding a SystemPrincipal.
 */
package offset.nodes.server.model.security;

import java.security.Principal;
import java.security.acl.Group;
import java.util.Map;
import java.util.logging.Level;

import javax.jcr.Credentials;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;

import offset.nodes.server.model.XPathQuery;

import org.apache.jackrabbit.core.security.AnonymousPrincipal;
import org.apache.jackrabbit.core.security.SystemPrincipal;
import org.apache.jackrabbit.core.security.authentication.AbstractLoginModule;
import org.apache.jackrabbit.core.security.authentication.Authentication;
import org.apache.jackrabbit.util.ISO9075;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PasswordLoginModule extends AbstractLoginModule {

    private static Logger log = LoggerFactory.getLogger(PasswordLoginModule.class);
    private static Session systemSession;

    protected void doInit(CallbackHandler callbackHandler, Session session, Map options) throws LoginException {
        // The field is static, so all instances share the session passed most recently, and
        // getUser and getPassword depend on this having run first.
        systemSession = session;
        log.debug("init: PassordLoginModule. Done.");

    }

    static Session getSystemSession() {
        return systemSession;
    }

    @Override
    protected boolean impersonate(Principal principal, Credentials credentials)
            throws RepositoryException, LoginException {

        if (principal instanceof Group) {
            return false;
        }

        // Only the system session may act for another user.
        Subject impersSubject = getImpersonatorSubject(credentials);
        // A null impersonator subject denies the request, as does one without any SystemPrincipal.
        return impersSubject != null && !impersSubject.getPrincipals(SystemPrincipal.class).isEmpty();
    }

    @Override
    protected Authentication getAuthentication(Principal principal, Credentials creds) throws RepositoryException {

        if (principal instanceof Group) {
            return null;
        }

        // A null password, from a missing password node or a principal that is not a
        // UserNodePrincipal, is still wrapped and left to PasswordAuthentication to judge.
        String password = getPassword(principal);
        return new PasswordAuthentication(password);
    }

    @Override
    protected Principal getPrincipal(final Credentials credentials) {

        try {
            if (isAnonymous(credentials)) {
                return new AnonymousPrincipal();
            }

            String userId = getUserID(credentials);

            Node user = getUser(userId);
            if (user == null) {
                return null;
            }
            return new UserNodePrincipal(user);

        } catch (RepositoryException ex) {
            // Repository errors are logged through java.util.logging rather than the slf4j logger
            // and end in a null principal, just like an unknown user.
            java.util.logging.Logger.getLogger(PasswordLoginModule.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    protected String getPassword(Principal principal) throws RepositoryException {

        if (!(principal instanceof UserNodePrincipal)) {
            return null;
        }

        // Password nodes point at their user through the user node's UUID held in nodes:user.
        String reference = ((UserNodePrincipal) principal).getUser().getUUID();

        XPathQuery query = new XPathQuery(systemSession);

        NodeIterator it = query.executeQuery(
                "/jcr:root//element(*, nodes:password)[@nodes:user='" + reference + "']");
        // Only the first match is read; any further password nodes for the same user are ignored.
        if (!it.hasNext()) {
            return null;
        }
        Node password = it.nextNode();
        return password.getProperty("nodes:password").getString();
    }

    protected Node getUser(String userId) throws RepositoryException {

        XPathQuery query = new XPathQuery(systemSession);

        // the user id is encoded as an XPath name so it cannot change the query
        String encodedUserId = userId == null ? null : ISO9075.encode(userId);

        NodeIterator it = query.executeQuery(
                "/jcr:root//" + encodedUserId + "[@jcr:primaryType='nodes:user']");
        // The first node anywhere in the repository with that name and type nodes:user is taken as
        // the user.
        if (!it.hasNext()) {
            return null;
        }
        return it.nextNode();
    }
}
