<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%@ taglib uri="/WEB-INF/nodes.tld" prefix="n" %>
<%--
  Data view of a node (DataAction forward "browser"): its properties and child nodes with paging,
  the buttons of the DataBean applets and the applet that was asked for, versions, references and
  the workflow transitions of the node.
  PathBean is asked first: DataBean consumes the dispatch attribute that PathBean also reads.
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
<%-- Keeps the path on a postback; the navigation applet reads it by its id. Its rendered
     expression creates PathBean in every phase, before DataBean asks FacesUtils for the path. --%>
<h:inputHidden id="path" value="#{PathBean.path}" rendered="#{PathBean != null}"/>
<h:inputHidden id="propertiesStart" value="#{DataBean.propertiesManager.pageStart}"/>
<h:inputHidden id="nodesStart" value="#{DataBean.nodesManager.pageStart}"/>

<h2><n:path path="#{PathBean.path}"/></h2>
<p>
  <h:outputLink id="previousSibling" value="#{NodesBean.repositoryPath}#{PathBean.previousSiblingsPath}"
                rendered="#{PathBean.previousSiblingExisting}">
    <h:outputText value="previous"/>
  </h:outputLink>
  <h:outputText value=" "/>
  <h:outputLink id="nextSibling" value="#{NodesBean.repositoryPath}#{PathBean.nextSiblingsPath}"
                rendered="#{PathBean.nextSiblingExisting}">
    <h:outputText value="next"/>
  </h:outputLink>
</p>

<%-- actions --%>
<p>
  <h:commandLink id="hideActions" actionListener="#{LayoutBean.hideActions}" rendered="#{LayoutBean.showingActions}">
    <h:outputText value="Hide actions"/>
  </h:commandLink>
  <h:commandLink id="showActions" actionListener="#{LayoutBean.showActions}" rendered="#{LayoutBean.hidingActions}">
    <h:outputText value="Show actions"/>
  </h:commandLink>
</p>
<h:panelGroup id="actions" rendered="#{LayoutBean.showingActions}">
  <h:commandButton id="new" value="New" actionListener="#{DataBean.renderNew}"/>
  <h:commandButton id="remove" value="Remove" actionListener="#{DataBean.renderRemove}"/>
  <h:commandButton id="move" value="Move" actionListener="#{DataBean.renderMove}"/>
  <h:commandButton id="copy" value="Copy" actionListener="#{DataBean.renderCopy}"/>
  <h:commandButton id="order" value="Order" actionListener="#{DataBean.renderOrder}"/>
  <h:commandButton id="goto" value="Go to" actionListener="#{PathBean.renderGoto}"/>
  <h:commandButton id="export" value="Export" actionListener="#{DataBean.renderExport}"/>
  <h:commandButton id="exportFile" value="Export file" actionListener="#{DataBean.renderExportFile}"
                   rendered="#{DataBean.file}"/>
  <h:commandButton id="import" value="Import" actionListener="#{DataBean.renderImport}"/>
  <h:commandButton id="editAC" value="Access control" actionListener="#{DataBean.renderEditAC}"/>
  <h:commandButton id="removeAC" value="Remove access control" actionListener="#{DataBean.removeAC}"
                   rendered="#{DataBean.accessControl}"/>
  <%-- disabled, not rendered: the node is known only after the path is applied to PathBean --%>
  <h:commandButton id="versions" value="Versions" action="#{DataBean.version}"
                   disabled="#{!DataBean.versioned}"/>
  <h:commandButton id="references" value="References" action="#{DataBean.references}"
                   disabled="#{!DataBean.referencable}"/>
  <h:commandButton id="editTemplate" value="Edit template" actionListener="#{VirtualDataBean.renderEditTemplate}"
                   rendered="#{VirtualDataBean.template}"/>
  <h:commandButton id="editInstance" value="Edit instance" actionListener="#{VirtualDataBean.renderEditInstance}"
                   rendered="#{VirtualDataBean.treeVirtualPageInstance}"/>
  <h:commandButton id="editVirtualPage" value="Edit virtual page" action="#{VirtualDataBean.editVirtualPage}"
                   rendered="#{VirtualDataBean.virtualPageInstance}"/>
