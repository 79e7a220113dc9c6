/*
 * Mutable holder of hyperlink settings with plain getters and setters and no logic. referenceType
 * and schemaType are meant to hold the int constants declared here, but the setters accept any
 * int. getNameProperty and setNameProperty expose nameProperty.
 */
package offset.nodes.client.editor.view.hyperlink;

public class DataHyperlinkInfo {
	String nodeTypePrefixName;
	String virtualPageTemplateUUID;
	String workflowTransition;
	String nameProperty;
	String targetUuid;
	/**
	 * Defaults to false until set.
	 */
	boolean selectNode;

	/**
	 * Values start at 1, so a referenceType that was never set stays 0 and matches none of them.
	 */
	public static final int REFERENCE_SUBNODE = 1;
	public static final int REFERENCE_TO_THIS = 2;
	public static final int REFERENCE_FROM_THIS = 3;

	int referenceType;

	/**
	 * Also start at 1; an unset schemaType is 0 and matches neither.
	 */
	public static final int SCHEMA_NEW = 1;
	public static final int SCHEMA_EXTENDED = 2;

	int schemaType;

	String contentType;

	public String getNameProperty() {
		return nameProperty;
	}

	public String getNodeTypePrefixName() {
		return nodeTypePrefixName;
	}

	public void setNodeTypePrefixName(String nodeTypePrefixName) {
		this.nodeTypePrefixName = nodeTypePrefixName;
	}

	public String getVirtualPageTemplateUUID() {
		return virtualPageTemplateUUID;
	}

	public int getSchemaType() {
		return schemaType;
	}

	public void setSchemaType(int schemaType) {
		this.schemaType = schemaType;
	}

	public void setNameProperty(String nameProperty) {
		this.nameProperty = nameProperty;
	}

	public void setVirtualPageTemplateUUID(String virtualPageTemplateUUID) {
		this.virtualPageTemplateUUID = virtualPageTemplateUUID;
	}

	public int getReferenceType() {
		return referenceType;
	}

	public void setReferenceType(int referenceType) {
		this.referenceType = referenceType;
	}

	public String getTargetUuid() {
		return targetUuid;
	}

	public void setTargetUuid(String targetUuid) {
		this.targetUuid = targetUuid;
	}

	public boolean isSelectNode() {
		return selectNode;
	}

	public void setSelectNode(boolean selectNode) {
		this.selectNode = selectNode;
	}

	public String getWorkflowTransition() {
		return workflowTransition;
	}

	public void setWorkflowTransition(String workflowTransition) {
		this.workflowTransition = workflowTransition;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
}
