<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="/WEB-INF/nodes.tld" prefix="n" %>
<%--
  Footer frame (FrameAction "footer"), the one frame that stays while the others change: it holds
  the keep-alive applet, which keeps the applets' Java VM, and with it their session, running.
--%>
<f:view>
<html>
<head>
<title>Footer</title>
</head>
<body>
<small>nodes</small>
<n:applet id="keepAliveApplet" width="0" height="0"
          code="offset.nodes.client.view.KeepAliveApplet" jar="nodes.jar"
          codebase="#{facesContext.externalContext.requestContextPath}"/>
</body>
</html>
</f:view>