</h:panelGroup>

<%-- the applet asked for by the last action; each opens its own dialog --%>
<n:applet id="newApplet" rendered="#{DataBean.components['new'].rendered}" width="0" height="0"
          code="offset.nodes.client.dialog.newnode.view.NewNodeApplet" jar="dialog.jar"
          codebase="#{facesContext.externalContext.requestContextPath}">
  <f:param name="service" value="#{NodesBean.dialogPath}"/>
  <f:param name="base" value="#{NodesBean.repositoryPath}"/>
  <f:param name="path" value="#{DataBean.path}"/>
  <f:param name="configFiles" value="#{NodesBean.clientConfigFiles}"/>
</n:applet>
<n:applet id="removeApplet" rendered="#{DataBean.components['remove'].rendered}" width="0" height="0"
          code="offset.nodes.client.dialog.remove.view.RemoveNodeApplet" jar="dialog.jar"
          codebase="#{facesContext.externalContext.requestContextPath}">
  <f:param name="service" value="#{NodesBean.dialogPath}"/>
  <f:param name="repository" value="#{NodesBean.repositoryPath}"/>
  <f:param name="path" value="#{DataBean.path}"/>
</n:applet>
<n:applet id="moveApplet" rendered="#{DataBean.components['move'].rendered}" width="0" height="0"
          code="offset.nodes.client.dialog.chooser.view.MoveNodeApplet" jar="dialog.jar"
          codebase="#{facesContext.externalContext.requestContextPath}">
  <f:param name="service" value="#{NodesBean.dialogPath}"/>
  <f:param name="repository" value="#{NodesBean.repositoryPath}"/>
  <f:param name="path" value="#{DataBean.path}"/>
  <f:param name="root" value="#{DataBean.path}"/>
  <f:param name="filter" value="*"/>
</n:applet>
<n:applet id="copyApplet" rendered="#{DataBean.components['copy'].rendered}" width="0" height="0"
          code="offset.nodes.client.dialog.chooser.view.CopyNodeApplet" jar="dialog.jar"
          codebase="#{facesContext.externalContext.requestContextPath}">
  <f:param name="service" value="#{NodesBean.dialogPath}"/>
  <f:param name="repository" value="#{NodesBean.repositoryPath}"/>
  <f:param name="path" value="#{DataBean.path}"/>
  <f:param name="root" value="#{DataBean.path}"/>
  <f:param name="filter" value="*"/>
</n:applet>
<n:applet id="orderApplet" rendered="#{DataBean.components['order'].rendered}" width="0" height="0"
          code="offset.nodes.client.dialog.chooser.view.OrderNodesApplet" jar="dialog.jar"
          codebase="#{facesContext.externalContext.requestContextPath}">
  <f:param name="service" value="#{NodesBean.dialogPath}"/>
  <f:param name="repository" value="#{NodesBean.repositoryPath}"/>
  <f:param name="path" value="#{DataBean.path}"/>
</n:applet>
<n:applet id="gotoApplet" rendered="#{PathBean.components['goto'].rendered}" width="0" height="0"
          code="offset.nodes.client.dialog.chooser.view.GotoNodeApplet" jar="dialog.jar"
          codebase="#{facesContext.externalContext.requestContextPath}">
  <f:param name="service" value="#{NodesBean.dialogPath}"/>
  <f:param name="repository" value="#{NodesBean.repositoryPath}"/>
  <f:param name="path" value="#{PathBean.path}"/>
  <f:param name="root" value="#{PathBean.path}"/>
  <f:param name="filter" value="*"/>
