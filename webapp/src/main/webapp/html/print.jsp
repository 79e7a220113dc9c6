<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%@ taglib uri="/WEB-INF/nodes.tld" prefix="n" %>
<%--
  HTML page for printing (HtmlAction forward "print", HtmlBean outcome "print"): the page and its
  style sheets only. Component pages are rendered this way; they, like the book export, take the
  page from the element "content".
--%>
<f:view>
<html>
<head>
<title><h:outputText value="#{HtmlBean.name}"/></title>
<n:styleSheets path="#{PathBean.path}"/>
</head>
<body>
<div id="content"><n:stream content="#{HtmlBean.content}"/></div>
</body>
</html>
</f:view>
