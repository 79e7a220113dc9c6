<%--
  Welcome file: the repository root.
--%><% response.sendRedirect(request.getContextPath() + "/registry/"); %>
