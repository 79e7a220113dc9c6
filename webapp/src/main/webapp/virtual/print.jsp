<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%@ taglib uri="/WEB-INF/nodes.tld" prefix="n" %>
<%--
  Virtual page for printing (VirtualAction forward "print"): the page and its template's style
  sheet only.
--%>
<f:view>
<html>
<head>
<title><h:outputText value="#{VirtualBean.name}"/></title>
<h:outputText escape="false" rendered="#{VirtualBean.renderCssPath}"
              value='<link rel="stylesheet" type="text/css" href="#{NodesBean.repositoryPath}#{VirtualBean.cssPath}"/>'/>
</head>
<body>
<div id="content"><n:stream content="#{VirtualBean.content}"/></div>
</body>
</html>
</f:view>
