<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%@ taglib uri="/WEB-INF/nodes.tld" prefix="n" %>
<%--
  Virtual page (VirtualAction forward "browser"): the page its template made, with the template's
  style sheet, an edit link and the workflow transitions of the node. The page sits in the element
  "content", where the navigation applet reads it.
--%>
<f:view>
<html>
<head>
<title><h:outputText value="#{VirtualBean.name}"/></title>
<%-- PathBean first: on a postback VirtualBean takes the path from it --%>
<h:outputText escape="false" rendered="#{PathBean != null && VirtualBean.renderCssPath}"
              value='<link rel="stylesheet" type="text/css" href="#{NodesBean.repositoryPath}#{VirtualBean.cssPath}"/>'/>
<script type="text/javascript" src="<%= request.getContextPath() %>/common/applet.js"></script>
</head>
<body onload="n_updateNavigation()">
<f:subview id="navigation">
<h:form id="repository">
<%-- Keeps the path on a postback; the navigation applet reads it by its id. --%>
<h:inputHidden id="path" value="#{PathBean.path}"/>
<h:outputLink id="edit" value="#{NodesBean.repositoryPath}#{VirtualBean.path}">
  <f:param name="mode" value="edit"/>
  <h:outputText value="Edit"/>
</h:outputLink>
<h:commandButton id="exportBook" value="Export book" actionListener="#{VirtualBean.renderExportBook}"/>
<n:applet id="exportBookApplet" rendered="#{VirtualBean.components['exportBook'].rendered}" width="0" height="0"
          code="offset.nodes.client.dialog.io.controller.ExportBookApplet" jar="dialog.jar"
          codebase="#{facesContext.externalContext.requestContextPath}">
  <f:param name="service" value="#{NodesBean.dialogPath}"/>
  <f:param name="repository" value="#{NodesBean.repositoryPath}"/>
  <f:param name="path" value="#{VirtualBean.path}"/>
</n:applet>
<h:panelGroup id="workflow" rendered="#{WorkflowBean.workflow}">
  <h:dataTable id="transitions" value="#{WorkflowBean.transitions}" var="state">
    <h:column>
      <h:outputLink value="#{NodesBean.repositoryPath}?ref=#{WorkflowBean.workflowDocumentUUID}&transition=#{state.name}&#{WorkflowBean.workflowType}"
                    title="#{state.description}">
        <h:outputText value="#{state.name}"/>
      </h:outputLink>
    </h:column>
  </h:dataTable>
</h:panelGroup>
</h:form>
</f:subview>
<div id="content"><n:stream content="#{VirtualBean.content}"/></div>
</body>
</html>
</f:view>
