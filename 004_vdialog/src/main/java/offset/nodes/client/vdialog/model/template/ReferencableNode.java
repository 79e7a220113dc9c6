package offset.nodes.client.vdialog.model.template;

/**
 * Base of the template tree elements that stand for referenceable repository nodes. The uuid is
 * written as jcr:uuid, so that saving an edited template updates the existing nodes instead of
 * adding new ones.
 */
public class ReferencableNode
{
	private String uuid;

	/**
	 * @return The uuid of the repository node, or null for a node not yet stored.
	 */
	public String getUuid()
	{
		return this.uuid;
	}

	/**
	 * Sets the uuid.
	 *
	 * @param uuid The uuid of the repository node.
	 */
	public void setUuid(String uuid)
	{
		// A node rebuilt from the panel must keep the stored uuid, or saving adds a second node
		// instead of updating.
		this.uuid = uuid;
	}
}
