<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%@ taglib uri="/WEB-INF/nodes.tld" prefix="n" %>
<%--
  Versions of a node (outcome "versions" of DataBean and HtmlBean), each linked to its frozen node.
--%>
<f:view>
<html>
<head>
<title><h:outputText value="#{PathBean.name}"/></title>
</head>
<body>
<f:subview id="navigation">
<h:form id="repository">
<%-- Keeps the path on a postback; rendered creates PathBean before VersionBean asks for the path. --%>
<h:inputHidden id="path" value="#{PathBean.path}" rendered="#{PathBean != null}"/>
<h:inputHidden id="versionsStart" value="#{VersionBean.versionManager.pageStart}"/>

<h2><n:path path="#{PathBean.path}"/></h2>

<h:dataTable id="versions" value="#{VersionBean.versionManager.result}" var="version"
             rowClasses="even,odd" headerClass="header" styleClass="table">
  <f:facet name="caption"><h:outputText value="Versions"/></f:facet>
  <h:column>
    <f:facet name="header"><h:outputText value="Version"/></f:facet>
    <h:outputLink value="#{NodesBean.repositoryPath}#{version.frozenNodePath}">
      <h:outputText value="#{version.name}"/>
    </h:outputLink>
  </h:column>
  <h:column>
    <f:facet name="header"><h:outputText value="Date"/></f:facet>
    <h:outputText value="#{version.date}">
      <f:convertDateTime type="both" dateStyle="medium" timeStyle="medium"/>
    </h:outputText>
  </h:column>
  <h:column>
    <f:facet name="header"><h:outputText value="User"/></f:facet>
    <h:outputText value="#{version.user}"/>
  </h:column>
  <h:column>
    <f:facet name="header"><h:outputText value="Comment"/></f:facet>
    <h:outputText value="#{version.comment}"/>
  </h:column>
  <f:facet name="footer">
    <h:panelGroup>
      <h:commandLink id="first" action="#{VersionBean.versionManager.pager.first}">
        <h:graphicImage value="#{NodesBean.imagePath}/first.png" alt="first"/>
      </h:commandLink>
      <h:commandLink id="previous" action="#{VersionBean.versionManager.pager.previous}">
        <h:graphicImage value="#{NodesBean.imagePath}/previous.png" alt="previous"/>
      </h:commandLink>
      <h:commandLink id="next" action="#{VersionBean.versionManager.pager.next}">
        <h:graphicImage value="#{NodesBean.imagePath}/next.png" alt="next"/>
      </h:commandLink>
      <h:commandLink id="last" action="#{VersionBean.versionManager.pager.last}">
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