</n:applet>
<n:applet id="exportApplet" rendered="#{DataBean.components['export'].rendered}" width="0" height="0"
          code="offset.nodes.client.dialog.io.controller.ExportApplet" jar="dialog.jar"
          codebase="#{facesContext.externalContext.requestContextPath}">
  <f:param name="service" value="#{NodesBean.dialogPath}"/>
  <f:param name="repository" value="#{NodesBean.repositoryPath}"/>
  <f:param name="path" value="#{DataBean.path}"/>
</n:applet>
<n:applet id="exportFileApplet" rendered="#{DataBean.components['exportFile'].rendered}" width="0" height="0"
          code="offset.nodes.client.dialog.io.controller.ExportFileApplet" jar="dialog.jar"
          codebase="#{facesContext.externalContext.requestContextPath}">
  <f:param name="service" value="#{NodesBean.dialogPath}"/>
  <f:param name="repository" value="#{NodesBean.repositoryPath}"/>
  <f:param name="path" value="#{DataBean.path}"/>
</n:applet>
<n:applet id="importApplet" rendered="#{DataBean.components['import'].rendered}" width="0" height="0"
          code="offset.nodes.client.dialog.io.controller.ImportApplet" jar="dialog.jar"
          codebase="#{facesContext.externalContext.requestContextPath}">
  <f:param name="service" value="#{NodesBean.dialogPath}"/>
  <f:param name="repository" value="#{NodesBean.repositoryPath}"/>
  <f:param name="path" value="#{DataBean.path}"/>
</n:applet>
<n:applet id="editACApplet" rendered="#{DataBean.components['editAC'].rendered}" width="0" height="0"
          code="offset.nodes.client.dialog.ac.view.EditAccessControlApplet" jar="dialog.jar"
          codebase="#{facesContext.externalContext.requestContextPath}">
  <f:param name="service" value="#{NodesBean.dialogPath}"/>
  <f:param name="base" value="#{NodesBean.repositoryPath}"/>
  <f:param name="path" value="#{DataBean.path}"/>
</n:applet>
<n:applet id="editTemplateApplet" rendered="#{VirtualDataBean.components['editTemplate'].rendered}" width="0" height="0"
          code="offset.nodes.client.vdialog.view.template.EditTemplateApplet" jar="vdialog.jar"
          codebase="#{facesContext.externalContext.requestContextPath}">
  <f:param name="service" value="#{NodesBean.dialogPath}"/>
  <f:param name="base" value="#{NodesBean.repositoryPath}"/>
  <f:param name="path" value="#{VirtualDataBean.path}"/>
</n:applet>
<n:applet id="editInstanceApplet" rendered="#{VirtualDataBean.components['editInstance'].rendered}" width="0" height="0"
          code="offset.nodes.client.vdialog.view.instance.EditInstanceApplet" jar="vdialog.jar"
          codebase="#{facesContext.externalContext.requestContextPath}">
  <f:param name="service" value="#{NodesBean.dialogPath}"/>
  <f:param name="base" value="#{NodesBean.repositoryPath}"/>
  <f:param name="path" value="#{VirtualDataBean.path}"/>
</n:applet>

<%-- workflow transitions of the node, when a workflow led here --%>
<h:panelGroup id="workflow" rendered="#{WorkflowBean.workflow}">
  <h:dataTable id="transitions" value="#{WorkflowBean.transitions}" var="state">
    <h:column>
      <f:facet name="header"><h:outputText value="Workflow"/></f:facet>
      <h:outputLink value="#{NodesBean.repositoryPath}?ref=#{WorkflowBean.workflowDocumentUUID}&transition=#{state.name}&#{WorkflowBean.workflowType}"
                    title="#{state.description}">
        <h:outputText value="#{state.name}"/>
      </h:outputLink>
    </h:column>
  </h:dataTable>
</h:panelGroup>

