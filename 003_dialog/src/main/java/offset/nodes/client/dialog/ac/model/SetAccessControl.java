package offset.nodes.client.dialog.ac.model;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

/**
 * Groups the request and response for replacing a node's own access control configuration.
 */
public class SetAccessControl
{
    /**
     * Set access control Request
     */
    public static class Request extends UserRequest
    {
        String path;
        /**
         * Holds the complete serialized nodes:accessControl tree, which replaces rather than
         * merges the current one.
         */
        String nodeAccessControl;
    	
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


    	/**
    	 * Returns the access control content
    	 * @return Access control
    	 */
    	public String getNodeAccessControl()
    	{
    		return this.nodeAccessControl;
    	}
    	
    	/**
    	 * Sets the access control content
    	 * @param nodeAccessControl Access control content
    	 */
    	public void setNodeAccessControl(String nodeAccessControl)
    	{
    		this.nodeAccessControl = nodeAccessControl;
    	}
    }

    /**
     * Set access control response
     */
    public static class Response extends ServerResponse
    {
        /**
         * Carries only the result code; no other data comes back.
         */
        public Response(int resultCode)
        {
            super(resultCode);
        }
    }
}
