<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%@ taglib uri="/WEB-INF/nodes.tld" prefix="n" %>
<%--
  HTML page (HtmlAction forward "browser"): the page with the style sheets and scripts of its
  folders, and the actions of HtmlBean. The page sits in the element "content", which the book
  export takes.
--%>
<f:view>
<html>
<head>
<title><h:outputText value="#{HtmlBean.name}"/></title>
<n:styleSheets path="#{PathBean.path}"/>
<n:javascriptFiles path="#{PathBean.path}"/>
<script type="text/javascript" src="<%= request.getContextPath() %>/common/applet.js"></script>
</head>
<body onload="n_updateNavigation()">
<f:subview id="navigation">
<h:form id="repository">
<%-- Keeps the path on a postback; the navigation applet reads it by its id. --%>
<h:inputHidden id="path" value="#{PathBean.path}" rendered="#{PathBean != null}"/>
<h:commandButton id="edit" value="Edit" action="#{HtmlBean.edit}"/>
<h:commandButton id="print" value="Print" action="#{HtmlBean.print}"/>
<h:commandButton id="versions" value="Versions" action="#{HtmlBean.version}"/>
<h:commandButton id="references" value="References" action="#{HtmlBean.references}"/>
<h:commandButton id="exportBook" value="Export book" actionListener="#{HtmlBean.renderExportBook}"/>
<n:applet id="exportBookApplet" rendered="#{HtmlBean.components['exportBook'].rendered}" width="0" height="0"
          code="offset.nodes.client.dialog.io.controller.ExportBookApplet" jar="dialog.jar"
          codebase="#{facesContext.externalContext.requestContextPath}">
  <f:param name="service" value="#{NodesBean.dialogPath}"/>
  <f:param name="repository" value="#{NodesBean.repositoryPath}"/>
  <f:param name="path" value="#{PathBean.path}"/>
</n:applet>
</h:form>
</f:subview>
<%-- the page's own content; books (PageParser) and the navigation applet read it by this id --%>
<div id="content"><n:stream content="#{HtmlBean.content}"/></div>
</body>
</html>
</f:view>
