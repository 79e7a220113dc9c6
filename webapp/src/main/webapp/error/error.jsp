<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%--
  Error page (global forward "error"): title, message and severity of the error in the request.
--%>
<f:view>
<html>
<head>
<title><h:outputText value="#{ErrorBean.title}"/></title>
</head>
<body>
<h2><h:outputText id="title" value="#{ErrorBean.title}"/></h2>
<p><h:outputText id="message" value="#{ErrorBean.message}" styleClass="#{ErrorBean.severity}"/></p>
<p>Severity: <h:outputText id="severity" value="#{ErrorBean.severity}"/></p>
</body>
</html>
</f:view>
