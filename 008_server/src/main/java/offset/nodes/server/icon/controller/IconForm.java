package offset.nodes.server.icon.controller;

import org.apache.struts.action.ActionForm;

/**
 * Form of the icon requests; IconAction reads the parameters nodeType, propertyType, propertyName
 * and propertyValue from the request itself.
 */
public class IconForm extends ActionForm {
}
