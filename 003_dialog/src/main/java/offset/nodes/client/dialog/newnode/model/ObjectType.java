package offset.nodes.client.dialog.newnode.model;

import java.util.ResourceBundle;

/**
 * Holds bundle keys, not display text; getName and getDescription resolve them on every call.
 */
public class ObjectType {
	
	private String name;
	private String description;
	private Step[] steps;
	ResourceBundle bundle;
	
	/**
	 * Leaves name, steps and processor null until set; getName then fails on a null key.
	 */
	public ObjectType(ResourceBundle bundle) {
		this.bundle = bundle;
	}

	/**
	 * @param bundle
	 * @param name
	 * @param description
	 * @param steps
	 * @param processor
	 */
	public ObjectType(ResourceBundle bundle,String name, String description, Step[] steps,Processor processor) {
		super();
		this.bundle = bundle;
		this.name = name;
		this.description = description;
		this.steps = steps;
		// Also links the processor back to this type, which processors need to reach the step
		// panels; a null processor throws here.
		setProcessor(processor);
		processor.setObjectType(this);
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return bundle.getString(name);
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return bundle.getString(description);
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the steps
	 */
	public Step[] getSteps() {
		return steps;
	}

	/**
	 * @param steps the steps to set
	 */
	public void setSteps(Step[] steps) {
		this.steps = steps;
	}

	/**
	 * @return the processor
	 */
	public Processor getProcessor() {
		return processor;
	}

	/**
	 * @param processor the processor to set
	 */
	public void setProcessor(Processor processor) {
		this.processor = processor;
	}

	private Processor processor;
}
