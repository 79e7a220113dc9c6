package offset.nodes.client.dialog.ac.model;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

/**
 * Groups the request and response for reading a node's access control configuration.
 */
public class GetAccessControl
{
    /**
     * Requests the access control properties of a node
     */
    public static class Request extends UserRequest
    {
        String path;
    	
    	/**
    	 * Returns the path
    	 * @return path
    	 */
    	public String getPath()
    	{
    		return this.path;
    	}
    	
    	/**
    	 * Sets the path
    	 * @param path path
    	 */
    	public void setPath(String path)
    	{
    		this.path = path;
    	}
    }
    
    /**
     * Returns the inherited and the node's access control properties
     */
    public static class Response extends ServerResponse
    {
        /**
         * Both fields hold a serialized nodes:accessControl tree, or null when there is none; the
         * model turns null into an empty list.
         */
        String inheritedAccessControl;
        /**
         * Kept separate from the inherited value, since only this one is edited and written back.
         */
        String nodeAccessControl;
    	
        /**
         * Constructor
         * @param resultCode Result code of the operation
         */
        public Response(int resultCode)
        {
            super(resultCode);
        }

    	
    	/**
    	 * Returns the access control properties of the inherited nodes.
    	 * @return Access control properties
    	 */
    	public String getInheritedAccessControl()
    	{
    		return this.inheritedAccessControl;
    	}
    	
    	/**
    	 * Sets the access control properties of the inherited nodes
    	 * @param inheritedAccessControl Access control properties
    	 */
    	public void setInheritedAccessControl(String inheritedAccessControl)
    	{
    		this.inheritedAccessControl = inheritedAccessControl;
    	}

    	
    	/**
    	 * Returns the access control properties of the requested node
    	 * @return Access control properties
    	 */
    	public String getNodeAccessControl()
    	{
    		return this.nodeAccessControl;
    	}
    	
    	/**
    	 * Sets the access control properties of the requested node
    	 * @param nodeAccessControl Access control properties
    	 */
    	public void setNodeAccessControl(String nodeAccessControl)
    	{
    		this.nodeAccessControl = nodeAccessControl;
    	}
    }
}
