<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%@ taglib uri="/WEB-INF/nodes.tld" prefix="n" %>
<%--
  Properties that refer to a node (outcome "references" of DataBean and HtmlBean), each with the
  node that holds it.
--%>
<f:view>
<html>
<head>
<title><h:outputText value="#{PathBean.name}"/></title>
</head>
<body>
<f:subview id="navigation">
<h:form id="repository">
<%-- Keeps the path on a postback; rendered creates PathBean before ReferenceBean asks for the path. --%>
<h:inputHidden id="path" value="#{PathBean.path}" rendered="#{PathBean != null}"/>
<h:inputHidden id="referencesStart" value="#{ReferenceBean.referenceManager.pageStart}"/>

<h2><n:path path="#{PathBean.path}"/></h2>

<h:dataTable id="references" value="#{ReferenceBean.referenceManager.result}" var="reference"
             rowClasses="even,odd" headerClass="header" styleClass="table">
  <f:facet name="caption"><h:outputText value="References"/></f:facet>
  <h:column>
    <f:facet name="header"><h:outputText value="Property"/></f:facet>
    <h:outputText value="#{reference.name}"/>
  </h:column>
  <h:column>
    <f:facet name="header"><h:outputText value="Node"/></f:facet>
    <h:outputLink value="#{NodesBean.repositoryPath}#{reference.path}">
      <h:outputText value="#{reference.path}"/>
    </h:outputLink>
  </h:column>
  <f:facet name="footer">
    <h:panelGroup>
      <h:commandLink id="first" action="#{ReferenceBean.referenceManager.pager.first}">
        <h:graphicImage value="#{NodesBean.imagePath}/first.png" alt="first"/>
      </h:commandLink>
      <h:commandLink id="previous" action="#{ReferenceBean.referenceManager.pager.previous}">
        <h:graphicImage value="#{NodesBean.imagePath}/previous.png" alt="previous"/>
      </h:commandLink>
      <h:commandLink id="next" action="#{ReferenceBean.referenceManager.pager.next}">
        <h:graphicImage value="#{NodesBean.imagePath}/next.png" alt="next"/>
      </h:commandLink>
      <h:commandLink id="last" action="#{ReferenceBean.referenceManager.pager.last}">
        <h:graphicImage value="#{NodesBean.imagePath}/last.png" alt="last"/>
      </h:commandLink>
    </h:panelGroup>
  </f:facet>
</h:dataTable>
</h:form>
</f:subview>
</body>
</html>
</f:view>
