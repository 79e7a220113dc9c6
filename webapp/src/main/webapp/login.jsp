<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%--
  Login page (global forward "login"). Posts to LoginAction, which logs into the repository and
  goes on to the page that asked for the login.
--%>
<html>
<head>
<title>Login</title>
</head>
<body>
<h2>Login</h2>
<form method="post" action="${pageContext.request.contextPath}/login.do">
  <input type="hidden" name="userType" value="browser"/>
  <table>
    <tr>
      <td><label for="userName">User</label></td>
      <td><input type="text" id="userName" name="userName"/></td>
    </tr>
    <tr>
      <td><label for="password">Password</label></td>
      <td><input type="password" id="password" name="password"/></td>
    </tr>
    <tr>
      <td></td>
      <td><input type="submit" value="Login"/></td>
    </tr>
  </table>
</form>
</body>
</html>
