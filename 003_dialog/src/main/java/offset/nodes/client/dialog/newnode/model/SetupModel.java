package offset.nodes.client.dialog.newnode.model;

import java.util.Properties;

/**
 * State of the new node dialog: the available object types, collected properties and the current
 * selection.
 */
public class SetupModel {

	/**
	 * create empty model
	 */
	public SetupModel() {
		super();
	}

	/**
	 * create new model with given values
	 * 
	 * @param objectTypes
	 */
	public SetupModel(ObjectType[] objectTypes) {
		super();
		this.objectTypes = objectTypes;
	}

	/**
	 * @return the objectTypes
	 */
	public ObjectType[] getObjectTypes() {
		return objectTypes;
	}

	/**
	 * @param objectTypes
	 *            the objectTypes to set
	 */
	public void setObjectTypes(ObjectType[] objectTypes) {
		this.objectTypes = objectTypes;
	}

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	public int getCurrentObjectType() {
		return currentObjectType;
	}

	public void setCurrentObjectType(int currentObjectType) {
		this.currentObjectType = currentObjectType;
	}

	/**
	 * @return the current step
	 */
	public int getCurrentStep() {
		return currentStep;
	}

	/**
	 * @param currentStep the current step to set
	 */
	public void setCurrentStep(int currentStep) {
		this.currentStep = currentStep;
	}

	private ObjectType[] objectTypes;
	private Properties properties = new Properties();
	/**
	 * -1 marks that no object type has been chosen yet; it is not a valid array index.
	 */
	private int currentObjectType = -1;
	/**
	 * -1 until the first step is shown.
	 */
	private int currentStep = -1;

}
