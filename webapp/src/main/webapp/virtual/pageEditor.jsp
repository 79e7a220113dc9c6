<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%@ taglib uri="/WEB-INF/nodes.tld" prefix="n" %>
<%--
  Virtual page editor for a virtual page instance (DataAction forward "virtualPageEditor",
  VirtualDataBean outcome "editVirtualPage"). PathBean is asked first: VirtualDataBean consumes
  the dispatch attribute that PathBean also reads.
--%>
<f:view>
<html>
<head>
<title><h:outputText value="#{PathBean.name}"/></title>
</head>
<body>
<n:applet id="pageEditorApplet" width="100%" height="600"
          code="offset.nodes.client.veditor.VirtualPageEditorApplet" jar="veditor.jar"
          codebase="#{facesContext.externalContext.requestContextPath}">
  <f:param name="service" value="#{NodesBean.dialogPath}"/>
  <f:param name="base" value="#{NodesBean.repositoryPath}"/>
  <f:param name="instancePath" value="#{VirtualDataBean.path}"/>
</n:applet>
</body>
</html>
</f:view>
