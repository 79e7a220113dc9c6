<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%--
  Frameset (FrameAction without a frame parameter): action bar on top, the navigation toolbar on
  the left, the pages in "contentFrame" (the name the navigation applet writes to), footer below.
--%>
<f:view>
<html>
<head>
<title>nodes</title>
</head>
<frameset rows="48,*,28">
  <frame name="actionBar" src="${pageContext.request.contextPath}/struts/frame.do?frame=actionBar" scrolling="no"/>
  <frameset cols="280,*">
    <frame name="toolbar" src="${pageContext.request.contextPath}/struts/frame.do?frame=toolbar"/>
    <frame name="contentFrame" src="${pageContext.request.contextPath}/registry/"/>
  </frameset>
  <frame name="footer" src="${pageContext.request.contextPath}/struts/frame.do?frame=footer" scrolling="no"/>
</frameset>
</html>
</f:view>
