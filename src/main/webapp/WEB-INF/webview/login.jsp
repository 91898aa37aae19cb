<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><%
    // The action to go on to after logging in: the one whose request was sent here, else the
    // "nextAction" parameter.
    String l_next = request.getParameter("nextAction");
    Object l_forwarded = request.getAttribute("javax.servlet.forward.servlet_path");
    if (l_forwarded != null && l_forwarded.toString().indexOf("login") < 0 && l_forwarded.toString().indexOf("logout") < 0)
    {
        l_next = l_forwarded.toString().substring(1);
        // a shared link "_xy-<id>" is the action "_xy-<id>.action" (IntellittachFilter)
        if (l_next.matches("(.*/)?_xy-[^/]*") && !l_next.endsWith(".action"))
            l_next += ".action";
        String l_entryName = request.getParameter("entryName");
        if (l_entryName != null)
            l_next += "?entryName=" + java.net.URLEncoder.encode(l_entryName, "UTF-8");
    }
    pageContext.setAttribute("nextAction", l_next == null ? "" : l_next);
%><!DOCTYPE html>
<html>
<head><title>Log in</title></head>
<body>
<h1>Log in</h1>
<div id="errorMessage"><s:property value="errorMessage"/></div>
<form method="post" action="<%= request.getContextPath() %>/<%= com.bridelin.webview.actions.LoginAction.ACTION_PATH %>.action">
  <input type="hidden" name="nextAction" value="<s:property value="#attr.nextAction"/>"/>
  <s:if test="shareLogin">
  <%-- the share login: after logging in, the login action goes on to the shared entry (shareAction) --%>
  <input type="hidden" name="shareLogin" value="true"/>
  <input type="hidden" name="sharedFileID" value="<s:property value="sharedFileID"/>"/>
  <input type="hidden" name="ticketID" value="<s:property value="ticketID"/>"/>
  </s:if>
  <label>User name <input type="text" name="username"/></label>
  <label>Password <input type="password" name="password"/></label>
  <input type="submit" value="Log in"/>
</form>
<s:if test="shareLogin">
<p>No account? <a id="ticketLink" href="<s:property value="ticketLinkURL"/>">Open the shared item as a visitor</a></p>
</s:if>
</body>
</html>
