<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%--
  Footer frame (FrameAction "footer").
--%>
<f:view>
<html>
<head>
<title>Footer</title>
</head>
<body>
<small>nodes</small>
</body>
</html>
</f:view>
