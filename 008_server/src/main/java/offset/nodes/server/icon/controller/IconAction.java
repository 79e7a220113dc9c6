/*
 * Looks up an icon for a node type and optional property criteria and hands it to the "binary"
 * view for download. The property type is read as an integer request parameter, and the other
 * three criteria go to IconModel as raw strings. The icon's BinaryAttribute is stored in the
 * request under its own id.
 */
package offset.nodes.server.icon.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import offset.nodes.server.binary.controller.BinaryAttribute;
import offset.nodes.server.controller.AuthenticatingAction;
import offset.nodes.server.icon.model.IconModel;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class IconAction extends AuthenticatingAction {

   public static String PAR_NODE_TYPE = "nodeType";

   public static String PAR_PROPERTY_TYPE = "propertyType";

   public static String PAR_PROPERTY_NAME = "propertyName";

   public static String PAR_PROPERTY_VALUE = "propertyValue";

   @Override
   public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
      IconForm iconForm = (IconForm)form;
      IconModel iconModel = new IconModel(getRepositorySession(request));
      // -1 stands for no property type and is kept when the parameter is absent or not a number.
      int propertyType = -1;
      try {
         String propertyTypeString = request.getParameter(PAR_PROPERTY_TYPE);
         if (propertyTypeString != null) {
            // For example, "abc" throws NumberFormatException, so propertyType stays -1 instead of
            // failing the request.
            propertyType = Integer.parseInt(propertyTypeString);
         }
      }
      catch (NumberFormatException e) {
         // an invalid property type is treated as unspecified
      }
      BinaryAttribute downloadAttribute = iconModel.getIcon(request.getParameter(PAR_NODE_TYPE), propertyType, request.getParameter(PAR_PROPERTY_NAME), request.getParameter(PAR_PROPERTY_VALUE));
      // The attribute is set only when an icon was found, but the "binary" forward is returned
      // either way.
      if (downloadAttribute != null) {
         request.setAttribute(downloadAttribute.getId(), downloadAttribute);
      }
      return mapping.findForward("binary");
   }
}
