<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%@ taglib uri="/WEB-INF/nodes.tld" prefix="n" %>
<%--
  Virtual folder (VirtualAction forward "folder"): the virtual children of a template instance
  folder, each linked to its virtual path. PathBean is asked first: DataBean consumes the dispatch
  attribute that PathBean also reads.
--%>
<f:view>
<html>
<head>
<title><h:outputText value="#{PathBean.name}"/></title>
<script type="text/javascript" src="<%= request.getContextPath() %>/common/applet.js"></script>
</head>
<body onload="n_updateNavigation()">
<f:subview id="navigation">
<h:form id="repository">
<%-- the navigation applet reads the path by its id --%>
<h:inputHidden id="path" value="#{PathBean.path}"/>
<h2><n:path path="#{PathBean.path}"/></h2>
<h:dataTable id="nodes" value="#{DataBean.nodesManager.result}" var="node"
             rowClasses="even,odd" headerClass="header" styleClass="table">
  <h:column>
    <f:facet name="header"><h:outputText value="Name"/></f:facet>
    <h:outputLink value="#{NodesBean.repositoryPath}#{node.path}">
      <h:outputText value="#{node.name}"/>
    </h:outputLink>
  </h:column>
</h:dataTable>
</h:form>
</f:subview>
</body>
</html>
</f:view>
