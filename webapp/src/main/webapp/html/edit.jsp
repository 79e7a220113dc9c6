<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%@ taglib uri="/WEB-INF/nodes.tld" prefix="n" %>
<%--
  HTML page in the editor applet (HtmlAction forward "edit", ?mode=edit, HtmlBean outcome
  "edit"). The editor loads the page in applet mode and stores it through the dialog servlet.
--%>
<f:view>
<html>
<head>
<title><h:outputText value="#{HtmlBean.name}"/></title>
</head>
<body>
<n:applet id="editorApplet" width="100%" height="600"
          code="offset.nodes.client.editor.EditorApplet" jar="editor.jar"
          codebase="#{facesContext.externalContext.requestContextPath}">
  <f:param name="downloadFrom" value="#{NodesBean.repositoryPath}#{PathBean.path}?mode=applet&contentType=html"/>
  <f:param name="uploadTo" value="#{NodesBean.dialogPath}"/>
  <f:param name="returnUrl" value="#{HtmlBean.returnUrl}"/>
  <f:param name="mode" value="1"/>
</n:applet>
</body>
</html>
</f:view>
