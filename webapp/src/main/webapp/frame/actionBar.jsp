<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%--
  Action bar frame (FrameAction "actionBar"): the repository root and a search over the whole
  repository, both shown in the content frame.
--%>
<f:view>
<html>
<head>
<title>Actions</title>
</head>
<body>
<form method="get" action="${pageContext.request.contextPath}/registry/" target="contentFrame">
  <a href="${pageContext.request.contextPath}/registry/" target="contentFrame">jcr:root</a>
  <input type="hidden" name="contentType" value="search"/>
  <input type="text" name="query"/>
  <select name="queryType">
    <option value="fullText">Full text</option>
    <option value="xpath">XPath</option>
    <option value="sql">SQL</option>
  </select>
  <input type="submit" value="Search"/>
</form>
</body>
</html>
</f:view>
