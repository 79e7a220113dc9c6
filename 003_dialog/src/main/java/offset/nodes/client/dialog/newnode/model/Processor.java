package offset.nodes.client.dialog.newnode.model;

import java.net.URL;

/**
 * process builds and submits the work for an object type; getObjectType is null until an
 * ObjectType takes this processor.
 */
public abstract class Processor {
	public abstract URL process ();
	private ObjectType objectType;
	/**
	 * @param objectType the objectType to set
	 */
	public void setObjectType(ObjectType objectType) {
		this.objectType = objectType;
	}

	/**
	 * @return the objectType
	 */
	public ObjectType getObjectType() {
		return objectType;
	}

}
