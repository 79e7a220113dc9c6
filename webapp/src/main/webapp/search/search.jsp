<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%@ taglib uri="/WEB-INF/nodes.tld" prefix="n" %>
<%--
  Search result (SearchAction forwards "search" and "persistedSearch", SearchBean outcome
  "search"). SearchBean builds the result table itself; the page adds the full text search field
  and the XPath query applets.
--%>
<f:view>
<html>
<head>
<title>Search</title>
</head>
<body>
<f:subview id="navigation">
<h:form id="repository">
<%-- Keeps the path of the searched node (the saved search or the node the search started from). --%>
<h:inputHidden id="path" value="#{PathBean.path}" rendered="#{PathBean != null}"/>
<%-- Keeps the search on a postback. Its rendered expression makes SearchBean take up the query
     of the request first, which gives the key. --%>
<h:inputHidden id="key" value="#{SearchBean.key}" rendered="#{SearchBean.listManager != null}"/>

<p>
  <h:inputText id="query" value="#{SearchBean.query}"/>
  <h:commandButton id="search" value="Search" action="#{SearchBean.refresh}"/>
</p>

<%-- XPath and SQL queries: build a new one, edit the saved one or this one, save this one --%>
<h:panelGroup id="xpathActions" rendered="#{SearchBean.XPathQuery}">
  <h:commandButton id="xpath" value="New XPath query" actionListener="#{SearchBean.renderXPath}"/>
  <h:commandButton id="edit" value="Edit saved query" actionListener="#{SearchBean.renderEdit}"/>
  <h:commandButton id="temporaryEdit" value="Edit query" actionListener="#{SearchBean.renderTemporaryEdit}"/>
  <h:commandButton id="saveAs" value="Save query as" actionListener="#{SearchBean.renderSaveAs}"/>
</h:panelGroup>

<n:applet id="xpathApplet" rendered="#{SearchBean.components['xpath'].rendered}" width="0" height="0"
          code="offset.nodes.client.dialog.xpath.view.XPathApplet" jar="dialog.jar"
          codebase="#{facesContext.externalContext.requestContextPath}">
  <f:param name="service" value="#{NodesBean.dialogPath}"/>
  <f:param name="base" value="#{NodesBean.repositoryPath}"/>
  <f:param name="path" value="#{PathBean.path}"/>
</n:applet>
<n:applet id="editApplet" rendered="#{SearchBean.components['edit'].rendered}" width="0" height="0"
          code="offset.nodes.client.dialog.xpath.view.EditXPathQueryApplet" jar="dialog.jar"
          codebase="#{facesContext.externalContext.requestContextPath}">
  <f:param name="service" value="#{NodesBean.dialogPath}"/>
  <f:param name="base" value="#{NodesBean.repositoryPath}"/>
  <f:param name="path" value="#{PathBean.path}"/>
</n:applet>
<n:applet id="temporaryEditApplet" rendered="#{SearchBean.components['temporaryEdit'].rendered}" width="0" height="0"
          code="offset.nodes.client.dialog.xpath.view.EditXPathQueryApplet" jar="dialog.jar"
          codebase="#{facesContext.externalContext.requestContextPath}">
  <f:param name="service" value="#{NodesBean.dialogPath}"/>
  <f:param name="base" value="#{NodesBean.repositoryPath}"/>
  <f:param name="path" value="#{PathBean.path}"/>
  <f:param name="key" value="#{SearchBean.key}"/>
</n:applet>
<n:applet id="saveAsApplet" rendered="#{SearchBean.components['saveAs'].rendered}" width="0" height="0"
          code="offset.nodes.client.dialog.xpath.view.SaveAsXPathQueryApplet" jar="dialog.jar"
          codebase="#{facesContext.externalContext.requestContextPath}">
  <f:param name="service" value="#{NodesBean.dialogPath}"/>
  <f:param name="repository" value="#{NodesBean.repositoryPath}"/>
</n:applet>

<%-- the result table with its paging, built by SearchBean --%>
<h:panelGroup id="result" binding="#{SearchBean.dataTableGroup}"/>
</h:form>
</f:subview>
</body>
</html>
</f:view>
