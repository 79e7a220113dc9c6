<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%@ taglib uri="/WEB-INF/nodes.tld" prefix="n" %>
<%--
  Toolbar frame (FrameAction "toolbar"): the navigation applet, which shows the repository tree
  and the parts of the page in the content frame. Its cards come from the client configuration
  files the modules register in NodesConfig.
--%>
<f:view>
<html>
<head>
<title>Navigation</title>
<script type="text/javascript">
    var n_highlighted = null;

    /**
     * Called by the navigation applet with an element of the page in the content frame: marks it
     * and scrolls it into view.
     */
    function highlight(node) {
        if (n_highlighted != null) {
            n_highlighted.style.outline = '';
        }
        node.style.outline = '2px solid #c00000';
        node.scrollIntoView();
        n_highlighted = node;
    }
</script>
</head>
<body>
<n:applet id="navigationApplet" appletId="navigation" width="100%" height="100%"
          code="offset.nodes.client.dialog.navigation.view.NavigationApplet" jar="dialog.jar"
          codebase="#{facesContext.externalContext.requestContextPath}">
  <f:param name="service" value="#{NodesBean.dialogPath}"/>
  <f:param name="repository" value="#{NodesBean.repositoryPath}"/>
  <f:param name="configFiles" value="#{NodesBean.clientConfigFiles}"/>
</n:applet>
</body>
</html>
</f:view>