<%-- properties --%>
<h:dataTable id="properties" value="#{DataBean.propertiesManager.result}" var="property"
             rowClasses="even,odd" headerClass="header" styleClass="table">
  <f:facet name="caption"><h:outputText value="Properties"/></f:facet>
  <h:column>
    <h:graphicImage value="#{NodesBean.repositoryPath}?contentType=#{DataBean.iconContentType}&propertyType=#{property.propertyType}"
                    title="#{property.propertyTypeName}" alt="#{property.propertyTypeName}"/>
  </h:column>
  <h:column>
    <f:facet name="header"><h:outputText value="Name"/></f:facet>
    <h:outputText value="#{property.name}"/>
  </h:column>
  <h:column>
    <f:facet name="header"><h:outputText value="Type"/></f:facet>
    <h:outputText value="#{property.propertyTypeName}"/>
  </h:column>
  <h:column>
    <f:facet name="header"><h:outputText value="Value"/></f:facet>
    <h:outputLink value="#{NodesBean.repositoryPath}#{property.reference}" rendered="#{property.referenceType}">
      <h:outputText value="#{property.string}"/>
    </h:outputLink>
    <h:outputText value="#{property.string}" rendered="#{!property.referenceType}"/>
  </h:column>
  <f:facet name="footer">
    <h:panelGroup>
      <h:commandLink id="firstProperties" action="#{DataBean.propertiesManager.pager.first}">
        <h:graphicImage value="#{NodesBean.imagePath}/first.png" alt="first"/>
      </h:commandLink>
      <h:commandLink id="previousProperties" action="#{DataBean.propertiesManager.pager.previous}">
        <h:graphicImage value="#{NodesBean.imagePath}/previous.png" alt="previous"/>
      </h:commandLink>
      <h:commandLink id="nextProperties" action="#{DataBean.propertiesManager.pager.next}">
        <h:graphicImage value="#{NodesBean.imagePath}/next.png" alt="next"/>
      </h:commandLink>
      <h:commandLink id="lastProperties" action="#{DataBean.propertiesManager.pager.last}">
        <h:graphicImage value="#{NodesBean.imagePath}/last.png" alt="last"/>
      </h:commandLink>
    </h:panelGroup>
  </f:facet>
</h:dataTable>

<%-- child nodes --%>
<h:dataTable id="nodes" value="#{DataBean.nodesManager.result}" var="node"
             rowClasses="even,odd" headerClass="header" styleClass="table">
  <f:facet name="caption"><h:outputText value="Nodes"/></f:facet>
  <h:column>
    <h:graphicImage value="#{NodesBean.repositoryPath}?contentType=#{DataBean.iconContentType}&nodeType=#{node.primaryNodeType.name}"
                    title="#{node.primaryNodeType.name}" alt="#{node.primaryNodeType.name}"/>
  </h:column>
  <h:column>
    <f:facet name="header"><h:outputText value="Name"/></f:facet>
    <h:outputLink value="#{NodesBean.repositoryPath}#{node.path}">
      <h:outputText value="#{node.name}"/>
    </h:outputLink>
  </h:column>
  <h:column>
    <f:facet name="header"><h:outputText value="Type"/></f:facet>
    <h:outputLink value="#{NodesBean.repositoryPath}#{node.path}?contentType=data">
      <h:outputText value="#{node.primaryNodeType.name}"/>
    </h:outputLink>
  </h:column>
  <f:facet name="footer">
    <h:panelGroup>
      <h:commandLink id="firstNodes" action="#{DataBean.nodesManager.pager.first}">
        <h:graphicImage value="#{NodesBean.imagePath}/first.png" alt="first"/>
      </h:commandLink>
      <h:commandLink id="previousNodes" action="#{DataBean.nodesManager.pager.previous}">
        <h:graphicImage value="#{NodesBean.imagePath}/previous.png" alt="previous"/>
      </h:commandLink>
      <h:commandLink id="nextNodes" action="#{DataBean.nodesManager.pager.next}">
        <h:graphicImage value="#{NodesBean.imagePath}/next.png" alt="next"/>
      </h:commandLink>
      <h:commandLink id="lastNodes" action="#{DataBean.nodesManager.pager.last}">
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
