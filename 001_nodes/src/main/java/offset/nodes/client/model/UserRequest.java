package offset.nodes.client.model;

/**
 * Request sent on behalf of a user. Without a user name the server uses the repository session of
 * the HTTP session; with one it logs in with these credentials.
 */
public class UserRequest extends ServerRequest {

    String userName;
    /**
     * Read only together with userName; without a user name it has no effect.
     */
    String password;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
