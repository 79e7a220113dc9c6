/*
 * User request that also carries a free-text comment.
 */
package offset.nodes.client.model;

public class CommentedUserRequest extends UserRequest {

	String comment;
	
	public String getComment() {
		return comment;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}
}
