/*
 * Holds a node type name with the path and UUID of an instance, set once by the constructor and
 * only read afterwards; being Serializable lets it be passed as serialized data.
 */
package offset.nodes.client.vdialog.model.node;

import java.io.Serializable;

public class InstanceInfo implements Serializable {
	String nodeTypeName;
	
	String instancePath;
	String instanceUuid;
	
	public InstanceInfo(String nodeTypeName, String instancePath, String instanceUuid) {
		this.nodeTypeName = nodeTypeName;

		this.instancePath = instancePath;
		this.instanceUuid = instanceUuid;		
	}
	
	public String getInstancePath() {
		return instancePath;
	}
	public String getInstanceUuid() {
		return instanceUuid;
	}
	
	public String getNodeTypeName() {
		return nodeTypeName;
	}
}
