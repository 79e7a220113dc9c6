/*
 * Jackrabbit authentication that accepts a login only when the credentials are SimpleCredentials
 * whose password text equals the password given to the constructor.
 */
package offset.nodes.server.model.security;

import javax.jcr.Credentials;
import javax.jcr.RepositoryException;
import javax.jcr.SimpleCredentials;

import org.apache.jackrabbit.core.security.authentication.Authentication;

class PasswordAuthentication implements Authentication {

    String password;

    public PasswordAuthentication(String password) {
        this.password = password;
    }

    public boolean authenticate(Credentials credentials) throws RepositoryException {

        if (!(credentials instanceof SimpleCredentials)) {
            return false;
        }

        SimpleCredentials cred = (SimpleCredentials) credentials;
        String passwordInCredentials = new String(((SimpleCredentials) credentials).getPassword());

        // The comparison is exact and case-sensitive, and a null stored password never matches
        // because equals on a non-null string returns false for null.
        boolean result = passwordInCredentials.equals(password);

        return result;
    }

    public boolean canHandle(Credentials credentials) {
        return true;
    }
}
