<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%@ taglib uri="/WEB-INF/nodes.tld" prefix="n" %>
<%--
  Virtual page in the virtual editor applet (VirtualAction forward "edit", ?mode=edit). The editor
  loads the page in applet mode and stores the data through the dialog servlet.
--%>
<f:view>
<html>
<head>
<title><h:outputText value="#{VirtualBean.name}"/></title>
</head>
<body>
<n:applet id="editorApplet" width="100%" height="600"
          code="offset.nodes.client.veditor.VirtualEditorApplet" jar="veditor.jar"
          codebase="#{facesContext.externalContext.requestContextPath}">
  <f:param name="downloadFrom" value="#{NodesBean.repositoryPath}#{VirtualBean.editUrl}"/>
  <f:param name="uploadTo" value="#{NodesBean.dialogPath}"/>
  <f:param name="instancePath" value="#{VirtualBean.instancePath}"/>
  <f:param name="parentPath" value="#{VirtualBean.parentPath}"/>
  <f:param name="returnUrl" value="#{NodesBean.repositoryPath}#{VirtualBean.path}"/>
  <f:param name="mode" value="#{VirtualBean.mode}"/>
</n:applet>
</body>
</html>
</f:view>
