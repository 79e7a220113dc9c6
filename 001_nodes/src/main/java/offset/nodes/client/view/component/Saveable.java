/*
 * Lets an editor save its content with a user comment, and exit.
 */
package offset.nodes.client.view.component;

import offset.nodes.client.model.CommentedUserRequest;

public interface Saveable {
    public void save(CommentedUserRequest userComment);
    public void exit();
}
