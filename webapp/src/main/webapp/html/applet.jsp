<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%@ taglib uri="/WEB-INF/nodes.tld" prefix="n" %>
<%--
  HTML page as the editor applet loads it (HtmlAction forward "applet", ?mode=applet): the stored
  content unchanged, with the style sheets of its folders.
--%>
<f:view>
<html>
<head>
<title><h:outputText value="#{HtmlBean.name}"/></title>
<n:styleSheets path="#{PathBean.path}"/>
</head>
<body>
<n:stream content="#{HtmlBean.content}"/>
</body>
</html>
</f:view>
